/*
 * Keeps one "playing" badge, added straight onto the decor view of the activity in
 * AppContext.currentActivity. show removes any old badge first and adds a new one only when the
 * audio service exists and is playing. A tap starts AudioActivity with the issue that was playing
 * when the badge was made. hideWindow detaches it and forgets it.
 */
package com.raldavan.widget.floatwindow;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.raldavan.activity.AudioActivity;
import com.raldavan.config.AppContext;
import com.raldavan.model.IssueInfo;
import com.raldavan.service.AudioServiceManager;
import com.raldavan.utils.DensityUtils;

/**
 * The small "playing" badge over the screen in front while an audio issue plays; a tap opens the
 * audio player again. The full player hides it.
 */
public class FloatWindowManager {
    /**
     * Created on first call to getInstance; the lock keeps two callers from making two instances.
     */
    private static FloatWindowManager instance;
    /**
     * The badge now shown, or null after hideWindow.
     */
    private TextView window;

    public static synchronized FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    /** Shows the badge on the screen in front, when an audio issue is playing. */
    public void show() {
        final Activity activity = AppContext.currentActivity;
        // Removes the old badge before anything else, so at most one badge exists and a badge from
        // an older activity is removed too.
        hideWindow();
        // Nothing is shown without a front activity or while audio is stopped or paused.
        if (activity == null || AudioServiceManager.getService() == null || !AudioServiceManager.getService().isPlaying()) {
            return;
        }
        // Captured now, so a tap opens this issue even if playback later moves on.
        final IssueInfo issue = AudioServiceManager.getService().getCurrentIssue();
        window = new TextView(activity);
        window.setText("正在播放");
        window.setBackgroundResource(R.drawable.float_window_bg);
        int padding = DensityUtils.dp2px(activity, 8);
        window.setPadding(padding, padding, padding, padding);
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, AudioActivity.class).putExtras(AudioActivity.createArguments(issue)));
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM);
        // With padding at 8dp, this gives a 16dp right margin and an 80dp bottom margin.
        params.setMargins(0, 0, padding * 2, padding * 10);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(window, params);
    }

    public void hideWindow() {
        // The parent check covers a badge that was already detached along with its window.
        if (window != null && window.getParent() != null) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        // Cleared even when nothing was attached, so a later show starts fresh.
        window = null;
    }
}
