/*
 * Binds the shared toolbar views of a MessageListActivity: the toolbar, its title text, and two
 * image views at the toolbar's title-image and trail ids. The constructor looks each one up under
 * a root view and writes it into the activity. unbind nulls all four and throws if the binding was
 * already cleared.
 */
package com.raldavan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public class MessageListActivity_ViewBinding implements Unbinder {
  private MessageListActivity target;

  @UiThread
  public MessageListActivity_ViewBinding(MessageListActivity target) {
    // Defaults the search root to the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MessageListActivity_ViewBinding(MessageListActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.common_toolbar_title_tv, "field 'mToolbarTitle'", TextView.class);
    target.mIvLogo = Utils.findRequiredViewAsType(source, R.id.common_toolbar_title_img, "field 'mIvLogo'", ImageView.class);
    target.mIvTrail = Utils.findRequiredViewAsType(source, R.id.common_toolbar_title_trail, "field 'mIvTrail'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageListActivity target = this.target;
    // A null target means unbind already ran, so a repeat call throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mToolbarTitle = null;
    target.mIvLogo = null;
    target.mIvTrail = null;
  }
}
