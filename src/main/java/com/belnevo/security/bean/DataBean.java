/*
 * Generic payload that wraps a read-only list of items of type T.
 */
package com.belnevo.security.bean;

import java.util.List;

/**
 * 列表数据 {items}
 */
public class DataBean<T> {

    private List<T> items;

    public List<T> getItems() {
        return items;
    }
}
