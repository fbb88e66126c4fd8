/*
 * Holds the detail text returned after an SMS code is requested.
 */
package com.belnevo.security.bean;

/**
 * 短信验证码发送结果
 */
public class CodeBean {

    private String detail;

    public String getDetail() {
        return detail;
    }
}
