/*
 * Mutable record of one followed item as it moves between server replies, list adapters and the
 * local attention table. Every field is a String, including dateline and commentNum, which
 * adapters parse as numbers when they display them. beanToValues turns the bean into a
 * ContentValues row keyed by AttentionTable's column names.
 */
package com.belnevo.security.bean;

import android.content.ContentValues;
import com.belnevo.security.db.table.AttentionTable;

/**
 * 关注的内容，对应本地表S_ATTENTION
 */
public class AttentionBean {

    private String id;
    private String title;
    private String link;
    /**
     * Holds a number as text; AttentionBugAdapter and MyCorpAdapter pass it to Long.parseLong.
     */
    private String dateline;
    private String type;
    private String typeId;
    private String excerpt;
    private String label;
    private String source;
    /**
     * Holds a count as text; the card adapter shows anything above 99 as "99+" and shows "0" as
     * blank.
     */
    private String commentNum;
    private String corpId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    /**
     * Every column is put, null fields included, and ContentValues keeps those as null. So writing
     * these values covers all eleven columns, from id through corpId.
     */
    public ContentValues beanToValues() {
        ContentValues values = new ContentValues();
        values.put(AttentionTable.ID, id);
        values.put(AttentionTable.TITLE, title);
        values.put(AttentionTable.LINK, link);
        values.put(AttentionTable.DATELINE, dateline);
        values.put(AttentionTable.TYPE, type);
        values.put(AttentionTable.TYPE_ID, typeId);
        values.put(AttentionTable.EXCERPT, excerpt);
        values.put(AttentionTable.LABEL, label);
        values.put(AttentionTable.SOURCE, source);
        values.put(AttentionTable.COMMENT_NUM, commentNum);
        values.put(AttentionTable.CORP_ID, corpId);
        return values;
    }

}
