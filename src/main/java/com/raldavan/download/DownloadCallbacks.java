package com.raldavan.download;

import com.raldavan.model.DownloadItemModel;

import java.util.List;

/** The old screens' download listeners. */
public final class DownloadCallbacks {
    private DownloadCallbacks() {
    }

    /** The download tasks (type 1: the magazines' page downloads). */
    public interface DownloadListener {
        void onDownloadTasks(int type, List<DownloadItemModel> downloads);
    }
}
