/*
 * One mixed search hit. Its fields cover a vendor (corp id, name, follow flag), a tag (id, name)
 * and a bug or article (title, type id, link, comment count, excerpt, source). searchType tells
 * which group applies. Only is_follow has a setter, so the follow flag is the one field that can
 * change after loading.
 */
package com.belnevo.security.bean;

/**
 * 综合搜索结果：厂商、标签、漏洞或文章
 */
public class AllSearchBean {

    private String searchType;
    private String is_follow;
    private String corp_id;
    private String corp_name;
    private String tag_id;
    private String tag_name;
    private String title;
    private String typeId;
    private String link;
    private String commentNum;
    private String excerpt;
    private String source;

    public String getSearchType() {
        return searchType;
    }

    public String getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(String is_follow) {
        this.is_follow = is_follow;
    }

    public String getCorp_id() {
        return corp_id;
    }

    public String getCorp_name() {
        return corp_name;
    }

    public String getTag_id() {
        return tag_id;
    }

    public String getTag_name() {
        return tag_name;
    }

    public String getTitle() {
        return title;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getLink() {
        return link;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public String getSource() {
        return source;
    }
}
