/*
 * Holds five string values, each set and read through its own setter and getter with only the
 * default constructor, so every value is null until set and a count such as commentNum is text the
 * caller must parse.
 */
package com.belnevo.security.bean;

public class DetailBean {

    private String title;
    private String excerpt;
    private String source;
    private String collect;
    private String commentNum;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setCollect(String collect) {
        this.collect = collect;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public String getTitle() {
        return title;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public String getSource() {
        return source;
    }

    public String getCollect() {
        return collect;
    }

    public String getCommentNum() {
        return commentNum;
    }
}
