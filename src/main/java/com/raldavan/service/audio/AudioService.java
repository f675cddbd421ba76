/*
 * Background audio player for a playlist of issues. Callers bind through LocalBinder, or send
 * play/pause, next and previous actions with startAction, which onStartCommand maps to
 * togglePlayPause, playNext and playPrevious. Every track change goes through playAt and
 * prepareIssue, and the asynchronous prepare callback then calls startPlayback. While playing, a
 * handler ticker reports the position to listeners every 100 ms, a noisy-audio receiver is
 * registered and two Rx subscriptions run; pausePlayback undoes all of these, so the two methods
 * must stay paired. Play strategy, sort order and the sleep-clock setting are read from
 * preferences on each call.
 */
package com.raldavan.service.audio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.media.session.MediaButtonReceiver;
import android.widget.Toast;

import rx.Observable;
import rx.Subscription;

import com.badoo.mobile.util.WeakHandler;
import com.raldavan.config.AppConfig2;
import com.raldavan.db.PlayRecordStore;
import com.raldavan.event.PlayStateEvent;
import com.raldavan.navigation.Navigator;
import com.raldavan.tasks.PlayRecordService;
import com.raldavan.model.AudioPositionRecordModel;
import com.raldavan.model.IssueInfo;
import com.raldavan.utils.EventTracker;
import com.raldavan.utils.Logger;
import com.raldavan.utils.PrefsUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.geometerplus.android.util.NotificationAdapter;
import org.greenrobot.eventbus.EventBus;

/**
 * Plays the playlist through one MediaPlayer. prepareIssue moves to PREPARING from any state, then
 * PREPARING -> PLAYING <-> PAUSED, and only stopPlayback or a failed load in playAt returns to IDLE.
 */
public class AudioService extends Service implements MediaPlayer.OnCompletionListener {

    /**
     * playerState only ever takes one of these four values, and the is* methods test it.
     */
    private static final int STATE_IDLE = 0, STATE_PREPARING = 1, STATE_PLAYING = 2, STATE_PAUSED = 3;
    public static final String AUDIO_MODE_KEY = "audio_mode";
    private static final long PROGRESS_INTERVAL_MS = 100L;
    private final NoisyAudioStreamReceiver noisyReceiver = new NoisyAudioStreamReceiver();
    private final IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private final WeakHandler handler = new WeakHandler();
    public static final int NOTIFICATION_ID = 1;
    /**
     * Public, so its contents can change from outside this class. playIndex points into it, and
     * sortPlaylist finds the current issue again after reordering.
     */
    public final List<IssueInfo> playlist = new ArrayList<>();
    private List<AudioPlayListener> listeners = new ArrayList<>();
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private int playerState = STATE_IDLE;
    /**
     * Stays -1 until a track is chosen; togglePlayPause from idle then calls playAt(-1), which
     * wraps to the last entry.
     */
    private int playIndex = -1;
    private IssueInfo currentIssue;
    private AudioFocusHelper audioFocusHelper;
    private MediaSessionHelper mediaSessionHelper;
    private long playStartTime;
    private Observable<Long> progressObservable;
    private Observable<Long> positionObservable;
    private Subscription progressSubscription;
    private Subscription positionSubscription;
    /**
     * Action code passed to EventTracker on the next start (values are listed at playAt); it is
     * reset to 1 after each start.
     */
    private int lastAction = 1;

    /**
     * On O and later the service is started as a foreground service, and onCreate calls
     * startForeground to meet that requirement.
     */
    public static void startAction(Context context, String action) {
        Intent audioIntent = new Intent(context, AudioService.class);
        audioIntent.setAction(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(audioIntent);
        } else {
            context.startService(audioIntent);
        }
    }

    /**
     * Null and duplicate listeners are ignored, so each listener receives each callback once.
     */
    public void addListener(AudioPlayListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AudioPlayListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * The comparator reads the sort-strategy preference on every comparison: strategy 0 sorts
     * ascending by getSort, any other value descending. The reverse afterwards flips the result,
     * so with strategy 0, sorts 1,3,2 become 1,2,3 and then 3,2,1.
     */
    public void sortPlaylist() {
        Collections.sort(playlist, new Comparator<IssueInfo>() {
            @Override
            public int compare(IssueInfo a, IssueInfo b) {
                return compareByStrategy(a, b);
            }

            public int compareByStrategy(IssueInfo a, IssueInfo b) {
                return PrefsUtils.getInt("audiosortstrategy", 0) == 0 ? a.getSort() - b.getSort() : b.getSort() - a.getSort();
            }
        });
        Collections.reverse(playlist);
        // Reordering moves the current issue, so playIndex is looked up again; it becomes -1 if
        // the issue is no longer in the list.
        if (currentIssue != null) {
            playIndex = playlist.indexOf(currentIssue);
        }
        Logger.e("mPlayingPosition: " + playIndex);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1, NotificationAdapter.getInstance(this));
        }

        audioFocusHelper = new AudioFocusHelper(this);
        mediaSessionHelper = new MediaSessionHelper(this);
        mediaPlayer.setOnCompletionListener(this);
        // Sleep-timer progress from ProgressManager is passed to listeners as onSleepTimerChanged;
        // onDestroy and shutdown unregister it.
        ProgressManager.getInstance().register(AudioService.this, handler, new ProgressCallback<Long>() {
            @Override
            public void onProgress(Long resource) {
                if (listeners != null) {
                    for (AudioPlayListener listener : listeners) {
                        listener.onSleepTimerChanged(resource.longValue());
                    }
                }
            }
        });

        // Both observables are created once here and re-created in startPlayback if null;
        // subscriptions exist only while playing.
        progressObservable = Navigator.createTickObservable();
        positionObservable = PlayRecordService.getPositionObservable();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Media-button intents are handed to the session first, with a null session passed if the
        // helper is missing; the custom actions below are then matched by name.
        MediaButtonReceiver.handleIntent(mediaSessionHelper == null ? null : mediaSessionHelper.getSession(), intent);
        if (null != intent && null != intent.getAction()) {
            switch (intent.getAction()) {
                case MediaActions.ACTION_PLAY_PAUSE:
                    togglePlayPause();
                    break;
                case MediaActions.ACTION_NEXT:
                    playNext();
                    break;
                case MediaActions.ACTION_PREVIOUS:
                    playPrevious();
                    break;
            }
        }
        // Not sticky: if the process is killed, the service is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    public IssueInfo getCurrentIssue() {
        return currentIssue;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // On natural completion, a record with position -1 is removed, uploaded, cached and saved,
        // and then playNext advances according to the play mode and the sleep-clock setting.
        AudioPositionRecordModel model = new AudioPositionRecordModel();
        model.issueId = currentIssue.getIssueId();
        model.resourceId = currentIssue.getResourceId();
        model.position = -1L;
        PlayRecordStore.getInstance().removeRecord(model);
        PlayRecordStore.getInstance().uploadRecord(model);
        PlayRecordStore.getInstance().cacheRecord(model);
        PlayRecordStore.getInstance().saveRecord(model);
        playNext();
    }

    public class LocalBinder extends Binder {
        public AudioService getService() {
            return AudioService.this;
        }
    }

    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            Logger.e("Buffering percent: " + percent);
            if (listeners != null) {
                for (AudioPlayListener listener : listeners) {
                    listener.onBufferUpdate(percent);
                }
            }
        }
    };

    /**
     * Each post starts its own self-rescheduling chain that ends only on removeCallbacks, so
     * startPlayback posts it only from the preparing or paused states, where no chain is running.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (isPlaying() && listeners != null && mediaPlayer != null) {
                for (AudioPlayListener listener : listeners) {
                    listener.onProgressUpdate(mediaPlayer.getCurrentPosition());
                }
            }
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // A prepare that completes after stopPlayback has returned the player to idle is
            // ignored, so a cancelled load does not start playing.
            if (isPreparing()) {
                startPlayback();
            }
        }
    };

    /**
     * Preparing is cancelled rather than paused, and idle restarts the track at playIndex.
     */
    public void togglePlayPause() {
        if (isPreparing()) {
            stopPlayback();
        } else if (isPlaying()) {
            pausePlayback();
        } else if (isPaused()) {
            startPlayback();
        } else {
            playAt(getPlayIndex());
        }
    }

    public void playNext(int... playAction) {
        if (!playlist.isEmpty()) {
            lastAction = 3;
            // Precedence groups this as (forced by argument 1) || (audioclock preference is not
            // 6). So with no argument, or any argument other than 1, an audioclock value of 6
            // pauses and resets the timer position instead of advancing. onCompletion calls it
            // with no argument.
            if (playAction != null && playAction.length > 0 && playAction[0] == 1
                    || PrefsUtils.getInt("audioclock", 0) != 6) {
                PlayMode playMode = PlayMode.fromValue(PrefsUtils.getInt("audioplaystrategy", 0));
                switch (playMode) {
                    case SHUFFLE:
                        // Shuffle may pick the current index again.
                        playIndex = new Random().nextInt(playlist.size());
                        playAt(playIndex);
                        break;
                    case SINGLE:
                        playAt(playIndex);
                        break;
                    default:
                        // Sequential mode relies on playAt wrapping from past the end back to 0.
                        playAt(playIndex + 1);
                        break;
                }
            } else {
                pausePlayback();
                ProgressManager.getInstance().setPosition(0L);
            }
        }
    }

    public void playPrevious() {
        if (!playlist.isEmpty()) {
            lastAction = 2;
            PlayMode playMode = PlayMode.fromValue(PrefsUtils.getInt("audioplaystrategy", 0));
            switch (playMode) {
                case SHUFFLE:
                    playIndex = new Random().nextInt(playlist.size());
                    playAt(playIndex);
                    break;
                case SINGLE:
                    playAt(playIndex);
                    break;
                default:
                    playAt(playIndex - 1);
                    break;
            }
        }
    }

    public void playAt(int position) { // 1:new,2:pre,3:next,4:pause
        // A pending previous or next code is kept through to startPlayback; any other direct call
        // is recorded as a new play.
        if (lastAction != 3 && lastAction != 2) {
            lastAction = 1;
        }
        // Pausing first tracks the listening time of the outgoing track, before prepareIssue
        // resets the player.
        pausePlayback();
        if (!playlist.isEmpty()) {
            // wrap around playlist
            if (position < 0) {
                position = playlist.size() - 1;
            } else if (position >= playlist.size()) {
                position = 0;
            }
            playIndex = position;
            IssueInfo info = playlist.get(playIndex);
            // A failed load leaves the player idle with playIndex set, so a later toggle retries
            // the same entry.
            try {
                prepareIssue(info);
            } catch (IOException | IllegalStateException | NullPointerException e) {
                playerState = STATE_IDLE;
                Toast.makeText(this, "\u64ad\u653e\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    public int indexOfIssue(IssueInfo issueInfo) {
        // Returns 0 both for an empty list and for an issue not in the list, so those cases look
        // the same as the first entry.
        return playlist.isEmpty() ? 0 : playlist.indexOf(issueInfo) == -1 ? 0 : playlist.indexOf(issueInfo);
    }

    public IssueInfo getIssue(int position) {
        // Returns null only for an empty list; a position outside 0..size-1 throws from List.get.
        return playlist.isEmpty() ? null : playlist.get(position);
    }

    public void prepareIssue(IssueInfo issueInfo) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException, NullPointerException {
        // currentIssue is set before anything can throw, so after a failed load it still names the
        // issue that failed.
        currentIssue = issueInfo;
        if (mediaPlayer == null) {
            throw new NullPointerException("mPlayer can't null!");
        }
        // setDataSource is only allowed on an idle MediaPlayer, which reset provides whatever the
        // previous state was.
        mediaPlayer.reset();
        File audio = null;
        // The downloaded copy is used only when the issue is marked downloaded and finished and
        // the file exists; otherwise the issue's file string is used as the source.
        if (issueInfo.getIsDownload() == 1 && issueInfo.isDownloadFinish()) {
            audio = AppConfig2.getDownloadFile(issueInfo);
        }
        if (audio != null && audio.exists()) {
            mediaPlayer.setDataSource(audio.getAbsolutePath());
        } else {
            mediaPlayer.setDataSource(issueInfo.getFile()); // setup song from file or location
            Logger.e("audio_url: " + issueInfo.getFile());
        }

        mediaPlayer.prepareAsync(); // prepare async to not block main thread
        // The state must be PREPARING when onPrepared fires, or startPlayback is skipped.
        playerState = STATE_PREPARING;
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
        // any listeners are notified
        if (listeners != null) {
            for (AudioPlayListener listener : listeners) {
                listener.onTrackChanged(issueInfo);
            }
        }
        mediaSessionHelper.setIssue(currentIssue);
        mediaSessionHelper.updatePlaybackState();
    }

    void startPlayback() {
        // Nothing starts unless audio focus is granted; from playing or idle the call does
        // nothing.
        if ((isPreparing() || isPaused()) && audioFocusHelper.requestAudioFocus()) {
            if (mediaPlayer == null) {
                Toast.makeText(this, "\u64ad\u653e\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
                return;
            }
            EventBus.getDefault().post(new PlayStateEvent(PlayStateEvent.Action.start, currentIssue));
            mediaPlayer.start();
            playerState = STATE_PLAYING;
            handler.post(progressTicker);
            mediaSessionHelper.updatePlaybackState();
            // The noisy receiver is registered only here and unregistered when leaving PLAYING
            // (pausePlayback, or onDestroy while playing), so there is one registration while
            // playing.
            registerReceiver(noisyReceiver, noisyFilter);
            // The position is sent in whole seconds: 65400 ms becomes 65.
            EventTracker.track(currentIssue, lastAction, (int) getPlaybackPosition() / 1000, 20027, 0);
            lastAction = 1;
            if (listeners != null) {
                for (AudioPlayListener listener : listeners) {
                    listener.onPlayResumed();
                }
            }
            // Earlier subscriptions are cancelled before new ones are made, so at most one of each
            // runs.
            if (progressSubscription != null && !progressSubscription.isUnsubscribed()) {
                progressSubscription.unsubscribe();
            }
            if (progressObservable == null) {
                progressObservable = Navigator.createTickObservable();
            }
            if (progressObservable != null) {
                progressSubscription = progressObservable.subscribe(Navigator.TICK_ACTION);
            }

            if (positionSubscription != null && !positionSubscription.isUnsubscribed()) {
                positionSubscription.unsubscribe();
            }
            if (positionObservable == null) {
                positionObservable = PlayRecordService.getPositionObservable();
            }
            // The position action is bound to the current issue's ids, so each track needs a new
            // subscription.
            positionSubscription = positionObservable.subscribe(
                    PlayRecordService.createPositionAction(currentIssue.getResourceId(),
                            currentIssue.getResourceType(), currentIssue.getIssueId()));
            // Marks the start of this listening stretch; pausePlayback and onDestroy measure
            // duration from it.
            playStartTime = System.currentTimeMillis();
        }
    }

    public long getPlaybackPosition() {
        // Precedence makes this (mediaPlayer != null && isPlaying()) || isPaused(); in preparing
        // or idle it returns 0.
        return mediaPlayer != null && isPlaying() || isPaused() ? mediaPlayer.getCurrentPosition() : 0L;
    }

    public void pausePlayback() {
        if (isPlaying()) {
            EventBus.getDefault().post(new PlayStateEvent(PlayStateEvent.Action.pause));
            // Listening time in whole seconds since the last start, raised to at least 1: a 400 ms
            // stretch gives 1, and 2500 ms gives 2.
            AppConfig2.playDuration = (int) ((System.currentTimeMillis() - playStartTime) / 1000L);
            if (AppConfig2.playDuration < 1) {
                AppConfig2.playDuration = 1;
            }
            EventTracker.track(currentIssue, 4, (int) getPlaybackPosition() / 1000, 20027, AppConfig2.playDuration);
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
            playerState = STATE_PAUSED;
            handler.removeCallbacks(progressTicker);
            mediaSessionHelper.updatePlaybackState();
            unregisterReceiver(noisyReceiver);
            if (listeners != null) {
                for (AudioPlayListener listener : listeners) {
                    listener.onPlayPaused();
                }
            }
            if (progressSubscription != null && !progressSubscription.isUnsubscribed()) {
                progressSubscription.unsubscribe();
            }
            if (positionSubscription != null && !positionSubscription.isUnsubscribed()) {
                positionSubscription.unsubscribe();
            }
        }
    }

    public void stopPlayback() {
        if (!isIdle()) {
            pausePlayback();
            // Pausing first tracks listening time and releases the receiver, ticker and
            // subscriptions; the reset then leaves the player ready for a new data source.
            mediaPlayer.reset();
            playerState = STATE_IDLE;
        }
    }

    public void seekTo(int milliseconds) {
        // Seeking is allowed only once prepared, and listeners get the target position at once
        // instead of waiting for the next tick.
        if (isPlaying() || isPaused()) {
            mediaPlayer.seekTo(milliseconds);
            mediaSessionHelper.updatePlaybackState();
            if (listeners != null) {
                for (AudioPlayListener listener : listeners) {
                    listener.onProgressUpdate(milliseconds);
                }
            }
        }
    }

    public boolean isPlaying() {
        return playerState == STATE_PLAYING;
    }

    public boolean isPaused() {
        return playerState == STATE_PAUSED;
    }

    public boolean isPreparing() {
        return playerState == STATE_PREPARING;
    }

    public boolean isIdle() {
        return playerState == STATE_IDLE;
    }

    public int getPlayIndex() {
        return playIndex;
    }

    @Override
    public void onDestroy() {
        // While playing, the final stretch is tracked and the noisy receiver unregistered; when
        // paused, pausePlayback has already done both.
        if (isPlaying()) {
            AppConfig2.playDuration = (int) ((System.currentTimeMillis() - playStartTime) / 1000L);
            if (AppConfig2.playDuration < 1) {
                AppConfig2.playDuration = 1;
            }
            EventTracker.track(currentIssue, 4, (int) getPlaybackPosition() / 1000, 20027, AppConfig2.playDuration);
        }
        if (isPlaying()) {
            unregisterReceiver(noisyReceiver);
        }
        handler.removeCallbacks(progressTicker);
        ProgressManager.getInstance().unregister();
        mediaPlayer.reset();
        mediaPlayer.release();
        // After this, prepareIssue finds a null player and throws, and playAt turns that into a
        // failure toast.
        mediaPlayer = null;
        audioFocusHelper.abandonAudioFocus();
        mediaSessionHelper.release();
        if (progressSubscription != null && !progressSubscription.isUnsubscribed()) {
            progressSubscription.unsubscribe();
        }
        if (positionSubscription != null && !positionSubscription.isUnsubscribed()) {
            positionSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    public void shutdown() {
        // Listeners are cleared first so stopping sends no pause callbacks; the sleep-clock
        // preference is reset to 0 before the service asks to stop itself.
        clearListeners();
        stopPlayback();
        PrefsUtils.putInt("audioclock", 0);
        ProgressManager.getInstance().unregister();
        stopSelf();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, and every binder returns this same service instance.
        return new LocalBinder();
    }

    /**
     * onStartCommand matches the first three strings.
     */
    public interface MediaActions {
        String ACTION_PLAY_PAUSE = "com.bookan.audio.ACTION_MEDIA_PLAY_PAUSE";
        String ACTION_NEXT = "com.bookan.audio.ACTION_MEDIA_NEXT";
        String ACTION_PREVIOUS = "com.bookan.audio.ACTION_MEDIA_PREVIOUS";
        String ACTION_VOLUME_CHANGED = "android.media.VOLUME_CHANGED_ACTION";
    }
}
