package com.raldavan.service.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 耳机拔掉就暂停播放
 */
public class NoisyAudioStreamReceiver extends BroadcastReceiver {

    public NoisyAudioStreamReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {
        // Sends a toggle, not a pause; since the receiver is registered only while playing, the
        // toggle pauses.
        AudioService.startAction(context, AudioService.MediaActions.ACTION_PLAY_PAUSE);
    }
}
