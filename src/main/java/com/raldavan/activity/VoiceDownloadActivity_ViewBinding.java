/*
 * ButterKnife binding for VoiceDownloadActivity: finds five views by id in a source view and
 * assigns them to the activity's fields, failing if one is missing or has another type; unbind
 * clears them.
 */
package com.raldavan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public class VoiceDownloadActivity_ViewBinding implements Unbinder {
  private VoiceDownloadActivity target;

  @UiThread
  public VoiceDownloadActivity_ViewBinding(VoiceDownloadActivity target) {
    // The single-argument form searches the activity's whole window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VoiceDownloadActivity_ViewBinding(VoiceDownloadActivity target, View source) {
    this.target = target;

    target.mErrorContainer = Utils.findRequiredViewAsType(source, R.id.base_shelf_error_container, "field 'mErrorContainer'", LinearLayout.class);
    target.mErrorLayout = Utils.findRequiredViewAsType(source, R.id.base_shelf_takeview, "field 'mErrorLayout'", RelativeLayout.class);
    target.backIv = Utils.findRequiredViewAsType(source, R.id.iv_bookan_voice_play_back, "field 'backIv'", ImageView.class);
    target.deleteAllTv = Utils.findRequiredViewAsType(source, R.id.tv_bookan_voice_download_delete, "field 'deleteAllTv'", TextView.class);
    target.voicelistRv = Utils.findRequiredViewAsType(source, R.id.rv_bookan_voice_list, "field 'voicelistRv'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VoiceDownloadActivity target = this.target;
    // A second unbind throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mErrorContainer = null;
    target.mErrorLayout = null;
    target.backIv = null;
    target.deleteAllTv = null;
    target.voicelistRv = null;
  }
}
