/*
 * Bound Android service that keeps a TtsPlayer in step with phone calls and audio focus, and lets
 * clients read the player's title and text and press next, play and previous on its controller. A
 * client binds, gets the service through TTSBinder, then calls setPlayer. Until then every getter
 * returns an empty or false value and every control call does nothing. onCreate registers the call
 * listener and requests music focus, and onDestroy undoes both. Both listeners share the player
 * field, and the call listener uses pausedByCall to tie a pause on a call to a resume when the
 * call ends.
 */
package com.raldavan.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import android.support.annotation.Nullable;

import com.raldavan.tts.TtsPlayer;
import com.raldavan.utils.Logger;

public class TTSService extends Service {
    /**
     * Set only when a call paused a player that was playing, so the idle state resumes that
     * playback and leaves a pause the user made alone.
     */
    private boolean pausedByCall;
    private AudioManager audioManager;
    /**
     * Kept because abandonAudioFocus must receive the same listener instance that
     * requestAudioFocus registered.
     */
    private AudioFocusListener focusListener;
    private TtsPlayer player;

    public String getTitle() {
        return player != null ? player.getTitle() : "";
    }

    public String getText() {
        return player != null ? player.getText() : "";
    }

    public boolean isPaused() {
        return player != null ? player.isPaused() : false;
    }

    public void playNext() {
        if (player != null) {
            player.getController().ttsNextBtn();
        }
    }

    public void togglePlay() {
        if (player != null) {
            player.getController().ttsPlayBtn();
        }
    }

    public void playPrevious() {
        if (player != null) {
            player.getController().ttsPreBtn();
        }
    }

    public void setPlayer(TtsPlayer player) {
        this.player = player;
    }

    public class TTSBinder extends Binder {
        public TTSService getService() {
            return TTSService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind creates a new binder, but every binder returns this same service instance.
        return new TTSBinder();
    }

    @Override
    public void onCreate() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        audioManager = (AudioManager) this.getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);
        focusListener = new AudioFocusListener();
        // The result is only logged, and the listener stays registered either way.
        int result = audioManager.requestAudioFocus(focusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Logger.log("tts_audio: ok");
        } else {
            Logger.log("tts_audio: error");
        }
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Unregisters the same listener object so call states stop arriving after destruction.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        audioManager.abandonAudioFocus(focusListener);

        super.onDestroy();
    }

    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // 监听是否通话
            switch (state) {
                // 检测到响铃
                case TelephonyManager.CALL_STATE_RINGING:
                    // 检测到摘机
                case TelephonyManager.CALL_STATE_OFFHOOK:
                // default sits with ringing and off-hook, so every state except idle pauses. For
                // example, ringing while playing pauses and sets pausedByCall, but ringing while
                // already paused changes nothing.
                default:
                    // 在播放，暂停
                    if (player != null) {
                        if (!player.isPaused()) {
                            player.pause();
                            pausedByCall = true;
                        }
                    }
                    break;
                // 空闲状态
                case TelephonyManager.CALL_STATE_IDLE:
                    if (player != null) {
                        if (pausedByCall) {
                            // 通话结束，播放
                            player.resume();
                            pausedByCall = false;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 音频焦点改变监听
     */
    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                // 重新获得焦点
                case AudioManager.AUDIOFOCUS_GAIN:
                    // 获得焦点后，继续播放
                    Logger.log("tts_audio: GAIN");
                    if (player != null) {
                        // Resumes on every focus gain, whatever the player's state was before
                        // focus was lost.
                        player.resume();
                    }
                    break;
                // 永久丢失焦点，一般是其他应用获得音频焦点
                case AudioManager.AUDIOFOCUS_LOSS:
                    // 失去焦点后，暂停播放
                    Logger.log("tts_audio: LOSS");
                    if (player != null) {
                        // Only a permanent loss pauses; other focus changes such as transient
                        // losses match no case.
                        player.pause();
                    }
                    break;
            }
        }
    }
}
