package com.raldavan.service.audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Audio focus for AudioService: another app taking the focus pauses playback; getting it back
 * after a short loss resumes it.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private final AudioService service;
    private final AudioManager audioManager;
    private boolean resumeOnGain;

    public AudioFocusHelper(AudioService service) {
        this.service = service;
        this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean requestAudioFocus() {
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandonAudioFocus() {
        audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                resumeOnGain = false;
                service.pausePlayback();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                resumeOnGain = service.isPlaying();
                service.pausePlayback();
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                if (resumeOnGain && service.isPaused()) {
                    service.startPlayback();
                }
                resumeOnGain = false;
                break;
            default:
                break;
        }
    }
}
