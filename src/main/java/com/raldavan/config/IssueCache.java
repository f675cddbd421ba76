package com.raldavan.config;

import com.raldavan.model.IssueInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The issues the shelf has shown, by issue id. */
public class IssueCache {
    private static final Map<String, IssueInfo> ISSUES = new ConcurrentHashMap<>();

    public static void cache(IssueInfo issue) {
        if (issue.getIssueId() != null) {
            ISSUES.put(issue.getIssueId(), issue);
        }
    }
}
