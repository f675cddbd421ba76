/*
 * Deletes one voice download by its tag. If OkDownload still holds a task, the task removes
 * itself; otherwise the stored row is deleted and the file it names is removed.
 */
package com.raldavan.voice.manager;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.raldavan.model.voice.DownloadBookanVoiceModel;

import java.io.File;

/** Removes voice downloads: the task, its row and its file. */
public class VoiceDownloadHelper {
    private static final VoiceDownloadHelper INSTANCE = new VoiceDownloadHelper();

    public static VoiceDownloadHelper getInstance() {
        return INSTANCE;
    }

    public void delete(DownloadBookanVoiceModel model) {
        DownloadTask task = OkDownload.getInstance().getTask(model.getTag());
        if (task != null) {
            // remove(true) also deletes the downloaded file, so the row branch below is not
            // needed.
            task.remove(true);
            return;
        }
        // The row is read before it is deleted, because its filePath is needed afterwards.
        Progress row = com.lzy.okgo.db.DownloadManager.getInstance().get(model.getTag());
        com.lzy.okgo.db.DownloadManager.getInstance().delete(model.getTag());
        if (row != null && row.filePath != null) {
            new File(row.filePath).delete();
        }
    }
}
