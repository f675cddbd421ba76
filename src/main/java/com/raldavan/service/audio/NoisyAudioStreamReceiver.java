package com.raldavan.service.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raldavan.service.voice.VoiceService;
import com.raldavan.service.voice.VoiceServiceManager;

/**
 * 耳机拔掉就暂停播放
 */
public class NoisyAudioStreamReceiver extends BroadcastReceiver {

    public NoisyAudioStreamReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {
        // Sends a toggle, not a pause; since the receiver is registered only while playing, the
        // toggle pauses. VoiceService registers it too: then the voice service is toggled.
        if (VoiceServiceManager.getService() != null && VoiceServiceManager.getService().isPlaying()) {
            VoiceService.startWithAction(context, VoiceService.VoiceActions.ACTION_MEDIA_PLAY_PAUSE);
        } else {
            AudioService.startAction(context, AudioService.MediaActions.ACTION_PLAY_PAUSE);
        }
    }
}
