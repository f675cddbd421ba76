/*
 * Runs as a bound Android Service that holds one TtsEngine and forwards speech calls to it. A
 * client binds, receives a TTSBinder and calls selectEngine first. Each binder method reaches the
 * service through the enclosing instance, and the service passes the call on to its engine.
 * Switching to an engine from the list destroys the current engine before building and
 * initialising the new one.
 */
package com.raldavan.fragment.epub.tts;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import cn.com.teldadex.R;

import java.util.Arrays;
import java.util.List;

/**
 * Forwards every TtsEngine call to the engine chosen through TTSBinder.selectEngine. Until that
 * runs, engine is null and every call except onDestroy throws NullPointerException.
 */
public class TTService extends Service implements TtsEngine {

    private static final String TAG = TTService.class.getCanonicalName();
    private TtsEngine engine;

    @Override
    public void resume() {
        this.engine.resume();
    }

    @Override
    public void setVoice(String voice) {
        this.engine.setVoice(voice);
    }


    @Override
    public void speak(String text, SpeechListener callback) {
        this.engine.speak(text, callback);
    }

    @Override
    public void init(Context context) {
        // The context argument is ignored; the engine is always initialised with this service as
        // its context.
        this.engine.init(this);
    }

    @Override
    public void destroy() {
        // Speech is stopped before the engine is released, and stop is sent only while the engine
        // reports it is speaking.
        if (this.engine.isSpeaking()) {
            this.engine.stop();
        }
        this.engine.destroy();
    }

    @Override
    public boolean isSpeaking() {
        return this.engine.isSpeaking();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new TTSBinder, but all of them act on this one service and its
        // single engine.
        return new TTSBinder();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check lets the service shut down even when no engine was ever selected.
        if (this.engine != null) {
            this.destroy();
        }
        Log.e(TAG, "onDestroy");
    }

    @Override
    public void pause() {
        this.engine.pause();
    }

    @Override
    public void stop() {
        if (this.engine.isSpeaking()) {
            this.engine.stop();
        }
    }


    public class TTSBinder extends Binder {
        private TTService getService() {
            return TTService.this;
        }

        public boolean isSpeaking() {
            return getService().isSpeaking();
        }

        public void pause() {
            getService().pause();
        }

        public void resume() {
            getService().resume();
        }

        public void setVoice(String voice) {
            getService().setVoice(voice);
        }

        // Picks the engine by its position in the voice_from array
        public void selectEngine(String name) {
            TTService service = getService();
            List<String> from = Arrays.asList(getResources().getStringArray(R.array.voice_from));
            // Choosing the current engine again still destroys it and creates a new one; for
            // example, two calls with the name at index 0 leave a fresh FirstTtsEngine.
            if ((from.indexOf(name) == 0 || from.indexOf(name) == 1) && service.engine != null) {
                service.destroy();
            }
            if (from.indexOf(name) == 0) {
                service.engine = new FirstTtsEngine();
            } else if (from.indexOf(name) == 1) {
                service.engine = new SecondTtsEngine();
            }
            // A name that is not found, or sits at index 2 or later, keeps the previously set
            // engine and initialises it again; with none set yet, nothing is initialised.
            if (service.engine != null) {
                service.init(getApplicationContext());
            }
        }

        public void speak(String s, SpeechListener callback) {
            getService().speak(s, callback);
        }

        public void stop() {
            getService().stop();
        }
    }

}
