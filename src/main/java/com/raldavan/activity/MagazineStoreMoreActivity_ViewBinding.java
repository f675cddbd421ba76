/*
 * Finds the five views MagazineStoreMoreActivity marks with @BindView and stores them in its
 * fields, then clears them on unbind; no click handlers are attached.
 */
package com.raldavan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public class MagazineStoreMoreActivity_ViewBinding implements Unbinder {
  private MagazineStoreMoreActivity target;

  @UiThread
  public MagazineStoreMoreActivity_ViewBinding(MagazineStoreMoreActivity target) {
    // The decor view is used as root, so the ids are searched in the whole window content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MagazineStoreMoreActivity_ViewBinding(MagazineStoreMoreActivity target, View source) {
    this.target = target;

    target.moreContainer = Utils.findRequiredViewAsType(source, R.id.fl_store_more_container, "field 'moreContainer'", FrameLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'mToolbar'", Toolbar.class);
    // The logo container is kept as a plain View, so only its existence is checked, not its class.
    target.mToolbarImgContainer = Utils.findRequiredView(source, R.id.common_toolbar_title_img_container, "field 'mToolbarImgContainer'");
    target.mIvLogo = Utils.findRequiredViewAsType(source, R.id.common_toolbar_title_img, "field 'mIvLogo'", ImageView.class);
    target.mIvTrail = Utils.findRequiredViewAsType(source, R.id.common_toolbar_title_trail, "field 'mIvTrail'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MagazineStoreMoreActivity target = this.target;
    // A second call throws because the first set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields releases the activity's references to these views.
    target.moreContainer = null;
    target.mToolbar = null;
    target.mToolbarImgContainer = null;
    target.mIvLogo = null;
    target.mIvTrail = null;
  }
}
