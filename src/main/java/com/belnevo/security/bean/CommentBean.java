/*
 * One comment as shown by CommentAdapter. likeNum and like have setters, so a like or unlike can
 * be recorded on the bean without reloading it.
 */
package com.belnevo.security.bean;

/**
 * 评论
 */
public class CommentBean {

    private String commentId;
    private String content;
    private String userName;
    private String likeNum;
    /**
     * CommentAdapter treats "1" as liked and anything else, null included, as not liked.
     */
    private String like;
    private String mySelf;// "1"为自己的评论

    public String getCommentId() {
        return commentId;
    }

    public String getContent() {
        return content;
    }

    public String getUserName() {
        return userName;
    }

    public String getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(String likeNum) {
        this.likeNum = likeNum;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getMySelf() {
        return mySelf;
    }
}
