/*
 * Tests that LogService uploads log entries buffered in the file at Constants.LOG_FILE_PATH to the
 * test server, store by store, and then deletes the file. emptyLog removes the file before each
 * test so no entries carry over. runLogService runs the service's work once, synchronously. The
 * server collects uploads under "cloudLogs" in its data root, keyed by a path naming each store.
 */
package cn.com.teldadex.shared;

import android.content.Intent;

import com.aliyun.v5.AliLogHelper;
import com.aliyun.v5.model.remark.ResReadHeartRemark;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.raldavan.config.Constants;
import com.raldavan.service.LogService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import cn.com.teldadex.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class LogUploadTest extends AppTest {

    @Before
    public void emptyLog() {
        // The result of delete is ignored, so a missing file is fine.
        new File(Constants.LOG_FILE_PATH).delete();
    }

    private void runLogService() {
        // handleIntent runs the service's work on the calling thread, so the assertions right
        // after see its result.
        Robolectric.buildIntentService(LogService.class, new Intent()).create().handleIntent();
    }

    @Test
    public void uploadsBufferedEntriesByStoreAndClearsThem() {
        AliLogHelper.getInstance().logBind();
        AliLogHelper.getInstance().logReadHeart(1, "5001", "9001", "3", 3, new ResReadHeartRemark(1001, 20001));

        runLogService();

        JsonObject received = server.data.root.getAsJsonObject("cloudLogs");
        // The bind entry and the read-heart entry land under different store keys.
        JsonArray lb = received.getAsJsonArray("webclient/shards/lb");
        JsonArray track = received.getAsJsonArray("time_log/track");
        assertEquals(1, lb.size());
        assertEquals("bind", lb.get(0).getAsJsonObject().get("action").getAsString());
        JsonObject heart = track.get(0).getAsJsonObject();
        assertEquals("read_heart", heart.get("action").getAsString());
        assertEquals("9001", heart.get("issueId").getAsString());
        // The uploaded read-heart entry must not carry a logStoreName field. Its store shows only
        // through the key it was filed under.
        assertFalse(heart.has("logStoreName"));
        assertFalse(new File(Constants.LOG_FILE_PATH).exists());
    }

    @Test
    public void refusedUploadDropsTheEntriesAndAnEmptyLogSendsNothing() {
        AliLogHelper.getInstance().logSearch(null);
        // With the server refusing, the upload fails, yet the log file is still removed, so the
        // refused entries are dropped rather than kept.
        server.refuse = true;
        runLogService();
        assertFalse(new File(Constants.LOG_FILE_PATH).exists());

        server.refuse = false;
        runLogService();
        // The log was emptied by the refused run, so this run uploads nothing and "cloudLogs" is
        // never created.
        assertNull(server.data.root.get("cloudLogs"));
    }
}
