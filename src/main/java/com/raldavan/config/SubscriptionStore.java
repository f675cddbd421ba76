package com.raldavan.config;

import com.raldavan.model.IssueInfo;

/**
 * The issues the user has collected, kept in {@link AppConfig2#subscribeIdMap} by issue id (audio
 * albums by resource id), so the store cards can show "collected".
 */
public class SubscriptionStore {

    public static void save(IssueInfo issue) {
        AppConfig2.setUserCollected(issue, true);
    }

    public static boolean isSubscribed(IssueInfo issue) {
        return AppConfig2.subscribeIdMap.get(key(issue)) != null;
    }

    private static int key(IssueInfo issue) {
        return com.raldavan.utils.StringUtils.toKey(issue.getResourceType() == 5 ? issue.getResourceId() : issue.getIssueId());
    }
}
