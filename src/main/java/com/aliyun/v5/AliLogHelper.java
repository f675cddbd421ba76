/*
 * Builds one ActionLog per event, serializes it to JSON and appends it as one line to the file at
 * Constants.LOG_FILE_PATH. Each public method only fixes the action name, the target store, the
 * battlefield id, and which resource fields and remark go in. A remark is turned into a JSON
 * string nested inside the record. All appends go through one synchronized method on a lazily
 * created singleton, so records written through this class do not interleave.
 */
package com.aliyun.v5;

import com.aliyun.v5.model.LogModel;
import com.aliyun.v5.model.remark.ClickResRemark;
import com.aliyun.v5.model.remark.ClickTabRemark;
import com.aliyun.v5.model.remark.ResBaseRemark;
import com.aliyun.v5.model.remark.ResReadHeartRemark;
import com.aliyun.v5.model.remark.ResReadRemark;
import com.aliyun.v5.model.remark.SearchRemark;
import com.aliyun.v5.model.remark.TtsRemark;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.Constants;
import com.raldavan.utils.FileUtils;
import com.raldavan.utils.JsonUtils;

/**
 * 行为日志：每条日志写成一行 JSON 追加到日志文件，由 LogService 按 logStoreName 分组上传。
 * 阅读和听书的计时日志进 time_log/track，其余进 webclient/shards/lb。
 */
public class AliLogHelper {

    private static final String STORE_DEFAULT = "webclient/shards/lb";
    private static final String STORE_TRACK = "time_log/track";

    private static AliLogHelper instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AliLogHelper getInstance() {
        if (instance == null) {
            instance = new AliLogHelper();
        }
        return instance;
    }

    public void logBind() {
        append(new ActionLog(STORE_DEFAULT, "bind", 0));
    }

    public void logRead(int resourceType, String resourceId, String issueId, String position, int readType, ResReadRemark remark) {
        append(new ActionLog(STORE_TRACK, "read", 0).resource(resourceType, resourceId, issueId, position, readType).remark(remark));
    }

    public void logReadHeart(int resourceType, String resourceId, String issueId, String position, int readType, ResReadHeartRemark remark) {
        append(new ActionLog(STORE_TRACK, "read_heart", 0).resource(resourceType, resourceId, issueId, position, readType).remark(remark));
    }

    public void logTts(int resourceType, String resourceId, String issueId, String chapterId, TtsRemark remark) {
        // The chapter id travels in the position field, and readType is always 0 for speech logs.
        append(new ActionLog(STORE_TRACK, "tts", 0).resource(resourceType, resourceId, issueId, chapterId, 0).remark(remark));
    }

    public void logSubscribe(boolean subscribe, int resourceType, String resourceId, String issueId) {
        append(new ActionLog(STORE_DEFAULT, subscribe ? "subscribe" : "unsubscribe", 0).resource(resourceType, resourceId, issueId, null, 0));
    }

    public void logDownload(int resourceType, String resourceId, String issueId) {
        append(new ActionLog(STORE_DEFAULT, "download", 0).resource(resourceType, resourceId, issueId, null, 0));
    }

    /**
     * Example: albumId 5, resourceId 7 and issueId 9 give resource type 19 with resourceId "7",
     * issueId "9" and position "5", so the album id is carried in position.
     */
    public void logDownload(int albumId, int resourceId, int issueId, ResBaseRemark remark) {
        append(new ActionLog(STORE_DEFAULT, "download", 0).resource(19, String.valueOf(resourceId), String.valueOf(issueId), String.valueOf(albumId), 0).remark(remark));
    }

    public void logBatchDownload(String albumId) {
        // Here the album id goes into resourceId rather than position as in the per-item download
        // above, again with resource type 19.
        append(new ActionLog(STORE_DEFAULT, "batch_download", 0).resource(19, albumId, null, null, 0));
    }

    /**
     * The battlefield id is the only payload; no resource fields or remark are set.
     */
    public void logPullDataLoading(int battlefieldId) {
        append(new ActionLog(STORE_DEFAULT, "pull_data_loading", battlefieldId));
    }

    public void logSearch(SearchRemark remark) {
        append(new ActionLog(STORE_DEFAULT, "search", 0).remark(remark));
    }

    public void logClickShelfTab(int battlefieldId, int resourceType, ClickTabRemark remark) {
        append(new ActionLog(STORE_DEFAULT, "click_tab", battlefieldId).resource(resourceType, null, null, null, 0).remark(remark));
    }

    public void logClickCover(int battlefieldId, int resourceType, String resourceId, String issueId, ClickResRemark remark) {
        append(new ActionLog(STORE_DEFAULT, "click_cover", battlefieldId).resource(resourceType, resourceId, issueId, null, 0).remark(remark));
    }

    /**
     * Each record is one line ending in a newline, so the file can be split by lines. The lock
     * keeps two records from mixing within one line.
     */
    private synchronized void append(ActionLog log) {
        FileUtils.appendFile(Constants.LOG_FILE_PATH, JsonUtils.toJson(log) + "\n");
    }

    /**
     * 一条日志；logStoreName 决定上传到哪个日志库，上传前去掉
     */
    private static class ActionLog extends LogModel {
        private final String logStoreName;
        private final String action;
        private final int battlefieldId;
        /**
         * Read from AppConfig2 when the record is built, so each log carries the ids current at
         * the moment of the event.
         */
        private final int userId = AppConfig2.getUserId();
        private final int instanceId = AppConfig2.getInstanceId();
        private int resourceType;
        private String resourceId;
        private String issueId;
        private String position;
        private int readType;
        private String remark;

        ActionLog(String logStoreName, String action, int battlefieldId) {
            this.logStoreName = logStoreName;
            this.action = action;
            this.battlefieldId = battlefieldId;
        }

        /**
         * Fields a caller leaves out keep their defaults, 0 or null, in the record.
         */
        ActionLog resource(int resourceType, String resourceId, String issueId, String position, int readType) {
            this.resourceType = resourceType;
            this.resourceId = resourceId;
            this.issueId = issueId;
            this.position = position;
            this.readType = readType;
            return this;
        }

        ActionLog remark(Object remark) {
            // A null remark stays null instead of being serialized.
            this.remark = remark == null ? null : JsonUtils.toJson(remark);
            return this;
        }
    }
}
