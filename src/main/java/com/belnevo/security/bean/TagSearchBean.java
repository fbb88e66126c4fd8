/*
 * Holds one tag's id, name and follow flag as strings. Only the follow flag has a setter, so a
 * list can update it in place after a follow or unfollow.
 */
package com.belnevo.security.bean;

/**
 * 标签
 */
public class TagSearchBean {

    private String tag_id;
    private String tag_name;
    private String is_follow;

    public String getTag_id() {
        return tag_id;
    }

    public String getTag_name() {
        return tag_name;
    }

    public String getIs_follow() {
        return is_follow;
    }

    /**
     * Lets the follow state change locally without building a new object; the id and name stay as
     * they were received.
     */
    public void setIs_follow(String is_follow) {
        this.is_follow = is_follow;
    }
}
