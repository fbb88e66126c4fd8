/*
 * Generic list payload holding a sign string, a total count kept as text, and the items of type T,
 * all read-only.
 */
package com.belnevo.security.bean;

import java.util.List;

/**
 * 列表数据 {sign, count, items}，sign用于下次增量请求
 */
public class DataSignBean<T> {

    private String sign;
    private String count;
    private List<T> items;

    public String getSign() {
        return sign;
    }

    public String getCount() {
        return count;
    }

    public List<T> getItems() {
        return items;
    }
}
