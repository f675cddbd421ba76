/*
 * Keeps one MediaPlayer for the current entry of a play list and reports every change to the
 * registered listeners. play(index) releases any old player and announces the new unit. It then
 * prepares the local file when isDownloaded says so, or the served address otherwise, and starts
 * once prepared; on completion it moves on to the next index until the list ends. A prepared flag
 * guards every call into MediaPlayer, and two main-thread runnables send progress every 500 ms and
 * pause when the sleep timer fires.
 */
package com.raldavan.voice.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.raldavan.model.voice.AudioInfo;
import com.raldavan.model.voice.BookanVoicePageInfoModel;
import com.raldavan.voice.download.AudioDownloadManager;
import com.raldavan.voice.util.AudioUrlHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app-wide player of voice album units: one MediaPlayer over the play list, a downloaded
 * file before the network address, the next unit after one ends, a speed and a sleep timer.
 * Listeners are told on the main thread.
 */
public class VoicePlayer {
    public static final int ERROR_PLAY = 3000;
    private static final long PROGRESS_MS = 500;
    /**
     * Created on the first getInstance call and then kept.
     */
    private static VoicePlayer instance;

    private final List<AudioInfo> playList = new ArrayList<>();
    private final List<VoicePlayerListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private BookanVoicePageInfoModel pageInfo;
    /**
     * -1 means there is no current unit; any other value must be a valid index into playList,
     * which setPlayList keeps true by finding the unit again.
     */
    private int currentIndex = -1;
    /**
     * Set only between onPrepared and release or stop; calls into MediaPlayer such as
     * getCurrentPosition are made only while it is true.
     */
    private boolean prepared;
    private float speed = 1f;

    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            // The ticker posts itself again only while playing, so a pause or completion ends the
            // loop; start() posts it again.
            if (isPlaying()) {
                for (VoicePlayerListener listener : listeners()) {
                    listener.onProgressChanged(getCurrentPosition());
                }
                handler.postDelayed(this, PROGRESS_MS);
            }
        }
    };

    private final Runnable sleepAction = new Runnable() {
        @Override
        public void run() {
            pause();
        }
    };

    public static synchronized VoicePlayer getInstance() {
        if (instance == null) {
            instance = new VoicePlayer();
        }
        return instance;
    }

    public void addListener(VoicePlayerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(VoicePlayerListener listener) {
        listeners.remove(listener);
    }

    /** Replaces the play list (and its paging); the current unit keeps playing until play(). */
    public VoicePlayer setPlayList(List<AudioInfo> list, BookanVoicePageInfoModel pageInfo) {
        // The current unit is found again in the new list by equals; for example, a unit at index
        // 3 that sits at index 0 of the new list gives 0. If it is absent the index becomes -1,
        // while the old MediaPlayer keeps going.
        AudioInfo current = currentIndex >= 0 && currentIndex < playList.size() ? playList.get(currentIndex) : null;
        playList.clear();
        playList.addAll(list);
        this.pageInfo = pageInfo;
        currentIndex = current == null ? -1 : playList.indexOf(current);
        for (VoicePlayerListener listener : listeners()) {
            listener.onPlayerUpdate();
        }
        return this;
    }

    public List<AudioInfo> getPlayList() {
        return playList;
    }

    public BookanVoicePageInfoModel getPageInfo() throws VoiceException {
        if (pageInfo == null) {
            throw new VoiceException("no page info");
        }
        return pageInfo;
    }

    public AudioInfo getCurrentAudio() throws VoiceException {
        if (currentIndex < 0 || currentIndex >= playList.size()) {
            throw new VoiceException("nothing to play");
        }
        return playList.get(currentIndex);
    }

    /** Plays the unit at this index of the play list, from its start. */
    public void play(int index) {
        if (index < 0 || index >= playList.size()) {
            return;
        }
        // release comes first, so the old player and its ticker stop before the listeners hear
        // about the new unit.
        release();
        currentIndex = index;
        final AudioInfo audio = playList.get(index);
        for (VoicePlayerListener listener : listeners()) {
            listener.onAudioChanged(audio);
            listener.onPlayIndexChanged(index);
            listener.onBufferStart();
        }
        // A new MediaPlayer for each unit; prepared stays false until onPrepared, so isPlaying and
        // getCurrentPosition report idle while it buffers.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                for (VoicePlayerListener listener : listeners()) {
                    listener.onBufferEnd();
                }
                // Speed is applied after prepared is set, because applySpeed does nothing on an
                // unprepared player.
                applySpeed();
                start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progressTicker);
                for (VoicePlayerListener listener : listeners()) {
                    listener.onPlayComplete();
                }
                // At the last unit only an update is sent and the finished player is kept, so
                // togglePlay takes its prepared branch and start() plays the unit again from the
                // beginning.
                if (currentIndex + 1 < playList.size()) {
                    play(currentIndex + 1);
                } else {
                    notifyUpdate();
                }
            }
        });
        try {
            mediaPlayer.setDataSource(AudioDownloadManager.getInstance().isDownloaded(audio)
                    ? AudioDownloadManager.getFile(audio).getAbsolutePath() : AudioUrlHelper.getUrl(audio));
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            release();
            for (VoicePlayerListener listener : listeners()) {
                listener.onPlayError(ERROR_PLAY, "播放失败，请稍后重试");
            }
        }
        notifyUpdate();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressTicker);
            for (VoicePlayerListener listener : listeners()) {
                listener.onPlayPause();
            }
            notifyUpdate();
        }
    }

    /** Pauses a playing unit, resumes a paused one, or starts the current one. */
    public void togglePlay() {
        if (isPlaying()) {
            pause();
        } else if (mediaPlayer != null && prepared) {
            start();
        } else {
            // With no current unit this starts from the first one; an empty list makes play return
            // at once.
            play(Math.max(currentIndex, 0));
        }
    }

    public long getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    /** Pauses after this many seconds; 0 cancels the timer. */
    public void setSleepTimer(int seconds) {
        handler.removeCallbacks(sleepAction);
        if (seconds > 0) {
            // Seconds are turned into milliseconds as a long, so 1800 becomes 1 800 000 ms; a new
            // call replaces the previous timer.
            handler.postDelayed(sleepAction, seconds * 1000L);
        }
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        applySpeed();
    }

    public void stopPlayback() {
        // After stop the MediaPlayer must be prepared again, so prepared is cleared and togglePlay
        // will build a new player through play().
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            prepared = false;
            handler.removeCallbacks(progressTicker);
            notifyUpdate();
        }
    }

    /** Stops and forgets what was playing, e.g. when the account changes. */
    public void reset() {
        release();
        // Unlike release, this also cancels a pending sleep timer and forgets the list and paging;
        // the listeners stay registered.
        handler.removeCallbacks(sleepAction);
        playList.clear();
        pageInfo = null;
        currentIndex = -1;
    }

    private void start() {
        mediaPlayer.start();
        handler.removeCallbacks(progressTicker);
        handler.post(progressTicker);
        for (VoicePlayerListener listener : listeners()) {
            listener.onPlayStart();
        }
        notifyUpdate();
    }

    private void applySpeed() {
        // Setting a speed needs API 23 (M); on older devices the chosen speed is stored but never
        // applied.
        if (mediaPlayer != null && prepared && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            } catch (IllegalStateException | IllegalArgumentException e) {
                // The device's player keeps its own speed.
            }
        }
    }

    private void release() {
        handler.removeCallbacks(progressTicker);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    private void notifyUpdate() {
        for (VoicePlayerListener listener : listeners()) {
            listener.onPlayerUpdate();
        }
    }

    private List<VoicePlayerListener> listeners() {
        // The loops walk this copy, so a listener may add or remove listeners inside a callback
        // without a ConcurrentModificationException.
        return new ArrayList<>(listeners);
    }
}
