/*
 * Assigns each view field of BookVoiceTextActivity from the layout and clears them again. The
 * one-argument constructor searches from the window's decor view; the two-argument one looks up
 * each id under the given source view. For a missing view or one of the wrong type,
 * Utils.findRequiredViewAsType throws, and the message names the field. unbind sets the held
 * activity reference and every view field to null, and a second call throws IllegalStateException.
 */
package com.raldavan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public class BookVoiceTextActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the bindings are already cleared.
   */
  private BookVoiceTextActivity target;

  @UiThread
  public BookVoiceTextActivity_ViewBinding(BookVoiceTextActivity target) {
    // The decor view is the root of the whole window, so every id in the activity's content layout
    // can be found beneath it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookVoiceTextActivity_ViewBinding(BookVoiceTextActivity target, View source) {
    this.target = target;

    // The quoted field name is used only in the error message when the lookup fails.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.common_toolbar_title_tv, "field 'mToolbarTitle'", TextView.class);
    target.mVoiceTitle = Utils.findRequiredViewAsType(source, R.id.paper_reader_title, "field 'mVoiceTitle'", TextView.class);
    target.mPlayBtn = Utils.findRequiredViewAsType(source, R.id.iv_bookan_voice_playbtn, "field 'mPlayBtn'", AppCompatImageView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.sb_voice_text, "field 'mSeekBar'", SeekBar.class);
    target.mPlayedTime = Utils.findRequiredViewAsType(source, R.id.tv_voice_play_time, "field 'mPlayedTime'", TextView.class);
    target.mTotalTime = Utils.findRequiredViewAsType(source, R.id.tv_voice_play_totaltime, "field 'mTotalTime'", TextView.class);
    target.mTextTv = Utils.findRequiredViewAsType(source, R.id.tv_bookan_voice_text, "field 'mTextTv'", TextView.class);
    target.mFromTv = Utils.findRequiredViewAsType(source, R.id.tv_bookan_voice_from, "field 'mFromTv'", TextView.class);
    target.mIssueRl = Utils.findRequiredViewAsType(source, R.id.item_issue_rl, "field 'mIssueRl'", RelativeLayout.class);
    target.mCoverIv = Utils.findRequiredViewAsType(source, R.id.item_year_cover, "field 'mCoverIv'", ImageView.class);
    target.mResourceNameTv = Utils.findRequiredViewAsType(source, R.id.item_year_context, "field 'mResourceNameTv'", TextView.class);
    target.mIssueNameTv = Utils.findRequiredViewAsType(source, R.id.item_year_issuename, "field 'mIssueNameTv'", TextView.class);
    target.mReadGoView = Utils.findRequiredViewAsType(source, R.id.item_subscribe, "field 'mReadGoView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookVoiceTextActivity target = this.target;
    // This guard makes unbind work only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views.
    target.mToolbar = null;
    target.mToolbarTitle = null;
    target.mVoiceTitle = null;
    target.mPlayBtn = null;
    target.mSeekBar = null;
    target.mPlayedTime = null;
    target.mTotalTime = null;
    target.mTextTv = null;
    target.mFromTv = null;
    target.mIssueRl = null;
    target.mCoverIv = null;
    target.mResourceNameTv = null;
    target.mIssueNameTv = null;
    target.mReadGoView = null;
  }
}
