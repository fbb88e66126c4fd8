/*
 * Holds a user's name, two image fields and three counts (followed vendors, followed tags, own
 * vendors). All are strings, so callers must parse the counts before doing arithmetic on them.
 */
package com.belnevo.security.bean;

/**
 * 用户信息
 */
public class UserBean {

    private String name;
    private String img;
    private String userPic;
    private String attenCorpCount;
    private String attenTagCount;
    private String myCorpCount;

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getUserPic() {
        return userPic;
    }

    public String getAttenCorpCount() {
        return attenCorpCount;
    }

    public String getAttenTagCount() {
        return attenTagCount;
    }

    public String getMyCorpCount() {
        return myCorpCount;
    }
}
