package com.raldavan.model;

import java.util.List;

/** One row of the store page: a category and the issues loaded for it so far. */
public class BookStoreTileModel {
    private Category catalog;
    private List<IssueInfo> issueInfoList;

    public Category getCatalog() {
        return catalog;
    }

    public void setCatalog(Category catalog) {
        this.catalog = catalog;
    }

    public List<IssueInfo> getIssueInfoList() {
        return issueInfoList;
    }

    public void setIssueInfoList(List<IssueInfo> issueInfoList) {
        this.issueInfoList = issueInfoList;
    }
}
