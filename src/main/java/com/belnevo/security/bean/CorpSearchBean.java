/*
 * One vendor search hit with id, name, type and follow flag. corpType and is_follow have setters,
 * so those two can change after loading, while id and name stay fixed.
 */
package com.belnevo.security.bean;

/**
 * 厂商
 */
public class CorpSearchBean {

    private String corpId;
    private String corp_name;
    private String corpType;
    private String is_follow;

    public String getCorpId() {
        return corpId;
    }

    public String getCorp_name() {
        return corp_name;
    }

    public String getCorpType() {
        return corpType;
    }

    public void setCorpType(String corpType) {
        this.corpType = corpType;
    }

    public String getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(String is_follow) {
        this.is_follow = is_follow;
    }
}
