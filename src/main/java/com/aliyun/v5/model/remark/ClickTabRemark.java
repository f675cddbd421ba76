/*
 * Immutable tab type and tab name, serialized as the remark of a click_tab log.
 */
package com.aliyun.v5.model.remark;

/**
 * 点击书架标签日志的附加信息：标签类型和标题
 */
public class ClickTabRemark {
    private final int tabType;
    private final String tabName;

    public ClickTabRemark(int tabType, String tabName) {
        this.tabType = tabType;
        this.tabName = tabName;
    }
}
