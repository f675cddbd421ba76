/*
 * Butter Knife binding for AudioDownloadedFragment. The constructor finds the fragment's five
 * views (the empty-state containers, the content container, the recycler view and the summary
 * text) and stores them in its fields. unbind sets those fields back to null and can be called
 * only once.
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

public class AudioDownloadedFragment_ViewBinding implements Unbinder {
  private AudioDownloadedFragment mTarget;

  @UiThread
  public AudioDownloadedFragment_ViewBinding(AudioDownloadedFragment target, View source) {
    mTarget = target;

    // Each lookup fails at once if its id is missing from the layout or the view has an unexpected
    // type, so the fragment never holds a null or mistyped view after binding.
    target.mErrorContainer = Utils.findRequiredViewAsType(source, R.id.base_messgae_error_container, "field 'mErrorContainer'", LinearLayout.class);
    target.mErrorLayout = Utils.findRequiredViewAsType(source, R.id.base_message_takeview, "field 'mErrorLayout'", RelativeLayout.class);
    target.mContentContainer = Utils.findRequiredViewAsType(source, R.id.ll_audio_downloaded_container, "field 'mContentContainer'", LinearLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_audio_downloaded, "field 'mRecyclerView'", RecyclerView.class);
    target.mDownloadDetailTv = Utils.findRequiredViewAsType(source, R.id.tv_audio_downloaded_detail, "field 'mDownloadDetailTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioDownloadedFragment target = mTarget;
    // A second unbind throws instead of silently clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    mTarget = null;

    target.mErrorContainer = null;
    target.mErrorLayout = null;
    target.mContentContainer = null;
    target.mRecyclerView = null;
    target.mDownloadDetailTv = null;
  }
}
