/*
 * Answers position queries, saves and deletes by passing them to ReadRecordManager, which keeps
 * one page per issue id string.
 */
package com.raldavan.db;

import com.raldavan.message.DbCallbacks;
import com.raldavan.model.ReadPositionRecord;
import com.raldavan.record.ReadRecordManager;

/** The old readers' read positions: the page per issue the app keeps ({@link ReadRecordManager}, also set by the catalog). */
public final class ReadPositionManager {
    private static final ReadPositionManager INSTANCE = new ReadPositionManager();

    public static ReadPositionManager getInstance() {
        return INSTANCE;
    }

    public void queryPosition(DbCallbacks.PositionCallback callback, int userId, int issueId) {
        ReadPositionRecord record = new ReadPositionRecord();
        record.issueid = String.valueOf(issueId);
        record.page = ReadRecordManager.getInstance().getPage(record.issueid);
        // The first argument is 1 when a page above 0 is stored for the issue and 0 otherwise. The
        // record carries the stored page in both cases.
        callback.onPositionQueried(record.page > 0 ? 1 : 0, record);
    }

    public void savePosition(ReadPositionRecord record, int userId) {
        ReadRecordManager.getInstance().save(record);
    }

    public void deletePosition(String issueId, int userId) {
        ReadRecordManager.getInstance().remove(issueId);
    }
}
