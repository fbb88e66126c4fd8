/*
 * Generic list payload with a count kept as text and a read-only list of T items.
 */
package com.belnevo.security.bean;

import java.util.List;

/**
 * 列表数据 {count, items}
 */
public class DateDataBean<T> {

    private String count;
    private List<T> items;

    public String getCount() {
        return count;
    }

    public List<T> getItems() {
        return items;
    }
}
