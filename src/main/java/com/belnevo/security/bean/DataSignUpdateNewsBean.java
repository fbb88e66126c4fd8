/*
 * Update payload for the news list, built like the attention one. It has sign and dataSign tokens,
 * count changes typed T, and content changes always typed DataItemNewsBean.
 */
package com.belnevo.security.bean;

import java.util.List;

/**
 * 资讯列表的更新数据：items为评论数变化，dataItems为内容变化
 */
public class DataSignUpdateNewsBean<T> {

    private String sign;
    private String dataSign;
    private List<T> items;
    private List<DataItemNewsBean> dataItems;

    public String getSign() {
        return sign;
    }

    public String getDataSign() {
        return dataSign;
    }

    public List<T> getItems() {
        return items;
    }

    public List<DataItemNewsBean> getDataItems() {
        return dataItems;
    }
}
