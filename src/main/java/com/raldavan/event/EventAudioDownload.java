package com.raldavan.event;

import com.lzy.okgo.model.Progress;

/**
 * Progress of a voice album unit's download.
 */
public class EventAudioDownload {
    public final Progress progress;

    public EventAudioDownload(Progress progress) {
        this.progress = progress;
    }
}
