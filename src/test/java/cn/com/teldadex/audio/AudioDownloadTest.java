package cn.com.teldadex.audio;

import android.content.Intent;
import android.widget.TextView;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.raldavan.activity.AudioActivity;
import com.raldavan.activity.AudioDownloadActivity;
import com.raldavan.config.AppConfig2;
import com.raldavan.model.IssueInfo;
import com.raldavan.service.audio.AudioService;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.teldadex.AppTest;
import cn.com.teldadex.R;

import static cn.com.teldadex.audio.Players.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays an audio issue, downloads it from the player's list popup, and checks the
 * downloaded-programmes screen. The playlist of the bound AudioService supplies the issue whose
 * download tag and file are checked. The same issue then backs the downloads screen's counts and
 * rows.
 */
public class AudioDownloadTest extends AppTest {

    @Test
    public void aQueuedIssueFinishesInTheDownloadedTab() throws Exception {
        Players.guest();
        Players.fakeMedia();
        AudioService service = Players.bound(AudioService.class);
        AudioActivity player = Players.openAudio();
        waitUntil(() -> service.isPlaying());

        player.findViewById(R.id.tv_audio_list).performClick();
        // The popup's content is laid out first so that its list builds rows; the view reading 下载
        // (download) is then clicked.
        Players.withText(Players.laidOut(shadowOf(app()).getLatestPopupWindow().getContentView()), "下载").performClick();
        IssueInfo first = service.playlist.get(0);
        // The download is looked up by the tag AppConfig2 gives the first playlist issue, and the
        // wait ends when its progress status is FINISH.
        waitUntil(() -> DownloadManager.getInstance().get(AppConfig2.getDownloadTag(first)).status == Progress.FINISH);
        // The saved file must hold exactly the bytes the server sends, 16680.
        assertEquals(FRAME_BYTES, AppConfig2.getDownloadFile(first).length());

        AudioDownloadActivity downloads = Robolectric.buildActivity(AudioDownloadActivity.class,
                new Intent(app(), AudioDownloadActivity.class).putExtras(AudioDownloadActivity.newArguments(Players.audioIssue())))
                .setup().get();
        // The detail line is filled in asynchronously, so the wait is for it to begin with 已下载1个节目
        // (one programme downloaded).
        waitUntil(() -> ((TextView) downloads.findViewById(R.id.tv_audio_downloaded_detail)).getText().toString().startsWith("已下载1个节目"));
        // The issue count reads 3个节目, matching the three issues in the playlist.
        assertEquals("3个节目", ((TextView) downloads.findViewById(R.id.tv_audio_issue_num)).getText().toString());
        // The downloaded row is found by the issue name 第一集 given in Players.audioIssue.
        assertTrue(Players.withText(downloads.findViewById(R.id.rv_audio_downloaded), "第一集") != null);
    }

    /**
     * 417 * 40 = 16680 bytes, the expected length of a finished download.
     */
    private static final long FRAME_BYTES = 417 * 40;
}
