package com.raldavan.service;

/** What the audio focus and the media session of a player service (AudioService, VoiceService) act on. */
public interface PlayerControls {
    boolean isPlaying();

    boolean isPaused();

    boolean isPreparing();

    long position();

    void togglePlayPause();

    void pause();

    /** Plays on from where it was paused. */
    void resume();

    void next();

    void previous();

    void seekTo(int milliseconds);
}
