/*
 * Read-only fields of a followed item whose content changed: title, link, dateline, type, type id,
 * label, source and corp id. It matches AttentionBean field for field except id, excerpt and
 * commentNum, so it cannot supply those three.
 */
package com.belnevo.security.bean;

/**
 * 关注列表中内容有变化的item
 */
public class DataItemAttentionBean {

    private String typeId;
    private String dateline;
    private String label;
    private String title;
    private String type;
    private String corpId;
    private String link;
    private String source;

    public String getTypeId() {
        return typeId;
    }

    public String getDateline() {
        return dateline;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getCorpId() {
        return corpId;
    }

    public String getLink() {
        return link;
    }

    public String getSource() {
        return source;
    }
}
