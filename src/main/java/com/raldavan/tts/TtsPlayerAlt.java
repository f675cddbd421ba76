package com.raldavan.tts;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import com.raldavan.activity.EpubReaderActivity;

/** Reading aloud with the engine's online voices (voice source 2): network synthesis. */
public class TtsPlayerAlt extends LocalTtsEngine {

    public TtsPlayerAlt(EpubReaderActivity activity) {
        super(activity);
    }

    @Override
    protected Bundle utteranceParams() {
        Bundle params = super.utteranceParams();
        params.putString(TextToSpeech.Engine.KEY_FEATURE_NETWORK_SYNTHESIS, "true");
        return params;
    }

    @Override
    public int getVoiceFrom() {
        return 2;
    }
}
