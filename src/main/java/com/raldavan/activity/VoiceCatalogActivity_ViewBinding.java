/*
 * Butter Knife binder for VoiceCatalogActivity. The constructor looks up fifteen views by id and
 * assigns them to the activity's fields, typed as swipe-refresh, list, checkbox, text, button,
 * spinner and image widgets. unbind() nulls the same fields and detaches from the activity.
 * Construct it after setContentView so the ids can be found; call unbind once, after which the
 * fields are null.
 */
package com.raldavan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public class VoiceCatalogActivity_ViewBinding implements Unbinder {
  private VoiceCatalogActivity target;

  @UiThread
  public VoiceCatalogActivity_ViewBinding(VoiceCatalogActivity target) {
    // The one-argument form searches the activity's decor view, covering the whole window content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VoiceCatalogActivity_ViewBinding(VoiceCatalogActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of a different type fails here, naming the
    // field in the message.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_catalog, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_catalog, "field 'mRecyclerView'", RecyclerView.class);
    target.mSelectAllCb = Utils.findRequiredViewAsType(source, R.id.cb_select_all, "field 'mSelectAllCb'", CheckBox.class);
    target.mCatalogNumTv = Utils.findRequiredViewAsType(source, R.id.tv_catalog_num, "field 'mCatalogNumTv'", TextView.class);
    target.mDownloadCancelTv = Utils.findRequiredViewAsType(source, R.id.tv_catalog_download_cancel, "field 'mDownloadCancelTv'", TextView.class);
    target.mDownloadListTv = Utils.findRequiredViewAsType(source, R.id.tv_catalog_download_list, "field 'mDownloadListTv'", TextView.class);
    target.mPlayView = Utils.findRequiredViewAsType(source, R.id.tv_play, "field 'mPlayView'", TextView.class);
    target.mDownloadStartTv = Utils.findRequiredViewAsType(source, R.id.tv_catalog_download_start, "field 'mDownloadStartTv'", TextView.class);
    // These three views (container, image and retry button) are bound separately from the catalog
    // list, under the net-error ids.
    target.netErrorLl = Utils.findRequiredViewAsType(source, R.id.ll_neterror_container, "field 'netErrorLl'", LinearLayout.class);
    target.netErrorImgIv = Utils.findRequiredViewAsType(source, R.id.iv_empty, "field 'netErrorImgIv'", ImageView.class);
    target.mRetryBtn = Utils.findRequiredViewAsType(source, R.id.btn_net_error, "field 'mRetryBtn'", Button.class);
    target.mRlSort = Utils.findRequiredViewAsType(source, R.id.rl_sort, "field 'mRlSort'", RelativeLayout.class);
    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.sp_num, "field 'mSpinner'", Spinner.class);
    target.mSortView = Utils.findRequiredViewAsType(source, R.id.ib_sort, "field 'mSortView'", ImageView.class);
    target.mCountView = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'mCountView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VoiceCatalogActivity target = this.target;
    // Guards against a second call, since target is cleared immediately after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field drops the activity's references to its views; any later access to
    // them will see null.
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.mSelectAllCb = null;
    target.mCatalogNumTv = null;
    target.mDownloadCancelTv = null;
    target.mDownloadListTv = null;
    target.mPlayView = null;
    target.mDownloadStartTv = null;
    target.netErrorLl = null;
    target.netErrorImgIv = null;
    target.mRetryBtn = null;
    target.mRlSort = null;
    target.mSpinner = null;
    target.mSortView = null;
    target.mCountView = null;
  }
}
