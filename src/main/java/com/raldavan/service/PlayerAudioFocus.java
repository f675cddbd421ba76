/*
 * Ties a PlayerControls to the system audio focus for music playback. request asks for lasting
 * focus; the focus listener pauses the player on any loss and, after a transient loss, remembers
 * whether to resume. A later gain resumes only when the player is still paused.
 */
package com.raldavan.service;

import android.content.Context;
import android.media.AudioManager;

/**
 * Audio focus of a player service: another app taking the focus pauses playback; getting it back
 * after a short loss resumes it.
 */
public class PlayerAudioFocus implements AudioManager.OnAudioFocusChangeListener {
    private final PlayerControls player;
    private final AudioManager audioManager;
    /**
     * Whether the player was playing when a transient loss paused it.
     */
    private boolean resumeOnGain;

    protected PlayerAudioFocus(Context context, PlayerControls player) {
        this.player = player;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    protected boolean request() {
        // True only when focus is granted at once.
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    protected void abandon() {
        audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                // A lasting loss clears the flag, so a later gain does not resume.
                resumeOnGain = false;
                player.pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            // Ducking is handled like a transient loss: the player pauses instead of playing more
            // quietly.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                resumeOnGain = player.isPlaying();
                player.pause();
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                // If the user stopped or restarted playback meanwhile, isPaused is false and
                // nothing is resumed.
                if (resumeOnGain && player.isPaused()) {
                    player.resume();
                }
                resumeOnGain = false;
                break;
            default:
                break;
        }
    }
}
