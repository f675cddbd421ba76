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
 * The listening records of the current account, per audio resource: the position reached in each
 * issue (ms, -1 = heard to the end) and the issue heard last. Records change in memory
 * (updatePosition, updateRecord, cacheRecord, removeRecord) and reach the device's storage with
 * syncRecord, uploadRecord and saveRecord. Callbacks run on the calling thread.
 */
public class PlayRecordStore {
    private static final String PREFS = "play_records";
    private static PlayRecordStore instance;

    /** Key "user_resourceId" -> issueId -> position. */
    private final Map<String, Map<String, Long>> positions = new LinkedHashMap<>();
    /** Key "user_resourceId" -> issue heard last. */
    private final Map<String, String> lastIssues = new LinkedHashMap<>();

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

    private synchronized Map<String, Long> positionsOf(String resourceId) {
        String key = key(resourceId);
        Map<String, Long> map = positions.get(key);
        if (map == null) {
            map = JsonUtils.fromJson(prefs().getString("pos_" + key, null), new TypeToken<LinkedHashMap<String, Long>>() {
            }.getType());
            if (map == null) {
                map = new LinkedHashMap<>();
            }
            positions.put(key, map);
        }
        return map;
    }

    /** The id of the issue of this resource heard last, as a number; null when none. */
    public void queryIndex(IssueInfo issue, DataCallback<Integer> callback) {
        String key = key(issue.getResourceId());
        String issueId;
        synchronized (this) {
            issueId = lastIssues.containsKey(key) ? lastIssues.get(key) : prefs().getString("last_" + key, null);
        }
        Integer value = null;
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
        synchronized (this) {
            for (Map.Entry<String, Long> entry : positionsOf(issue.getResourceId()).entrySet()) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("issueId", entry.getKey());
                row.put("resourceId", issue.getResourceId());
                row.put("resourceType", issue.getResourceType());
                row.put("playPosition", entry.getValue() < 0 ? 0 : entry.getValue());
                list.add(JsonUtils.fromJson(JsonUtils.toJson(row), IssueInfo.class));
            }
        }
        callback.onSuccess(list);
    }

    public synchronized void updatePosition(AudioPositionRecordModel model) {
        positionsOf(model.resourceId).put(model.issueId, model.position);
    }

    /** The issue becomes the one heard last of its resource. */
    public synchronized void updateRecord(AudioPositionRecordModel model) {
        lastIssues.put(key(model.resourceId), model.issueId);
    }

    public synchronized void cacheRecord(AudioPositionRecordModel model) {
        updatePosition(model);
    }

    public synchronized void removeRecord(AudioPositionRecordModel model) {
        positionsOf(model.resourceId).remove(model.issueId);
    }

    public void syncRecord(AudioPositionRecordModel model) {
        saveRecord(model);
    }

    public void uploadRecord(AudioPositionRecordModel model) {
        saveRecord(model);
    }

    /** Writes the resource's records to the device. */
    public synchronized void saveRecord(AudioPositionRecordModel model) {
        String key = key(model.resourceId);
        SharedPreferences.Editor editor = prefs().edit().putString("pos_" + key, JsonUtils.toJson(positionsOf(model.resourceId)));
        if (lastIssues.containsKey(key)) {
            editor.putString("last_" + key, lastIssues.get(key));
        }
        editor.apply();
    }
}
