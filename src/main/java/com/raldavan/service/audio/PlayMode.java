package com.raldavan.service.audio;

/**
 * Order of playback, as stored under "audioplaystrategy" / "voice_mode": 0 list, 1 shuffle, 2 single.
 */
public enum PlayMode {
    LIST, SHUFFLE, SINGLE;

    public static PlayMode fromValue(int value) {
        return value == 1 ? SHUFFLE : value == 2 ? SINGLE : LIST;
    }
}
