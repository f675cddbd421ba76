package com.raldavan.model;

/** Number of issues in a store category. */
public class CategoryIssueCount {
    private int totalNum;

    public int getTotalNum() {
        return totalNum;
    }
}
