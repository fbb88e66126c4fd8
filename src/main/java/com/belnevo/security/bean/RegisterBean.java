/*
 * Read-only result of login or register: access token, name, location and image, all strings. With
 * no setters, the values must be filled from outside.
 */
package com.belnevo.security.bean;

/**
 * 登录/注册返回的用户信息
 */
public class RegisterBean {

    private String access_token;
    private String name;
    private String location;
    private String img;

    public String getAccess_token() {
        return access_token;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getImg() {
        return img;
    }
}
