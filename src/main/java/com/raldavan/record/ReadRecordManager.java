package com.raldavan.record;

import com.raldavan.model.ReadPositionRecord;
import com.raldavan.utils.PrefsUtils;

/** Keeps, per issue, the page the image reader is to open at (kept in the preferences). */
public final class ReadRecordManager {
    private static final ReadRecordManager INSTANCE = new ReadRecordManager();
    private static final String KEY = "read_position_";

    public static ReadRecordManager getInstance() {
        return INSTANCE;
    }

    public void save(ReadPositionRecord record) {
        PrefsUtils.putInt(KEY + record.issueid, record.page);
    }

    public void remove(String issueId) {
        PrefsUtils.remove(KEY + issueId);
    }

    /** The page kept for the issue, 0 when none. */
    public int getPage(String issueId) {
        return PrefsUtils.getInt(KEY + issueId, 0);
    }
}
