/*
 * A singleton that forwards catalog requests to the shared HttpRequestManager and read-position
 * saves and deletes to ReadPositionManager. The answer to requestCatalog reaches the callback
 * passed in.
 */
package com.raldavan.message;

import com.raldavan.api.ApiCallbacks;
import com.raldavan.api.HttpRequestManager;
import com.raldavan.db.ReadPositionManager;
import com.raldavan.model.ReadPositionRecord;

/** The landscape reader's catalog (asked of the server by issue) and read position. */
public final class CatalogManager {
    private static final CatalogManager INSTANCE = new CatalogManager();

    public static CatalogManager getInstance() {
        return INSTANCE;
    }

    public void requestCatalog(ApiCallbacks.CatalogCallback callback, int userId, int issueId) {
        // The callback is set on the shared request manager before the request is sent, so it is
        // in place when the answer comes.
        HttpRequestManager.getInstance().setListener(callback);
        HttpRequestManager.getInstance().requestCatalog(0, issueId);
    }

    public void saveReadPosition(ReadPositionRecord record, int userId) {
        ReadPositionManager.getInstance().savePosition(record, userId);
    }

    public void deleteReadPosition(int issueId, int userId) {
        // Issue ids are kept as strings, so the int id is converted before the delete.
        ReadPositionManager.getInstance().deletePosition(String.valueOf(issueId), userId);
    }
}
