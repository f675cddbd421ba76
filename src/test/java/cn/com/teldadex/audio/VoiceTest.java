package cn.com.teldadex.audio;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.raldavan.activity.BookanVoiceActivity;
import com.raldavan.activity.VoiceDownloadActivity;
import com.raldavan.activity.VoiceDownloadListActivity;
import com.raldavan.config.AppConfig2;
import com.raldavan.model.BookanVoiceModel;
import com.raldavan.service.voice.VoiceService;
import com.raldavan.widget.DownloadConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import cn.com.teldadex.AppTest;
import cn.com.teldadex.R;

import static cn.com.teldadex.audio.Players.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests the voice list against a bound VoiceService: playing an item, going on after an item ends,
 * playing a downloaded item from the device, and refusing a download without the right. open()
 * makes the guest session, binds the service and opens the list, and waits until three items are
 * queued and playing. Downloads are tracked by okgo's DownloadManager under the tag AppConfig2
 * gives each model.
 */
public class VoiceTest extends AppTest {
    private VoiceService service;
    private BookanVoiceActivity voices;
    /**
     * The controller is kept so that a test can pause, stop and destroy the list screen later.
     */
    private ActivityController<BookanVoiceActivity> voicesScreen;

    @Before
    public void openVoices() throws Exception {
        // Before each test a connected Wi-Fi network is reported as the active one.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        Players.fakeMedia();
    }

    /**
     * The guest session has to be set before the service is bound and the screen built; the
     * service's playlist is what the tests index into.
     */
    private void open() throws Exception {
        Players.guest();
        service = Players.bound(VoiceService.class);
        voicesScreen = Robolectric.buildActivity(BookanVoiceActivity.class).setup();
        voices = voicesScreen.get();
        waitUntil(() -> service.isPlaying() && service.playlist.size() == 3);
    }

    /**
     * Returns a list only once it has child rows, so indexing getChildAt right after is safe to do
     * in the tests.
     */
    private static RecyclerView list(android.app.Activity activity, int id) throws Exception {
        RecyclerView list = activity.findViewById(id);
        waitUntil(() -> list.getChildCount() > 0);
        return list;
    }

    @Test
    public void theVoiceListPlaysAnItem() throws Exception {
        open();
        assertEquals(1, service.getCurrentModel().getId());
        // Row 1 holds the item with id 2, one above its position.
        list(voices, R.id.rv_bookan_voice_list).getChildAt(1).findViewById(R.id.ll_bookan_voice_item).performClick();
        waitUntil(() -> service.isPlaying());
        assertEquals(2, service.getCurrentModel().getId());

        // Left and opened again, the list goes on to the next item once the playing one ends.
        voicesScreen.pause().stop().destroy();
        // A fresh list screen is opened but not kept, since only the service is checked from here
        // on.
        Robolectric.buildActivity(BookanVoiceActivity.class).setup();
        waitUntil(() -> service.isPlaying());
        int playing = service.getCurrentModel().getId();
        // Running the clock 70 seconds matches the 70000 ms that fakeMedia gives every source, so
        // the playing item reaches its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        waitUntil(() -> service.isPlaying() && service.getCurrentModel().getId() != playing);
        // The next item follows by id: if item 2 was playing, item 3 must be playing now.
        assertEquals(playing + 1, service.getCurrentModel().getId());
    }

    @Test
    public void aDownloadedVoicePlaysFromTheDevice() throws Exception {
        open();
        voices.findViewById(R.id.tv_bookan_voice_download_list).performClick();
        VoiceDownloadListActivity picker = follow(voices, VoiceDownloadListActivity.class);
        // Ticks row 1, the second playlist item (id 2), for download.
        list(picker, R.id.rv_voice_list).getChildAt(1).findViewById(R.id.cb_voice_download).performClick();
        picker.findViewById(R.id.tv_voice_download).performClick();
        BookanVoiceModel second = service.playlist.get(1);
        // The task may not be registered yet, so a null entry keeps the wait going rather than
        // failing.
        waitUntil(() -> DownloadManager.getInstance().get(AppConfig2.getDownloadTag(second)) != null
                && DownloadManager.getInstance().get(AppConfig2.getDownloadTag(second)).status == Progress.FINISH);

        // With the server refusing, the playback below can only come from the saved file.
        server.refuse = true;
        voicesScreen.pause().stop().destroy();
        VoiceDownloadActivity downloaded = Robolectric.buildActivity(VoiceDownloadActivity.class).setup().get();
        RecyclerView rows = list(downloaded, R.id.rv_bookan_voice_list);
        rows.setItemAnimator(null);
        rows.getChildAt(0).findViewById(R.id.ll_bookan_voice_item).performClick();
        // The one downloaded item sits at row 0 of the downloads screen and has id 2.
        waitUntil(() -> service.isPlaying() && service.getCurrentModel().getId() == 2);
        // The most recent source is the local voice file path, not a server URL.
        assertEquals(DataSource.toDataSource(AppConfig2.getVoiceFile(second).getAbsolutePath()),
                Players.played.get(Players.played.size() - 1));
    }

    @Test
    public void withoutADownloadRightNoVoiceIsQueued() throws Exception {
        // Removes the downloadcount and rightlevel rights from instance 17483 before the session
        // is made. Going from the end keeps the removals from shifting entries not yet checked:
        // removing index 3 leaves indices 0 to 2 as they were.
        JsonArray rights = server.data.instance(17483).getAsJsonArray("operationList");
        for (int i = rights.size() - 1; i >= 0; i--) {
            String right = rights.get(i).getAsJsonObject().get("right").getAsString();
            if (right.equals("downloadcount") || right.equals("rightlevel")) {
                rights.remove(i);
            }
        }
        open();
        voices.findViewById(R.id.tv_bookan_voice_download_list).performClick();
        VoiceDownloadListActivity picker = follow(voices, VoiceDownloadListActivity.class);
        list(picker, R.id.rv_voice_list).getChildAt(2).findViewById(R.id.cb_voice_download).performClick();
        picker.findViewById(R.id.tv_voice_download).performClick();
        // Without those rights, asking to download shows a DownloadConfirmDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadConfirmDialog);
        // No download task exists for the third item.
        assertNull(DownloadManager.getInstance().get(AppConfig2.getDownloadTag(service.playlist.get(2))));
    }
}
