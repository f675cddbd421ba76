package com.raldavan.service.audio;

import com.raldavan.model.IssueInfo;

/**
 * What AudioService tells the screens that listen to it.
 */
public interface AudioPlayListener {

    /** The player started loading this issue. */
    void onTrackChanged(IssueInfo info);

    void onPlayResumed();

    void onPlayPaused();

    void onPlayStopped();

    /** Playback position in milliseconds. */
    void onProgressUpdate(int position);

    /** Buffered share of the issue, 0-100. */
    void onBufferUpdate(int progress);

    /** Sleep timer: milliseconds left, 0 when off or run out, -1 for "after the current issue". */
    void onSleepTimerChanged(long value);
}
