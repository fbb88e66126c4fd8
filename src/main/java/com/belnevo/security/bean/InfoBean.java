/*
 * Mutable record of one news item as it passes between server replies, adapters and the local info
 * table. All fields are Strings, including dateline and commentNum. bigImg and smallImg hold the
 * two image references. beanToValues maps each field onto its matching InfoTable column.
 */
package com.belnevo.security.bean;

import android.content.ContentValues;
import com.belnevo.security.db.table.InfoTable;

/**
 * 安全资讯，对应本地表S_INFO
 */
public class InfoBean {

    private String id;
    private String title;
    private String link;
    /**
     * Holds a number as text, so it must be parsed before any time arithmetic.
     */
    private String dateline;
    private String type;
    private String typeId;
    private String excerpt;
    private String source;
    /**
     * Holds a count as text; parse it before comparing it as a number.
     */
    private String commentNum;
    private String bigImg;
    private String smallImg;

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

    public String getBigImg() {
        return bigImg;
    }

    public void setBigImg(String bigImg) {
        this.bigImg = bigImg;
    }

    public String getSmallImg() {
        return smallImg;
    }

    public void setSmallImg(String smallImg) {
        this.smallImg = smallImg;
    }

    /**
     * Puts all eleven fields, nulls included, so writing these values sets every column. Compared
     * with AttentionBean, it has the two image columns and lacks label and corp id.
     */
    public ContentValues beanToValues() {
        ContentValues values = new ContentValues();
        values.put(InfoTable.ID, id);
        values.put(InfoTable.TITLE, title);
        values.put(InfoTable.LINK, link);
        values.put(InfoTable.DATELINE, dateline);
        values.put(InfoTable.TYPE, type);
        values.put(InfoTable.TYPE_ID, typeId);
        values.put(InfoTable.EXCERPT, excerpt);
        values.put(InfoTable.SOURCE, source);
        values.put(InfoTable.COMMENT_NUM, commentNum);
        values.put(InfoTable.BIG_IMG, bigImg);
        values.put(InfoTable.SMALL_IMG, smallImg);
        return values;
    }

}
