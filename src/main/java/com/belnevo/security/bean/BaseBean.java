/*
 * Generic envelope of a server reply, with an error code, a message and a payload that is a list
 * of T; all three are read-only.
 */
package com.belnevo.security.bean;

import java.util.List;

/**
 * 接口返回的外层结构 {errno, errmsg, data}，data为列表
 */
public class BaseBean<T> {

    private String errno;// "0"表示成功
    private String errmsg;
    private List<T> data;

    public String getErrno() {
        return errno;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public List<T> getData() {
        return data;
    }
}
