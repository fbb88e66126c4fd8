/*
 * Pairs an item id with its new comment count, both held as text.
 */
package com.belnevo.security.bean;

/**
 * 列表中某条内容的最新评论数
 */
public class CommentRefresh {

    private String id;
    private String commentNum;

    public String getId() {
        return id;
    }

    public String getCommentNum() {
        return commentNum;
    }
}
