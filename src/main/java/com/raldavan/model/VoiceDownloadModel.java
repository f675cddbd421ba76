/*
 * Pairs a voice item with its download Progress record so a list can show both; both fields start
 * null and are filled only through the setters.
 */
package com.raldavan.model;

import com.lzy.okgo.model.Progress;

// A downloaded (or downloading) voice item with its download row.
public class VoiceDownloadModel {
    private BookanVoiceModel voiceModel;
    private Progress progress;

    public BookanVoiceModel getVoiceModel() {
        return voiceModel;
    }

    public void setVoiceModel(BookanVoiceModel voiceModel) {
        this.voiceModel = voiceModel;
    }

    public Progress getProgress() {
        return progress;
    }

    public void setProgress(Progress progress) {
        this.progress = progress;
    }
}
