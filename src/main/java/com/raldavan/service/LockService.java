/*
 * Shows a lock-screen player when the screen turns off during playback. While alive it listens for
 * screen-off broadcasts; each start command records which player (audio, voice, text-to-speech)
 * and issue it serves. On screen-off it checks the matching player and starts that lock screen in
 * a new task.
 */
package com.raldavan.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.raldavan.activity.AudioLockScreenActivity;
import com.raldavan.activity.VoiceLockScreenActivity;
import com.raldavan.model.IssueInfo;
import com.raldavan.service.voice.VoiceServiceManager;

import org.geometerplus.android.util.NotificationAdapter;

/**
 * Shows the lock-screen player when the screen goes off while something plays. Started by the
 * players with "lock_type": 1 audio (with "lock_issue"), 2 voice, 3 text-to-speech (with
 * "lock_issue"); the last start decides which lock screen is shown.
 */
public class LockService extends Service {
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_VOICE = 2;
    public static final int TYPE_TTS = 3;

    /**
     * Set by the latest start command; 0 until one arrives, which matches no branch, so no lock
     * screen is shown.
     */
    private int lockType;
    private IssueInfo lockIssue;

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent lock = null;
            // Audio shows a lock screen only while the bound AudioService exists and plays, and
            // takes the issue from that service rather than from lockIssue.
            if (lockType == TYPE_AUDIO && AudioServiceManager.getService() != null && AudioServiceManager.getService().isPlaying()) {
                lock = new Intent(context, AudioLockScreenActivity.class);
                lock.putExtra("lock_issue", AudioServiceManager.getService().getCurrentIssue());
            } else if (lockType == TYPE_VOICE && VoiceServiceManager.getService() != null && VoiceServiceManager.getService().isPlaying()) {
                lock = new Intent(context, VoiceLockScreenActivity.class);
            } else if (lockType == TYPE_TTS) {
                lock = new Intent().setClassName(context, "com.raldavan.activity.TTSLockScreenActivity");
                lock.putExtra("lock_issue", lockIssue);
            }
            // Stays null when the recorded type's player is absent or idle, so nothing starts.
            if (lock != null) {
                // Required because the receiver's context is not an activity.
                lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(lock);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the service runs in the foreground with notification id 2.
            startForeground(2, NotificationAdapter.getInstance(this));
        }
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A start without "lock_type" keeps the previous type.
            lockType = intent.getIntExtra("lock_type", lockType);
            // Overwritten on every start; a start without "lock_issue" clears it.
            lockIssue = intent.getParcelableExtra("lock_issue");
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
