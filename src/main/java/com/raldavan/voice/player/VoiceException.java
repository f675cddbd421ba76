package com.raldavan.voice.player;

/**
 * Thrown when the player is asked for something it does not hold (no current item, no page info).
 */
public class VoiceException extends Exception {
    public VoiceException(String message) {
        super(message);
    }
}
