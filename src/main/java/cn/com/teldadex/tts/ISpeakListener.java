package cn.com.teldadex.tts;

/** Told, by a text's key, when its reading starts, ends or fails. */
interface ISpeakListener {
    void onSpeakEnd(String rawText);

    void onSpeakError(String rawText);

    void onSpeakStart(String rawText);
}
