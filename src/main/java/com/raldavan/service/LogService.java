/*
 * Uploads locally stored log records, one pass per request. onHandleIntent reads the records from
 * the log file, splits them into two groups by their logStoreName field and strips that field.
 * When a network is available, each non-empty group is sent through LogClient to its own log store
 * and the log file is then deleted; the file is also deleted when sending throws. On Android O and
 * later, onCreate first promotes the service to foreground.
 */
package com.raldavan.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;

import com.cloudlog.client.LogClient;
import com.cloudlog.client.LogGroup;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.raldavan.api.UrlFactory;
import com.raldavan.config.Constants;
import com.raldavan.utils.FileUtils;
import com.raldavan.utils.PrefsUtils;
import com.raldavan.utils.network.NetworkUtils;

import java.io.File;
import java.util.ArrayList;

import org.geometerplus.android.util.NotificationAdapter;

public class LogService extends IntentService {

    public LogService() {
        super("log");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A service started with startForegroundService must call startForeground soon after
        // creation on O and later, or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1, NotificationAdapter.getInstance(this));
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        ArrayList<JsonObject> jsonObjects = FileUtils.readLogs();
        // A null or empty read ends the job without any network work.
        if (jsonObjects != null && jsonObjects.size() > 0) {
            String endpoint = UrlFactory.logEndpoint("cn-qingdao.log.aliyuncs.com");
            String accessKeyId = "YOUR_ACCESS_KEY_ID";
            String accessKey = "YOUR_ACCESS_KEY_SECRET";

            String project = "bklog";
            String topic = "";
            // Both groups are tagged with a source string read from preferences, which is empty if
            // it was never stored.
            String source = PrefsUtils.getString("ipForLog", "");
            LogClient logClient = new LogClient(endpoint, accessKeyId, accessKey, project);

            LogGroup logGroup = new LogGroup(topic, source);
            LogGroup logGroupForTrack = new LogGroup(topic, source);

            // Records tagged for the track store go to the second group; all others, including
            // those with no logStoreName, go to the general group. The tag is removed in both
            // branches so it is not uploaded as a field.
            for (JsonObject jsonObject : jsonObjects) {
                JsonElement jsonElement = jsonObject.get("logStoreName");
                if (jsonElement != null && "time_log/track".equals(jsonElement.getAsString())) {
                    jsonObject.remove("logStoreName");
                    logGroupForTrack.add(jsonObject);
                } else {
                    jsonObject.remove("logStoreName");
                    logGroup.add(jsonObject);
                }
            }

            try {
                // Without a network nothing is sent and the log file is kept for a later run.
                if (NetworkUtils.isNetworkAvailable(LogService.this)) {
                    if (logGroup.size() > 0) {
                        logClient.send(logGroup, "webclient/shards/lb");
                    }

                    if (logGroupForTrack.size() > 0) {
                        logClient.send(logGroupForTrack, "time_log/track");
                    }

                    File file = new File(Constants.LOG_FILE_PATH);
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                }
                Log.e("TAG", "aliyun log to success");

            } catch (Exception e) {
                Log.e("TAG", "aliyun log to fail" + e.getMessage());
                e.printStackTrace();
                File file = new File(Constants.LOG_FILE_PATH);
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
            }
        }
    }

}
