package com.raldavan.service.voice;

/**
 * The VoiceService the screens talk to, set when a voice screen binds it.
 */
public class VoiceServiceManager {
    private static VoiceService service;

    public static VoiceService getService() {
        return service;
    }

    public static void setService(VoiceService voiceService) {
        service = voiceService;
    }
}
