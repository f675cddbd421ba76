package com.raldavan.model;

import java.io.Serializable;

/**
 * Where a search hit lies inside an issue: the page (image readers) and, for EPUB issues, the
 * sentence id; handed to the readers' createBundle(IssueInfo, PageInfo).
 */
public class PageInfo implements Serializable {
    private int page;
    private String sentenceId;

    public int getPage() {
        return page;
    }

    public String getSentenceId() {
        return sentenceId;
    }
}
