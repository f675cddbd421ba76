package com.raldavan.voice.player;

import android.media.MediaPlayer;

/** The app-wide player of voice items. */
public class VoicePlayer {
    private static VoicePlayer instance;
    private MediaPlayer mediaPlayer;

    public static synchronized VoicePlayer getInstance() {
        if (instance == null) {
            instance = new VoicePlayer();
        }
        return instance;
    }

    public void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /** Stops and forgets what was playing, e.g. when the account changes. */
    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
