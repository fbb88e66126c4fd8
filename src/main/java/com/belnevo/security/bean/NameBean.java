/*
 * Pairs a number with a display name for a mentioned user. Only the name has a getter, so num is
 * never read through this class.
 */
package com.belnevo.security.bean;

/**
 * 写评论时被@的用户：num为随机数，name为"@名称 "
 */
public class NameBean {

    private int num;
    private String name;

    public NameBean(int num, String name) {
        this.num = num;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
