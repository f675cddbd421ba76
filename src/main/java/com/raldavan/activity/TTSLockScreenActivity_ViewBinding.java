/*
 * Wires the eight view fields of TTSLockScreenActivity to their layout views by id and sets them
 * back to null on unbind, so the two must list the same fields.
 */
package com.raldavan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

import com.hanks.htextview.rainbow.RainbowTextView;

public class TTSLockScreenActivity_ViewBinding implements Unbinder {
  private TTSLockScreenActivity target;

  @UiThread
  public TTSLockScreenActivity_ViewBinding(TTSLockScreenActivity target) {
    // With no explicit root, views are looked up under the activity window's decor view, so the
    // content layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TTSLockScreenActivity_ViewBinding(TTSLockScreenActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is of another type, and the quoted field
    // name appears in that error.
    target.mBgIv = Utils.findRequiredViewAsType(source, R.id.tts_lock_bg, "field 'mBgIv'", ImageView.class);
    target.mIssueBgIv = Utils.findRequiredViewAsType(source, R.id.iv_tts_lock_img, "field 'mIssueBgIv'", ImageView.class);
    target.mContentTv = Utils.findRequiredViewAsType(source, R.id.tv_tts_lock_content, "field 'mContentTv'", TextView.class);
    target.mIssueTitle = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_listener_title, "field 'mIssueTitle'", TextView.class);
    target.unLockTv = Utils.findRequiredViewAsType(source, R.id.rtv_tts_lock_unlock, "field 'unLockTv'", RainbowTextView.class);
    target.mPlayBtn = Utils.findRequiredViewAsType(source, R.id.iv_listener_play, "field 'mPlayBtn'", ImageView.class);
    target.mPreBtn = Utils.findRequiredViewAsType(source, R.id.iv_listener_pre, "field 'mPreBtn'", ImageView.class);
    target.mNextBtn = Utils.findRequiredViewAsType(source, R.id.iv_listener_next, "field 'mNextBtn'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TTSLockScreenActivity target = this.target;
    // A second unbind throws here, because the first one clears target on the next line before
    // nulling the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBgIv = null;
    target.mIssueBgIv = null;
    target.mContentTv = null;
    target.mIssueTitle = null;
    target.unLockTv = null;
    target.mPlayBtn = null;
    target.mPreBtn = null;
    target.mNextBtn = null;
  }
}
