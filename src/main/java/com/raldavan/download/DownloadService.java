package com.raldavan.download;

import com.raldavan.db.DownloadDatabase;
import com.raldavan.message.DbCallbacks;
import com.raldavan.model.DownloadItemModel;

import java.util.List;

/** The old screens' view of the downloads: the current account's rows of the shelf's downloads. */
public final class DownloadService {
    private static final DownloadService INSTANCE = new DownloadService();

    private DownloadCallbacks.DownloadListener downloadListener;
    private DbCallbacks.QueryCallback listener;

    public static DownloadService getInstance() {
        return INSTANCE;
    }

    public void setDownloadListener(DownloadCallbacks.DownloadListener listener) {
        downloadListener = listener;
    }

    public void setListener(DbCallbacks.QueryCallback listener) {
        this.listener = listener;
    }

    /** The magazines' page downloads (type 1). */
    public void loadTasks(int userId) {
        if (downloadListener != null) {
            downloadListener.onDownloadTasks(1, DownloadDatabase.getInstance().getDownloadItems(1));
        }
    }

    /** Whether the issue's pages are downloaded or being downloaded; the code is the percentage done. */
    public void queryDownloadFlag(int issueId, int userId) {
        List<DownloadItemModel> rows = DownloadDatabase.getInstance().getDownloadItems(1);
        for (DownloadItemModel row : rows) {
            if (String.valueOf(issueId).equals(row.item.getIssueId()) && "image".equals(row.readType)) {
                listener.onDownloadFlagQueried(row.progress, true);
                return;
            }
        }
        listener.onDownloadFlagQueried(0, false);
    }
}
