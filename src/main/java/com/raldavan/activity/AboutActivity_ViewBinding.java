/*
 * Connects an AboutActivity to its layout by finding the toolbar and toolbar-title views by id and
 * storing them in the activity's fields; unbind clears them again and may run only once.
 */
package com.raldavan.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public final class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target) {
    // With no source view given, lookups start at the window's decor view, which holds the whole
    // content hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.common_toolbar_title_tv, "field 'mToolbarTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    // The target is nulled before the fields, so a second unbind always hits this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mToolbarTitle = null;
  }
}
