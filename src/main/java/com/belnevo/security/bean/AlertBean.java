/*
 * Read-only holder for an alert or vendor-bug entry: title, link and type id, exposed through
 * getters only.
 */
package com.belnevo.security.bean;

/**
 * 今日预警/我的厂商漏洞
 */
public class AlertBean {

    private String title;
    private String link;
    private String typeId;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getTypeId() {
        return typeId;
    }
}
