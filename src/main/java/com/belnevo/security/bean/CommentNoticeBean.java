/*
 * Holds one comment notice as thirteen string fields and turns it into a ContentValues row for
 * NotificationTable. Fields are filled either by the thirteen-argument constructor or one at a
 * time through setters after the empty constructor. beanToValues then reads every field and keys
 * each value by the matching NotificationTable column constant. The table types every column as
 * TEXT, so every value, including the read flag and the timestamp, stays a string from bean to
 * row.
 */
package com.belnevo.security.bean;

import android.content.ContentValues;

import com.belnevo.security.db.table.NotificationTable;

public class CommentNoticeBean {

    /**
     * Written to NotificationTable.ID, a TEXT column with no key or unique constraint, so two
     * beans with the same id produce two rows if both are inserted.
     */
    private String id;
    private String type;
    private String typeId;
    private String typeTitle;
    private String typeLink;
    private String selfCommentId;
    private String selfCommentContent;
    private String sendName;
    private String noticeCommentContent;
    private String noticeCommentId;
    private String noticeType;
    private String dateline;
    /**
     * Read flag kept as a string and stored as is in the TEXT column ISREAD, so any check against
     * it is a string comparison.
     */
    private String isread;

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setTypeTitle(String typeTitle) {
        this.typeTitle = typeTitle;
    }

    public void setTypeLink(String typeLink) {
        this.typeLink = typeLink;
    }

    public void setSelfCommentId(String selfCommentId) {
        this.selfCommentId = selfCommentId;
    }

    public void setSelfCommentContent(String selfCommentContent) {
        this.selfCommentContent = selfCommentContent;
    }

    public void setSendName(String sendName) {
        this.sendName = sendName;
    }

    public void setNoticeCommentContent(String noticeCommentContent) {
        this.noticeCommentContent = noticeCommentContent;
    }

    public void setNoticeCommentId(String noticeCommentId) {
        this.noticeCommentId = noticeCommentId;
    }

    public void setNoticeType(String noticeType) {
        this.noticeType = noticeType;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public String getTypeLink() {
        return typeLink;
    }

    public String getSelfCommentId() {
        return selfCommentId;
    }

    public String getSelfCommentContent() {
        return selfCommentContent;
    }

    public String getSendName() {
        return sendName;
    }

    public String getNoticeCommentContent() {
        return noticeCommentContent;
    }

    public String getNoticeCommentId() {
        return noticeCommentId;
    }

    public String getNoticeType() {
        return noticeType;
    }

    public String getDateline() {
        return dateline;
    }

    public String getIsread() {
        return isread;
    }

    public void setIsread(String isread) {
        this.isread = isread;
    }

    /**
     * Leaves every field null; any field not set afterwards is written as SQL NULL by
     * beanToValues.
     */
    public CommentNoticeBean() {
    }

    /**
     * Argument order differs from NotificationTable's column order, so a caller building a bean
     * from a row must match by name: dateline is the twelfth argument here but the fourth column
     * there.
     */
    public CommentNoticeBean(String id, String type, String typeId, String typeTitle, String typeLink, String selfCommentId, String selfCommentContent, String sendName, String noticeCommentContent, String noticeCommentId, String noticeType, String dateline,String isread) {
        this.id = id;
        this.type = type;
        this.typeId = typeId;
        this.typeTitle = typeTitle;
        this.typeLink = typeLink;
        this.selfCommentId = selfCommentId;
        this.selfCommentContent = selfCommentContent;
        this.sendName = sendName;
        this.noticeCommentContent = noticeCommentContent;
        this.noticeCommentId = noticeCommentId;
        this.noticeType = noticeType;
        this.dateline = dateline;
        this.isread = isread;
    }

    /**
     * Builds a fresh ContentValues with exactly one entry per NotificationTable column, thirteen
     * in all, so it can go straight to an insert or update on that table; null fields are put as
     * null and store SQL NULL rather than being left out.
     */
    public ContentValues beanToValues(){
        ContentValues values = new ContentValues();
        values.put(NotificationTable.ID,id);
        values.put(NotificationTable.TYPE_TITLE,typeTitle);
        values.put(NotificationTable.TYPE_LINK,typeLink);
        values.put(NotificationTable.DATELINE,dateline);
        values.put(NotificationTable.TYPE,type);
        values.put(NotificationTable.TYPE_ID,typeId);
        values.put(NotificationTable.SELF_COMMENT_ID,selfCommentId);
        values.put(NotificationTable.SELF_COMMENT_CONTENT,selfCommentContent);
        values.put(NotificationTable.SEND_NAME,sendName);
        values.put(NotificationTable.NOTICE_COMMENT_CONTENT,noticeCommentContent);
        values.put(NotificationTable.NOTICE_COMMENT_ID,noticeCommentId);
        values.put(NotificationTable.NOTICE_TYPE,noticeType);
        values.put(NotificationTable.ISREAD,isread);
        return values;
    }

    public CommentNoticeBean valuesToBean(ContentValues values){
        return null;
    }
}
