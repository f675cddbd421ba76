/*
 * Gives AudioService audio focus through PlayerAudioFocus, wrapping it in AudioServiceControls so
 * losing focus pauses and regaining it can resume playback.
 */
package com.raldavan.service.audio;

import com.raldavan.service.PlayerAudioFocus;

/** Audio focus for AudioService (see PlayerAudioFocus). */
public class AudioFocusHelper extends PlayerAudioFocus {

    public AudioFocusHelper(AudioService service) {
        super(service, new AudioServiceControls(service));
    }

    public boolean requestAudioFocus() {
        return request();
    }

    public void abandonAudioFocus() {
        abandon();
    }
}
