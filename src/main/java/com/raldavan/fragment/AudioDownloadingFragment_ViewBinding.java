/*
 * Binds the seven view fields of AudioDownloadingFragment from the inflated layout and clears them
 * again on unbind. Each lookup uses ButterKnife's findRequiredViewAsType, which throws if the id
 * is absent or the view has another type; the string names the field in that error.
 */
package com.raldavan.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public class AudioDownloadingFragment_ViewBinding implements Unbinder {
  private AudioDownloadingFragment target;

  @UiThread
  public AudioDownloadingFragment_ViewBinding(AudioDownloadingFragment target, View source) {
    this.target = target;

    target.mErrorContainer = Utils.findRequiredViewAsType(source, R.id.base_messgae_error_container, "field 'mErrorContainer'", LinearLayout.class);
    target.mErrorLayout = Utils.findRequiredViewAsType(source, R.id.base_message_takeview, "field 'mErrorLayout'", RelativeLayout.class);
    target.mContentContainer = Utils.findRequiredViewAsType(source, R.id.ll_audio_downloading_container, "field 'mContentContainer'", LinearLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_audio_downloading, "field 'mRecyclerView'", RecyclerView.class);
    target.mDownloadingTv = Utils.findRequiredViewAsType(source, R.id.tv_audio_downloading_detail, "field 'mDownloadingTv'", TextView.class);
    target.mDownloadingPauseAllTv = Utils.findRequiredViewAsType(source, R.id.tv_audio_downloading_pause_all, "field 'mDownloadingPauseAllTv'", TextView.class);
    target.mDownloadingDeleteAllTv = Utils.findRequiredViewAsType(source, R.id.tv_audio_downloading_deltel_all, "field 'mDownloadingDeleteAllTv'", TextView.class);
  }

  /**
   * Clears the stored target first, so a second call throws IllegalStateException, then nulls
   * every bound field on the fragment.
   */
  @Override
  @CallSuper
  public void unbind() {
    AudioDownloadingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mErrorContainer = null;
    target.mErrorLayout = null;
    target.mContentContainer = null;
    target.mRecyclerView = null;
    target.mDownloadingTv = null;
    target.mDownloadingPauseAllTv = null;
    target.mDownloadingDeleteAllTv = null;
  }
}
