/*
 * Holds three counts as strings, set and read through plain setters and getters with only the
 * default constructor, so each is null until set and must be parsed before any arithmetic.
 */
package com.belnevo.security.bean;

public class NotifactionBean {

    private String count;
    private String noticeCount;
    private String pushCount;

    public void setCount(String count) {
        this.count = count;
    }

    public void setNoticeCount(String noticeCount) {
        this.noticeCount = noticeCount;
    }

    public void setPushCount(String pushCount) {
        this.pushCount = pushCount;
    }

    public String getCount() {
        return count;
    }

    public String getNoticeCount() {
        return noticeCount;
    }

    public String getPushCount() {
        return pushCount;
    }
}
