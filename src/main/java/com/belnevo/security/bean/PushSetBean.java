/*
 * Holds three push settings and a status as strings, each read and written through its own getter
 * and setter. Nothing here interprets their values, so a caller compares them as text. Any field
 * not set is null.
 */
package com.belnevo.security.bean;

public class PushSetBean {

    private String push_warning;
    private String push_corp;
    private String push_article;
    private String status;

    public String getPush_warning() {
        return push_warning;
    }

    public void setPush_warning(String push_warning) {
        this.push_warning = push_warning;
    }

    public String getPush_corp() {
        return push_corp;
    }

    public void setPush_corp(String push_corp) {
        this.push_corp = push_corp;
    }

    public String getPush_article() {
        return push_article;
    }

    public void setPush_article(String push_article) {
        this.push_article = push_article;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
