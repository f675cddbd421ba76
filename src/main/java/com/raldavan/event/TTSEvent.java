package com.raldavan.event;

/** Events of reading aloud (EventBus). */
public final class TTSEvent {
    private TTSEvent() {
    }

    /** The sentence being read changed (sticky): the lock screen shows the new text. */
    public static class TextChangedEvent {
    }

    /** Reading aloud may go on (sticky). */
    public static class ResumeTtsEvent {
    }

    /** Reading aloud is to pause (sticky). */
    public static class PauseTtsEvent {
    }
}
