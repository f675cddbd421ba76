package com.raldavan.message;

import com.raldavan.model.ReadPositionRecord;
import com.raldavan.model.YearContextResponeModel;
import com.raldavan.model.YearItemModel;

import java.util.List;

/** Answers of the old screens' local caches. */
public final class DbCallbacks {
    private DbCallbacks() {
    }

    public interface DbYearCallback {
        void onDbYearResult(int code, List<YearItemModel> years);
    }

    public interface DbYearContextCallback {
        void onDbYearContextResult(int code, YearContextResponeModel issues);
    }

    /** Whether the issue has a download; the code is its percentage done. */
    public interface QueryCallback {
        void onDownloadFlagQueried(int code, boolean exists);
    }

    /** The page to open an issue at (code 1 when one was kept). */
    public interface PositionCallback {
        void onPositionQueried(int code, ReadPositionRecord record);
    }

    /** Whether the magazine is on the old user's bookshelf. */
    public interface CollectionListener {
        void onCollectionQueried(int code, boolean exists);
    }
}
