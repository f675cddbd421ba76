/*
 * Finds the toolbar, its title view and the article web view by id and stores them in
 * MagTextActivity's fields, and sets those fields back to null in unbind. The one-argument
 * constructor searches the window's decor view; if a view is missing or has the wrong type,
 * findRequiredViewAsType throws and names the field.
 */
package com.raldavan.voice.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

/**
 * Connects the toolbar, its title and the article's web view to MagTextActivity.
 */
public class MagTextActivity_ViewBinding implements Unbinder {
  private MagTextActivity target;

  @UiThread
  public MagTextActivity_ViewBinding(MagTextActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MagTextActivity_ViewBinding(MagTextActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.common_toolbar_title_tv, "field 'mTitleTv'", TextView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.wv_mag_text, "field 'mWebView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MagTextActivity target = this.target;
    // Each binding can be unbound only once: the target is cleared just below, so a second call
    // throws instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mTitleTv = null;
    target.mWebView = null;
  }
}
