package cn.com.teldadex.audio;

import android.content.Intent;
import android.widget.PopupWindow;

import com.raldavan.activity.AudioActivity;
import com.raldavan.activity.AudioLockScreenActivity;
import com.raldavan.service.LockService;
import com.raldavan.service.audio.AudioService;
import com.raldavan.utils.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import cn.com.teldadex.AppTest;
import cn.com.teldadex.R;

import static cn.com.teldadex.audio.Players.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests the audio player screen against a bound AudioService: play and pause, next issue, the
 * sleep timer, headphone unplugging and the lock screen. Each test starts from openPlayer, where a
 * guest session, fake media, a bound service and an open player are ready and playback has begun.
 * The timer state lives in the audioclock preference, and the service reads it.
 */
public class AudioPlayerTest extends AppTest {
    private AudioService service;
    private AudioActivity activity;

    @Before
    public void openPlayer() throws Exception {
        Players.guest();
        Players.fakeMedia();
        // audioplaystrategy is set to 0 before the service and screen are built, so each test
        // starts with the same setting.
        PrefsUtils.putInt("audioplaystrategy", 0);
        service = Players.bound(AudioService.class);
        activity = Players.openAudio();
        // Every test starts only once the service reports it is playing.
        waitUntil(() -> service.isPlaying());
    }

    @Test
    public void anAudioIssuePlaysPausesAndGoesToTheNext() throws Exception {
        assertEquals(3, service.playlist.size());
        assertEquals("800101", service.getCurrentIssue().getIssueId());
        // The first source given to a player is the server's mp3 for resource 8001, issue 800101.
        assertEquals(DataSource.toDataSource(server.baseUrl() + "/audio/8001/800101.mp3"), Players.played.get(0));

        activity.findViewById(R.id.iv_audio_playicon).performClick();
        // The service was playing, so one click on the play icon pauses it.
        assertTrue(service.isPaused());

        activity.findViewById(R.id.iv_audio_nexticon).performClick();
        waitUntil(() -> service.isPlaying());
        assertEquals("800102", service.getCurrentIssue().getIssueId());
    }

    @Test
    public void theSleepTimerStopsPlayback() throws Exception {
        activity.findViewById(R.id.tv_audio_time).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        Players.withText(popup.getContentView(), "10分钟").performClick();
        // Choosing 10分钟 (ten minutes) stores 1 in audioclock.
        assertEquals(1, PrefsUtils.getInt("audioclock", -1));

        // Runs the main looper's clock 605 seconds, 5 seconds past the ten minutes, so the delayed
        // stop has run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(605));
        assertFalse(service.isPlaying());
        // Once the timer fires, audioclock goes back to 0.
        assertEquals(0, PrefsUtils.getInt("audioclock", -1));
    }

    @Test
    public void afterTheCurrentIssueTheTimerPausesInsteadOfGoingOn() throws Exception {
        // With audioclock at 6, playNext does not advance: the service pauses, stays on 800101,
        // and the preference is reset to 0.
        PrefsUtils.putInt("audioclock", 6);
        service.playNext();
        assertTrue(service.isPaused());
        assertEquals("800101", service.getCurrentIssue().getIssueId());
        assertEquals(0, PrefsUtils.getInt("audioclock", -1));
    }

    @Test
    public void unpluggingTheHeadphonesPausesPlayback() {
        com.raldavan.service.voice.VoiceServiceManager.setService(null);
        app().sendBroadcast(new Intent(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // Idling the main looper delivers the becoming-noisy broadcast to its receivers.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Robolectric records started services without running them, so the recorded intents are
        // drained until the play/pause command appears.
        Intent command = shadowOf(app()).getNextStartedService();
        while (!AudioService.MediaActions.ACTION_PLAY_PAUSE.equals(command.getAction())) {
            command = shadowOf(app()).getNextStartedService();
        }
        // The command is handed to the bound service by hand, which is where the pause happens.
        service.onStartCommand(command, 0, 1);
        assertTrue(service.isPaused());
    }

    @Test
    public void theLockScreenControlsThePlayingService() throws Exception {
        // The lock service is created and given its start command with lock_type 1 before the
        // screen-off broadcast is sent.
        Robolectric.buildService(LockService.class, new Intent(app(), LockService.class).putExtra("lock_type", 1))
                .create().startCommand(0, 1);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The lock screen is expected as the next activity started from the player screen.
        AudioLockScreenActivity lock = follow(activity, AudioLockScreenActivity.class);

        lock.findViewById(R.id.iv_listener_play).performClick();
        assertTrue(service.isPaused());
        // The lock screen's next button moves the same service on to 800102.
        lock.findViewById(R.id.iv_listener_next).performClick();
        waitUntil(() -> service.isPlaying());
        assertEquals("800102", service.getCurrentIssue().getIssueId());
    }
}
