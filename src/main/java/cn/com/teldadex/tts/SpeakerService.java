/*
 * Android service that keeps one SpeakProcess, created in onCreate and stopped with its cached
 * audio deleted in onDestroy, and exposes it through an AIDL binder. The binder forwards each call
 * to the process; start registers the caller's listener in a fresh RemoteCallbackList and relays
 * the process's start, end and error events to it as remote calls.
 */
package cn.com.teldadex.tts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import android.support.annotation.Nullable;

/**
 * TTS 有声朗读服务
 */

public class SpeakerService extends Service {
    private SpeakProcess process;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder with its own listener list, all sharing the one process.
        return new SpeakerBinder(process);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        process = new SpeakProcess(getApplication());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping first ends playback and downloads before the cache directory is deleted.
        process.stop();
        process.clearCache();
    }

    /**
     * Selects which remote listener method onSpeakListener calls.
     */
    enum Status {
        SPEAK_ING,
        SPEAK_END,
        SPEAK_ERROR
    }

    private static class SpeakerBinder extends ITTSInterface.Stub {

        private final SpeakProcess process;
        private RemoteCallbackList<ISpeakerListener> remoteCallbackList;

        public SpeakerBinder(SpeakProcess process) {
            this.process = process;
        }

        /**
         * Synchronized on the binder, the same monitor as start's block, so the list is not
         * replaced mid-broadcast; beginBroadcast and finishBroadcast must pair, hence the finally.
         */
        private synchronized void onSpeakListener(Status status, String rawText) throws RemoteException {
            int size = remoteCallbackList.beginBroadcast();
            try {
            for (int i = 0; i < size; i++) {

                if (status == Status.SPEAK_ING) {
                    remoteCallbackList.getBroadcastItem(i).onSpeakStart(rawText);
                } else if (status == Status.SPEAK_END) {
                    remoteCallbackList.getBroadcastItem(i).onSpeakEnd(rawText);
                } else if (status == Status.SPEAK_ERROR) {
                    remoteCallbackList.getBroadcastItem(i).onSpeakError(rawText);
                }

            }
            } finally {
                remoteCallbackList.finishBroadcast();
            }
        }

        @Override
        public String addText(String rawText) {
            return process.addText(rawText);
        }

        @Override
        public void clearQueue() {
            process.clearQueue();
        }

        @Override
        public void config(String appInfo, TTSConfig ttsConfig) {
            process.config(appInfo, ttsConfig);
        }

        @Override
        public boolean isPlaying() throws RemoteException {
            return process.isPlaying();
        }

        @Override
        public boolean isRunning() {
            return process.isRunning();
        }

        @Override
        public void pause() {
            process.pause();
        }

        @Override
        public void resume() {
            process.resume();
        }

        @Override
        public void start(ISpeakerListener speakerListener) {

            // Killing the previous list drops its listener, so only the listener from the latest
            // start gets events.
            synchronized (this) {
                if (remoteCallbackList != null) {
                    remoteCallbackList.kill();
                }
                remoteCallbackList = new RemoteCallbackList<>();
                remoteCallbackList.register(speakerListener);
            }
            process.start(new ISpeakListener() {
                @Override
                public void onSpeakEnd(String rawText) {
                    try {
                        onSpeakListener(Status.SPEAK_END, rawText);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSpeakError(String rawText) {
                    try {
                        onSpeakListener(Status.SPEAK_ERROR, rawText);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSpeakStart(String rawText) {
                    try {
                        onSpeakListener(Status.SPEAK_ING, rawText);

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void stop() {
            process.stop();
            // kill unregisters the listener; the list itself stays in place until the next start
            // replaces it.
            if (remoteCallbackList != null) {
                remoteCallbackList.kill();
            }
        }
    }
}
