package com.raldavan.voice.player;

import com.raldavan.model.voice.AudioInfo;

/**
 * What VoicePlayer tells the screens that listen to it (on the main thread).
 */
public interface VoicePlayerListener {
    void onAudioChanged(AudioInfo audioInfo);

    /** Playback position in milliseconds, about twice a second while playing. */
    void onProgressChanged(long playPosition);

    void onPlayStart();

    void onPlayPause();

    /** Anything shown about the player may have changed. */
    void onPlayerUpdate();

    void onPlayComplete();

    void onPlayModeChanged(int playMode);

    /** errorCode 3000: the item could not be played; msg says why. Returns whether it was handled. */
    boolean onPlayError(int errorCode, String msg);

    void onPlayIndexChanged(int index);

    void onBufferStart();

    void onBufferEnd();
}
