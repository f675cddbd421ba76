package com.raldavan.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.download.DataCallback;
import com.raldavan.model.AudioPositionRecordModel;
import com.raldavan.model.IssueInfo;
import com.raldavan.utils.JsonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The listening records of the current account, kept on the device per audio resource: the
 * position reached in each issue (ms, -1 = heard to the end) and the issue heard last. Callbacks
 * run on the calling thread.
 */
public class PlayRecordStore {
    private static final String PREFS = "play_records";
    private static PlayRecordStore instance;

    public static synchronized PlayRecordStore getInstance() {
        if (instance == null) {
            instance = new PlayRecordStore();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return AppContext.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String key(String resourceId) {
        return AppConfig2.getUserId() + "_" + resourceId;
    }

    private static Map<String, Long> positionsOf(String resourceId) {
        Map<String, Long> map = JsonUtils.fromJson(prefs().getString("pos_" + key(resourceId), null),
                new TypeToken<LinkedHashMap<String, Long>>() {
                }.getType());
        return map == null ? new LinkedHashMap<String, Long>() : map;
    }

    /** The id of the issue of this resource heard last, as a number; null when none. */
    public void queryIndex(IssueInfo issue, DataCallback<Integer> callback) {
        String issueId = prefs().getString("last_" + key(issue.getResourceId()), null);
        Integer value;
        try {
            value = issueId == null ? null : Integer.valueOf(issueId);
        } catch (NumberFormatException e) {
            value = null;
        }
        callback.onSuccess(value);
    }

    /** The issues of this resource with a saved position, each with its position set. */
    public void loadSavedIssues(IssueInfo issue, DataCallback<List<IssueInfo>> callback) {
        List<IssueInfo> list = new ArrayList<>();
        for (Map.Entry<String, Long> entry : positionsOf(issue.getResourceId()).entrySet()) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("issueId", entry.getKey());
            row.put("resourceId", issue.getResourceId());
            row.put("resourceType", issue.getResourceType());
            row.put("playPosition", entry.getValue() < 0 ? 0 : entry.getValue());
            list.add(JsonUtils.fromJson(JsonUtils.toJson(row), IssueInfo.class));
        }
        callback.onSuccess(list);
    }

    public synchronized void updatePosition(AudioPositionRecordModel model) {
        Map<String, Long> positions = positionsOf(model.resourceId);
        positions.put(model.issueId, model.position);
        prefs().edit().putString("pos_" + key(model.resourceId), JsonUtils.toJson(positions)).apply();
    }

    /** The issue becomes the one heard last of its resource. */
    public synchronized void updateRecord(AudioPositionRecordModel model) {
        prefs().edit().putString("last_" + key(model.resourceId), model.issueId).apply();
    }

    public void cacheRecord(AudioPositionRecordModel model) {
        updatePosition(model);
    }

    public synchronized void removeRecord(AudioPositionRecordModel model) {
        Map<String, Long> positions = positionsOf(model.resourceId);
        positions.remove(model.issueId);
        prefs().edit().putString("pos_" + key(model.resourceId), JsonUtils.toJson(positions)).apply();
    }

    /** The records are kept on the device only: syncing, uploading and saving write them there. */
    public void syncRecord(AudioPositionRecordModel model) {
        saveRecord(model);
    }

    public void uploadRecord(AudioPositionRecordModel model) {
        saveRecord(model);
    }

    public synchronized void saveRecord(AudioPositionRecordModel model) {
        updatePosition(model);
    }
}
