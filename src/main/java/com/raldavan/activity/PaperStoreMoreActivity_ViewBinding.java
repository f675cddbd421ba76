/*
 * Wires PaperStoreMoreActivity's five view fields to views found by id in a source view, and
 * clears them again in unbind. The one-argument constructor uses the activity window's decor view
 * as the source. unbind works once only: it releases the target, and a second call throws.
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

public class PaperStoreMoreActivity_ViewBinding implements Unbinder {
  private PaperStoreMoreActivity target;

  @UiThread
  public PaperStoreMoreActivity_ViewBinding(PaperStoreMoreActivity target) {
    // Searches the whole window, so all five ids must exist somewhere in the activity's view
    // hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PaperStoreMoreActivity_ViewBinding(PaperStoreMoreActivity target, View source) {
    this.target = target;

    // Each lookup finds the view by id in source and casts it to the field's type; the quoted text
    // names the field when the lookup fails.
    target.moreContainer = Utils.findRequiredViewAsType(source, R.id.fl_store_more_container, "field 'moreContainer'", FrameLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'mToolbar'", Toolbar.class);
    // The container is bound as a plain View, so no cast is made for it.
    target.mToolbarImgContainer = Utils.findRequiredView(source, R.id.common_toolbar_title_img_container, "field 'mToolbarImgContainer'");
    target.mIvLogo = Utils.findRequiredViewAsType(source, R.id.common_toolbar_title_img, "field 'mIvLogo'", ImageView.class);
    target.mIvTrail = Utils.findRequiredViewAsType(source, R.id.common_toolbar_title_trail, "field 'mIvTrail'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    PaperStoreMoreActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.moreContainer = null;
    target.mToolbar = null;
    target.mToolbarImgContainer = null;
    target.mIvLogo = null;
    target.mIvTrail = null;
  }
}
