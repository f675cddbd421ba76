/*
 * Binds the toolbar and its title text of a LibraryContentWebViewActivity and releases them. The
 * constructor finds both views by id under a root view and stores them in the activity's fields.
 * unbind nulls them and throws if it is called a second time.
 */
package com.raldavan.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public final class LibraryContentWebViewActivity_ViewBinding implements Unbinder {
  private LibraryContentWebViewActivity target;

  @UiThread
  public LibraryContentWebViewActivity_ViewBinding(LibraryContentWebViewActivity target) {
    // Searches the window's decor view, so the ids may sit anywhere in the activity's layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LibraryContentWebViewActivity_ViewBinding(LibraryContentWebViewActivity target,
      View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.common_toolbar_title_tv, "field 'mToolbarTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    LibraryContentWebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mToolbarTitle = null;
  }
}
