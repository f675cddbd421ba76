/*
 * Gives VoiceService audio focus through PlayerAudioFocus, wrapping it in VoiceServiceControls so
 * losing focus pauses playback.
 */
package com.raldavan.service.voice;

import com.raldavan.service.PlayerAudioFocus;

/** Audio focus for VoiceService (see PlayerAudioFocus). */
public class AudioFocusManager extends PlayerAudioFocus {

    public AudioFocusManager(VoiceService service) {
        super(service, new VoiceServiceControls(service));
    }

    public boolean requestFocus() {
        return request();
    }

    public void abandonFocus() {
        abandon();
    }
}
