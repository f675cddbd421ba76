/*
 * Turns reader records into issues and writes them into, or removes them from, the shelf's reading
 * history. The login type picks the rows: the personal ones or the organisation's. Both methods
 * work through ReadHistoryStore, so its queryRecent reads back what is written here.
 */
package com.raldavan.db;

import com.raldavan.api.ImageLoader;
import com.raldavan.config.AppConfig2;
import com.raldavan.model.ClassContextItemModel;
import com.raldavan.model.ClassContextResponeModel;
import com.raldavan.model.IssueInfo;
import com.raldavan.utils.JsonUtils;

/** The old readers' recent reads: the shelf's recent reads of the current account ({@link ReadHistoryStore}). */
public final class ReadHistoryManager {
    private static final ReadHistoryManager INSTANCE = new ReadHistoryManager();

    public static ReadHistoryManager getInstance() {
        return INSTANCE;
    }

    public void addHistory(ClassContextResponeModel read, int userId) {
        for (ClassContextItemModel item : read.data) {
            IssueInfo issue = ImageLoader.toIssue(item);
            // loginType 1 selects the personal history table and any other value selects the
            // organisation's, the same test ReadHistoryStore uses when it reads rows back.
            if (AppConfig2.loginType == 1) {
                ReadHistoryStore.getInstance().saveUser(JsonUtils.toJson(issue), issue);
            } else {
                ReadHistoryStore.getInstance().saveLocal(JsonUtils.toJson(issue), issue);
            }
        }
    }

    public void deleteHistory(String issueId, int userId) {
        ClassContextItemModel item = new ClassContextItemModel();
        // Only the issue id is filled in, because the store's delete matches rows by owner and
        // issue id alone. A non-numeric id throws NumberFormatException here.
        item.issueid = Integer.parseInt(issueId);
        IssueInfo issue = ImageLoader.toIssue(item);
        if (AppConfig2.loginType == 1) {
            ReadHistoryStore.getInstance().deleteUser(issue);
        } else {
            ReadHistoryStore.getInstance().deleteLocal(issue);
        }
    }
}
