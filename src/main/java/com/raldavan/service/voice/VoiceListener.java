package com.raldavan.service.voice;

import com.raldavan.model.BookanVoiceModel;

/**
 * What VoiceService tells the screens that listen to it.
 */
public interface VoiceListener {

    /** The player started loading this item. */
    void onModelChanged(BookanVoiceModel model);

    void onPlay();

    void onPaused();

    /** Playback position in milliseconds. */
    void onProgress(int position);

    /** Buffered share of the item, 0-100. */
    void onBufferingUpdate(int percent);

    /** The item played to its end; the screen decides what comes next. */
    void onCompletion();

    /** Sleep timer: milliseconds left, 0 off, -1 after the current item, -2 today's items, -3 this week's. */
    void onTimerChanged(long value);

    /** Playback stopped for good (not sent yet). */
    void onStopped();
}
