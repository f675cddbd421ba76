package cn.com.teldadex.tts;

/**
 * Reads texts aloud with an online voice: each added text is synthesized piece by piece and the
 * pieces are played in turn.
 */
interface ISpeaker {
    /** Queues a text; returns its key, which the listener's calls name. */
    String addText(String text);

    void clearCache();

    /** Drops every queued text and stops the piece playing. */
    void clearQueue();

    void config(String instanceId, TTSConfig ttsConfig);

    boolean isPlaying();

    boolean isRunning();

    void pause();

    void resume();

    void start(ISpeakListener speakListener);

    void stop();
}
