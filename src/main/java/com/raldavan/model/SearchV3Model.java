package com.raldavan.model;

/**
 * One search hit: the issue it was found in, and for an article hit the article's title, the
 * matching text and where it starts.
 */
public class SearchV3Model {
    private int resourceType;
    private int format;
    private String resourceName;
    private String title;
    private String context;
    private PageInfo pageInfo;
    private IssueInfo issueInfo;

    public int getResourceType() {
        return resourceType;
    }

    public int getFormat() {
        return format;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getTitle() {
        return title;
    }

    public String getContext() {
        return context;
    }

    /** Where an article hit starts in its issue; null for a hit on the issue itself. */
    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public IssueInfo getIssueInfo() {
        return issueInfo;
    }
}
