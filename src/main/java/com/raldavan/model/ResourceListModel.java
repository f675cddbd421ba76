/*
 * Keeps magazines, papers, books, articles and audio items in five separate IssueInfo lists; none
 * is initialised here, so each stays null until set.
 */
package com.raldavan.model;

import java.util.List;

// A user's resource list (collection or history), one list per resource type.
public class ResourceListModel {

    private List<IssueInfo> magazines;
    private List<IssueInfo> papers;
    private List<IssueInfo> books;
    private List<IssueInfo> articles;
    private List<IssueInfo> audioresourceids;

    public List<IssueInfo> getMagazines() {
        return magazines;
    }

    public List<IssueInfo> getPapers() {
        return papers;
    }

    public List<IssueInfo> getBooks() {
        return books;
    }

    public List<IssueInfo> getArticles() {
        return articles;
    }

    public List<IssueInfo> getAudioresourceids() {
        return audioresourceids;
    }
}
