/*
 * Binds and releases the views of BookanVoiceActivity. The constructor looks up each required view
 * id under the given root view and assigns it to the matching activity field. unbind nulls those
 * fields and clears the target, so it can be called only once.
 */
package com.raldavan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public class BookanVoiceActivity_ViewBinding implements Unbinder {
  private BookanVoiceActivity target;

  @UiThread
  public BookanVoiceActivity_ViewBinding(BookanVoiceActivity target) {
    // Without an explicit root, views are looked up under the window's decor view, so the content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookanVoiceActivity_ViewBinding(BookanVoiceActivity target, View source) {
    this.target = target;

    // Each lookup fails if the id is absent or the view has a different type; the quoted field
    // name goes into that error.
    target.mErrorContainer = Utils.findRequiredViewAsType(source, R.id.base_shelf_error_container, "field 'mErrorContainer'", LinearLayout.class);
    target.mErrorLayout = Utils.findRequiredViewAsType(source, R.id.base_shelf_takeview, "field 'mErrorLayout'", RelativeLayout.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_bookan_voice, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.backIv = Utils.findRequiredViewAsType(source, R.id.iv_bookan_voice_play_back, "field 'backIv'", ImageView.class);
    target.downloadListTv = Utils.findRequiredViewAsType(source, R.id.tv_bookan_voice_download_list, "field 'downloadListTv'", TextView.class);
    target.clockTv = Utils.findRequiredViewAsType(source, R.id.tv_bookan_voice_clock, "field 'clockTv'", TextView.class);
    target.shareTv = Utils.findRequiredViewAsType(source, R.id.tv_bookan_voice_share, "field 'shareTv'", TextView.class);
    target.voicelistRv = Utils.findRequiredViewAsType(source, R.id.rv_bookan_voice_list, "field 'voicelistRv'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookanVoiceActivity target = this.target;
    // A second unbind throws, because the target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mErrorContainer = null;
    target.mErrorLayout = null;
    target.mSwipeRefreshLayout = null;
    target.backIv = null;
    target.downloadListTv = null;
    target.clockTv = null;
    target.shareTv = null;
    target.voicelistRv = null;
  }
}
