/*
 * Immutable keyword and search type, serialized as the remark of a search log.
 */
package com.aliyun.v5.model.remark;

/**
 * 搜索日志的附加信息：关键字和搜索类型
 */
public class SearchRemark {
    private final String keyword;
    private final int type;

    public SearchRemark(String keyword, int type) {
        this.keyword = keyword;
        this.type = type;
    }
}
