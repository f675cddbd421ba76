package com.raldavan.db;

import android.content.ContentValues;

import com.raldavan.model.IssueInfo;

import java.util.List;

/**
 * A list of issues kept on the device for the current account: the personal table for a signed-in
 * person, the organisation's table otherwise. Saving an issue again after deleting it moves it to
 * the end.
 */
abstract class IssueStore {
    private final String userTable;
    private final String localTable;

    IssueStore(String name) {
        userTable = name + "_user";
        localTable = name + "_local";
    }

    public void deleteUser(IssueInfo item) {
        ShelfDbHelper.delete(userTable, "owner = ? AND issue_id = ?", String.valueOf(ShelfDbHelper.owner(true)), item.getIssueId());
    }

    public void saveUser(String json, IssueInfo item) {
        save(userTable, ShelfDbHelper.owner(true), json, item);
    }

    public void deleteLocal(IssueInfo item) {
        ShelfDbHelper.delete(localTable, "owner = ? AND issue_id = ?", String.valueOf(ShelfDbHelper.owner(false)), item.getIssueId());
    }

    public void saveLocal(String json, IssueInfo item) {
        save(localTable, ShelfDbHelper.owner(false), json, item);
    }

    /** The JSON rows of the current account, oldest first: the user's, or the organisation instance's. */
    List<String> rows(int instanceId) {
        return ShelfDbHelper.personal()
                ? ShelfDbHelper.jsonRows(userTable, ShelfDbHelper.owner(true))
                : ShelfDbHelper.jsonRows(localTable, instanceId);
    }

    private static void save(String table, int owner, String json, IssueInfo item) {
        ContentValues values = new ContentValues();
        values.put("owner", owner);
        values.put("issue_id", item.getIssueId());
        values.put("json", json);
        ShelfDbHelper.insert(table, values);
    }
}
