/*
 * Holds one article entry as eleven string fields, filled through setters and read back through
 * getters, with only the default constructor, so each field stays null until set. The field names
 * are the same strings as the InfoTable column names, so a bean and a row line up name for name.
 */
package com.belnevo.security.bean;

/**
 * 文章item
 */
public class DataItemNewsBean {

    private String id;
    private String title;
    private String type;
    private String typeId;
    private String excerpt;
    private String bigImg;
    private String smallImg;
    private String source;
    private String dateline;// 发布时间
    private String link;// 文章链接
    /**
     * Comment count held as a string, so any arithmetic or comparison needs the caller to parse it
     * first; null here means the setter was never called.
     */
    private String commentNum;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public void setBigImg(String bigImg) {
        this.bigImg = bigImg;
    }

    public void setSmallImg(String smallImg) {
        this.smallImg = smallImg;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public String getBigImg() {
        return bigImg;
    }

    public String getSmallImg() {
        return smallImg;
    }

    public String getSource() {
        return source;
    }

    public String getDateline() {
        return dateline;
    }

    public String getLink() {
        return link;
    }

    public String getCommentNum() {
        return commentNum;
    }
}
