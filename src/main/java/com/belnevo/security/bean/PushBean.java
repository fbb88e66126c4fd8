/*
 * Read-only holder for one push message: date line, title, link, type and type id, all strings. It
 * has only getters, so its fields are set by code outside this class.
 */
package com.belnevo.security.bean;

/**
 * 推送消息
 */
public class PushBean {

    private String dateline;
    private String title;
    private String link;
    private String type;
    private String typeId;

    public String getDateline() {
        return dateline;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getType() {
        return type;
    }

    public String getTypeId() {
        return typeId;
    }
}
