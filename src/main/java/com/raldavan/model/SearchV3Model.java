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
    private int pageInfo;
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

    /** The page an article hit starts on (0 for a hit on the issue itself). */
    public int getPageInfo() {
        return pageInfo;
    }

    public IssueInfo getIssueInfo() {
        return issueInfo;
    }
}
