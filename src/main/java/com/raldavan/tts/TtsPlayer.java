package com.raldavan.tts;

import com.raldavan.activity.EpubReaderActivity;

/**
 * Reads the EPUB reader's text aloud, one paragraph at a time; at the end of a paragraph it asks
 * the reader for the next one and turns the page when the text goes past it.
 */
public interface TtsPlayer {
    /** Prepares the engine (on a worker thread); true when it can speak. */
    Boolean prepare();

    void speak(String text);

    void pause();

    void resume();

    void stop();

    void destory();

    boolean isPaused();

    /** The next speak starts afresh (the page was turned by hand). */
    void setRestart(boolean restart);

    void setVoiceType(int voiceType);

    void setVoiceSpeed(int voiceSpeed);

    void setChapterTitle(String title);

    /** 1 the device's engine, 2 an online voice. */
    int getVoiceFrom();

    int getVoiceType();

    int getVoiceSpeed();

    String getTitle();

    String getText();

    EpubReaderActivity getController();
}
