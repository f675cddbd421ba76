package com.raldavan.service;

import com.raldavan.service.audio.AudioService;

/**
 * The AudioService the screens talk to, set when AudioActivity binds it.
 */
public class AudioServiceManager {
    private static AudioService service;

    public static AudioService getService() {
        return service;
    }

    public static void setService(AudioService audioService) {
        service = audioService;
    }
}
