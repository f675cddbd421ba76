/*
 * Binds VoiceLockScreenActivity's eight annotated view fields to their views by id, and nulls them
 * in unbind. A required view that is missing or has another type fails with a message naming the
 * field. Calling unbind a second time throws instead of passing silently.
 */
package com.raldavan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

import com.hanks.htextview.rainbow.RainbowTextView;

public class VoiceLockScreenActivity_ViewBinding implements Unbinder {
    private VoiceLockScreenActivity target;

    @UiThread
    public VoiceLockScreenActivity_ViewBinding(VoiceLockScreenActivity target) {
        // With no source view given, the lookup searches the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public VoiceLockScreenActivity_ViewBinding(VoiceLockScreenActivity target, View source) {
        this.target = target;

        // Each lookup requires the view to exist and to be of the declared class; for example, the
        // unlock text must be a RainbowTextView.
        target.mBgIv = Utils.findRequiredViewAsType(source, R.id.tts_lock_bg, "field 'mBgIv'", ImageView.class);
        target.mIssueBgCv = Utils.findRequiredViewAsType(source, R.id.fl_year_cover, "field 'mIssueBgCv'", CardView.class);
        target.mIssueBgIv = Utils.findRequiredViewAsType(source, R.id.iv_tts_lock_img, "field 'mIssueBgIv'", ImageView.class);
        target.mIssueTitle = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_listener_title, "field 'mIssueTitle'", TextView.class);
        target.unLockTv = Utils.findRequiredViewAsType(source, R.id.rtv_tts_lock_unlock, "field 'unLockTv'", RainbowTextView.class);
        target.mPlayBtn = Utils.findRequiredViewAsType(source, R.id.iv_listener_play, "field 'mPlayBtn'", ImageView.class);
        target.mPreBtn = Utils.findRequiredViewAsType(source, R.id.iv_listener_pre, "field 'mPreBtn'", ImageView.class);
        target.mNextBtn = Utils.findRequiredViewAsType(source, R.id.iv_listener_next, "field 'mNextBtn'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VoiceLockScreenActivity target = this.target;
        // The target is cleared before the fields are nulled, so any later unbind call fails at
        // this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBgIv = null;
        target.mIssueBgCv = null;
        target.mIssueBgIv = null;
        target.mIssueTitle = null;
        target.unLockTv = null;
        target.mPlayBtn = null;
        target.mPreBtn = null;
        target.mNextBtn = null;
    }
}
