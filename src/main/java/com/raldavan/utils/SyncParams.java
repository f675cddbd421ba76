package com.raldavan.utils;

import com.raldavan.config.AppConfig2;
import com.raldavan.model.IssueInfo;

/**
 * The id lists sent when the user's collection changes (uc/infoAdd, uc/infoRemove): one
 * comma-separated list per resource type, issue ids for types 1 to 4 and resource ids for audio (5).
 */
public class SyncParams {
    public static String magazineIds = "";
    public static String paperIds = "";
    public static String bookIds = "";
    public static String articleIds = "";
    public static String audioIds = "";

    public static void reset() {
        magazineIds = paperIds = bookIds = articleIds = audioIds = "";
    }

    /** Drops the lists' trailing commas before they are sent. */
    public static void flush() {
        magazineIds = trim(magazineIds);
        paperIds = trim(paperIds);
        bookIds = trim(bookIds);
        articleIds = trim(articleIds);
        audioIds = trim(audioIds);
    }

    private static String trim(String ids) {
        return ids.endsWith(",") ? ids.substring(0, ids.length() - 1) : ids;
    }

    /** The lists of this one issue. */
    public static void fill(IssueInfo issue) {
        reset();
        add(issue);
    }

    /** The lists of the issues waiting in {@link AppConfig2#pendingSubscribeList}. */
    public static void init() {
        reset();
        for (IssueInfo issue : AppConfig2.pendingSubscribeList) {
            add(issue);
        }
    }

    private static void add(IssueInfo issue) {
        switch (issue.getResourceType()) {
            case 1:
                magazineIds += issue.getIssueId() + ",";
                break;
            case 2:
                paperIds += issue.getIssueId() + ",";
                break;
            case 3:
                bookIds += issue.getIssueId() + ",";
                break;
            case 4:
                articleIds += issue.getIssueId() + ",";
                break;
            case 5:
                audioIds += issue.getResourceId() + ",";
                break;
            default:
                break;
        }
    }
}
