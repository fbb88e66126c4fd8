/*
 * Same envelope as BaseBean, except that data is a single T instead of a list.
 */
package com.belnevo.security.bean;

/**
 * 接口返回的外层结构 {errno, errmsg, data}，data为单个对象
 */
public class BaseBean1<T> {

    private String errno;// "0"表示成功
    private String errmsg;
    private T data;

    public String getErrno() {
        return errno;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public T getData() {
        return data;
    }
}
