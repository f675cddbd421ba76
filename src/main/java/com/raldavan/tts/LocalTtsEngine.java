/*
 * Speaks the EPUB reader's paragraphs with Android's TextToSpeech and moves on to the next
 * paragraph by itself. The constructor starts the engine asynchronously. Its init callback sets
 * ready and releases initLatch, which prepare waits on. speak stores the text and hands it to say,
 * which flushes the engine and speaks it. The engine's done callback is posted to the main thread,
 * where onParagraphDone advances the reader's paragraph index, turns the page if needed and calls
 * speak again. The paused and restart flags stop that chain, and subclasses can swap the engine by
 * overriding say, silence and shutdown.
 */
package com.raldavan.tts;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import com.raldavan.activity.EpubReaderActivity;
import com.raldavan.event.TTSEvent;
import com.raldavan.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Reading aloud with the device's text-to-speech engine (voice source 1). */
public class LocalTtsEngine implements TtsPlayer {
    /**
     * Every paragraph uses the same utterance id; the listener below ignores the id it gets.
     */
    private static final String UTTERANCE = "paragraph";

    protected final EpubReaderActivity activity;
    /**
     * Engine callbacks arrive on a background thread. They are posted through this handler so that
     * onParagraphDone and the paused flag are changed only on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CountDownLatch initLatch = new CountDownLatch(1);
    private TextToSpeech textToSpeech;
    /**
     * Written by the init callback and read by prepare's thread, hence volatile. It stays false
     * until init succeeds, and speak, pause and stop skip the engine while it is false.
     */
    protected volatile boolean ready;
    private boolean paused;
    private boolean restart;
    private String title = "";
    private String text = "";
    private int voiceType;
    private int voiceSpeed;

    public LocalTtsEngine(EpubReaderActivity activity) {
        this(activity, true);
    }

    /** Without the device's engine, a subclass speaks through its own ({@link #say}, {@link #silence}). */
    protected LocalTtsEngine(EpubReaderActivity activity, boolean deviceEngine) {
        this.activity = activity;
        voiceType = PrefsUtils.getInt("voicetype", 0);
        // These defaults apply when nothing is saved. A speed of 35 maps to a speech rate of
        // exactly 1.0 in say.
        voiceSpeed = PrefsUtils.getInt("voicespeed", 35);
        if (!deviceEngine) {
            return;
        }
        textToSpeech = new TextToSpeech(activity.getApplicationContext(), status -> {
            ready = status == TextToSpeech.SUCCESS;
            if (ready) {
                textToSpeech.setLanguage(Locale.CHINESE);
                textToSpeech.setOnUtteranceProgressListener(new ParagraphListener());
            }
            // The latch is counted down whether init succeeded or failed, so prepare never waits
            // longer than its timeout.
            initLatch.countDown();
        });
    }

    @Override
    public Boolean prepare() {
        try {
            // Waits at most 5 seconds. On timeout or interrupt the result is whatever ready holds,
            // so an engine that is slow to start reports false.
            initLatch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return ready;
    }

    /** Engine parameters of an utterance; the online source adds its own. */
    protected Bundle utteranceParams() {
        return new Bundle();
    }

    @Override
    public void speak(String text) {
        this.text = text == null ? "" : text;
        restart = false;
        paused = false;
        // The event is posted sticky and before the ready check, so screens see the new text even
        // when nothing gets spoken.
        EventBus.getDefault().postSticky(new TTSEvent.TextChangedEvent());
        if (!ready) {
            return;
        }
        // A null or empty paragraph silences the engine and leaves it paused. A later resume
        // therefore speaks the empty text again and stops once more.
        if (TextUtils.isEmpty(text)) {
            // the end of the book
            silence();
            paused = true;
            return;
        }
        say(text);
        activity.refreshHighlight();
    }

    /** Speaks one paragraph, in place of any other. */
    protected void say(String text) {
        // Even voice types get pitch 0.8 and odd ones get 1.2. Speed is floored at 10 and scaled
        // by 35: speed 70 gives rate 2.0, and speed 5 becomes 10/35, about 0.29.
        textToSpeech.setPitch(voiceType % 2 == 0 ? 0.8f : 1.2f);
        textToSpeech.setSpeechRate(Math.max(10, voiceSpeed) / 35f);
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, utteranceParams(), UTTERANCE);
    }

    protected void silence() {
        textToSpeech.stop();
    }

    /** Frees the engine. */
    protected void shutdown() {
        textToSpeech.shutdown();
    }

    @Override
    public void pause() {
        // The flag is set even when the engine is not ready, so a later resume still speaks the
        // stored text.
        paused = true;
        if (ready) {
            silence();
        }
    }

    /** Starts the paragraph again from its beginning (the engine cannot resume within one). */
    @Override
    public void resume() {
        if (paused) {
            speak(text);
        }
    }

    @Override
    public void stop() {
        // Does the same as pause, so resume after stop also restarts the stored paragraph.
        paused = true;
        if (ready) {
            silence();
        }
    }

    @Override
    public void destory() {
        // Silences first, then frees the engine. shutdown runs even when ready is false.
        stop();
        shutdown();
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void setRestart(boolean restart) {
        // While this is set, onParagraphDone ignores the end of an utterance. The next call to
        // speak clears it.
        this.restart = restart;
    }

    @Override
    public void setVoiceType(int voiceType) {
        this.voiceType = voiceType;
        // Saved for the next session and applied at the next say; the paragraph already being
        // spoken keeps its voice.
        PrefsUtils.putInt("voicetype", voiceType);
    }

    @Override
    public void setVoiceSpeed(int voiceSpeed) {
        this.voiceSpeed = voiceSpeed;
        PrefsUtils.putInt("voicespeed", voiceSpeed);
    }

    @Override
    public void setChapterTitle(String title) {
        this.title = title;
    }

    @Override
    public int getVoiceFrom() {
        return 1;
    }

    @Override
    public int getVoiceType() {
        return voiceType;
    }

    @Override
    public int getVoiceSpeed() {
        return voiceSpeed;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public EpubReaderActivity getController() {
        return activity;
    }

    /** At the end of a paragraph: the next one, turning the page when it starts past this page. */
    void onParagraphDone() {
        // The chain halts if reading is paused, if restart is set, or once the activity is
        // finishing.
        if (paused || restart || activity.isFinishing()) {
            return;
        }
        // The index is advanced before the next text is fetched. The page turns only when the new
        // index is past the last paragraph on screen: with the end cursor at paragraph 12, the
        // move to 13 turns the page.
        activity.paragraphIndex++;
        String next = activity.nextParagraphText();
        if (activity.readerFragment != null && activity.paragraphIndex
                > activity.readerFragment.getReaderControler().getTextView().getEndCursor().getParagraphIndex()) {
            activity.moveToNextCategoryPage();
        }
        // Speaks the next text whether or not the page turned.
        speak(next);
    }

    private class ParagraphListener extends UtteranceProgressListener {
        @Override
        public void onStart(String utteranceId) {
        }

        @Override
        public void onDone(String utteranceId) {
            handler.post(LocalTtsEngine.this::onParagraphDone);
        }

        @Override
        public void onError(String utteranceId) {
            // An engine error only pauses reading. Nothing moves on until resume speaks the same
            // paragraph again.
            handler.post(() -> paused = true);
        }
    }
}
