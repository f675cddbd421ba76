package com.raldavan.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.raldavan.config.AppConfig2;
import com.raldavan.model.DownloadItemModel;
import com.raldavan.model.IssueInfo;
import com.raldavan.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Download rows: the issue (JSON), how far it got (0-100) and how it is read ("image", "paper",
 * "epub", "audio"). A signed-in person's rows are kept by user id, everyone else's by the
 * organisation instance. Saving after deleting is how a row is updated.
 */
public class DownloadDatabase {
    private static final DownloadDatabase INSTANCE = new DownloadDatabase();
    private static final String USER = "download_user";
    private static final String ORG = "download_org";

    public static DownloadDatabase getInstance() {
        return INSTANCE;
    }

    /** The rows of user userId, or of the current organisation instance when userId is 0. */
    public List<DownloadItemModel> queryDownloads(int userId) {
        return userId != 0 ? query(USER, userId) : query(ORG, AppConfig2.getInstanceId());
    }

    /** The organisation instance's rows followed by user userId's own rows not among them. */
    public List<DownloadItemModel> queryDownloadsForSync(int userId) {
        List<DownloadItemModel> rows = query(ORG, AppConfig2.getInstanceId());
        if (userId != 0) {
            for (DownloadItemModel row : query(USER, userId)) {
                if (!rows.contains(row)) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** The current account's rows of one resource type. */
    public List<DownloadItemModel> getDownloadItems(int resourceType) {
        List<DownloadItemModel> rows = new ArrayList<>();
        boolean personal = ShelfDbHelper.personal();
        for (DownloadItemModel row : query(personal ? USER : ORG, ShelfDbHelper.owner(personal))) {
            if (row.item.getResourceType() == resourceType) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Deletes the current account's row. */
    public void delete(IssueInfo item, String readType) {
        if (ShelfDbHelper.personal()) {
            deleteUserDownload(item, readType);
        } else {
            deleteOrgDownload(item, readType);
        }
    }

    public void deleteUserDownload(IssueInfo item, String readType) {
        delete(USER, ShelfDbHelper.owner(true), item, readType);
    }

    public void saveUserDownload(String json, int progress, IssueInfo item, String readType) {
        save(USER, ShelfDbHelper.owner(true), json, progress, item, readType);
    }

    public void deleteOrgDownload(IssueInfo item, String readType) {
        delete(ORG, ShelfDbHelper.owner(false), item, readType);
    }

    public void saveOrgDownload(String json, int progress, IssueInfo item, String readType) {
        save(ORG, ShelfDbHelper.owner(false), json, progress, item, readType);
    }

    private static List<DownloadItemModel> query(String table, int owner) {
        List<DownloadItemModel> rows = new ArrayList<>();
        Cursor cursor = ShelfDbHelper.db().query(table, new String[]{"json", "progress", "read_type"}, "owner = ?",
                new String[]{String.valueOf(owner)}, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                DownloadItemModel row = new DownloadItemModel();
                row.item = JsonUtils.fromJson(cursor.getString(0), IssueInfo.class);
                row.progress = cursor.getInt(1);
                row.readType = cursor.getString(2);
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    private static void delete(String table, int owner, IssueInfo item, String readType) {
        ShelfDbHelper.delete(table, "owner = ? AND issue_id = ? AND read_type = ?", String.valueOf(owner), item.getIssueId(), readType);
    }

    private static void save(String table, int owner, String json, int progress, IssueInfo item, String readType) {
        ContentValues values = new ContentValues();
        values.put("owner", owner);
        values.put("issue_id", item.getIssueId());
        values.put("read_type", readType);
        values.put("json", json);
        values.put("progress", progress);
        ShelfDbHelper.insert(table, values);
    }
}
