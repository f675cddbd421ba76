/*
 * Swaps the device engine for the bound SpeakerService while reusing LocalTtsEngine's paragraph
 * chain. The constructor binds the service on the application context, and connecting releases the
 * latch that prepare waits on. prepare reports ready only when the service is bound and
 * AppConfig2.ttsList is not empty. say configures the speaker, registers the listener, queues the
 * paragraph and keeps the key that addText returns. Only the end of that key posts
 * onParagraphDone.
 */
package com.raldavan.tts;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.raldavan.activity.EpubReaderActivity;
import com.raldavan.config.AppConfig2;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.com.teldadex.tts.ISpeakerListener;
import cn.com.teldadex.tts.ITTSInterface;
import cn.com.teldadex.tts.SpeakerService;
import cn.com.teldadex.tts.TTSConfig;

/**
 * Reading aloud with the organisation's online voices (voice source 2): the bound SpeakerService
 * synthesizes each paragraph with the voice the voice type picks among the organisation's.
 */
public class TtsPlayerAlt extends LocalTtsEngine {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CountDownLatch bound = new CountDownLatch(1);
    private volatile ITTSInterface speaker;
    /** Key of the paragraph being read: only its end moves the reading on. */
    private volatile String paragraphKey;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            speaker = ITTSInterface.Stub.asInterface(service);
            bound.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            speaker = null;
            // Losing the service clears ready, so speak returns before say and pause skips silence
            // until prepare runs again.
            ready = false;
        }
    };

    private final ISpeakerListener listener = new ISpeakerListener.Stub() {
        @Override
        public void onSpeakStart(String rawText) {
        }

        @Override
        public void onSpeakEnd(String rawText) {
            // Ends of any other text, such as an earlier paragraph finishing after a new one was
            // queued, are ignored.
            if (rawText.equals(paragraphKey)) {
                handler.post(TtsPlayerAlt.this::onParagraphDone);
            }
        }

        @Override
        public void onSpeakError(String rawText) {
            // Any speak error stops reading on the main thread, which leaves the player paused.
            handler.post(TtsPlayerAlt.this::stop);
        }
    };

    public TtsPlayerAlt(EpubReaderActivity activity) {
        // Passing false skips creating TextToSpeech. say, silence and shutdown are overridden
        // below to use the remote speaker instead.
        super(activity, false);
        // Bound on the application context; shutdown unbinds on the same context.
        activity.getApplicationContext().bindService(new Intent(activity, SpeakerService.class), connection,
                Context.BIND_AUTO_CREATE);
    }

    /** Waits for the service; true when it is bound and the organisation has voices. */
    @Override
    public Boolean prepare() {
        try {
            bound.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Evaluated after the wait, so a timeout or an empty voice list both give false.
        ready = speaker != null && !AppConfig2.ttsList.isEmpty();
        return ready;
    }

    @Override
    protected void say(String text) {
        List<TTSConfig> voices = AppConfig2.ttsList;
        try {
            // The voice type picks a voice by modulo: with 3 voices, type 4 selects index 1. The
            // instance id is passed to the service as text.
            speaker.config(String.valueOf(AppConfig2.getInstanceId()), voices.get(getVoiceType() % voices.size()));
            speaker.start(listener);
            paragraphKey = speaker.addText(text);
        } catch (RemoteException e) {
            // A failed remote call stops reading and leaves it paused.
            stop();
        }
    }

    /** Stops the speaker (it starts again with the next paragraph). */
    @Override
    protected void silence() {
        try {
            speaker.stop();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void shutdown() {
        activity.getApplicationContext().unbindService(connection);
    }

    @Override
    public int getVoiceFrom() {
        return 2;
    }
}
