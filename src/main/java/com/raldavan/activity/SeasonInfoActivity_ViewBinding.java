/*
 * Binds the toolbar, navigation title, swipe-refresh layout, heading text and content web view of
 * a SeasonInfoActivity into its @BindView fields. unbind nulls them and throws once the binding is
 * already cleared.
 */
package com.raldavan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

import com.raldavan.jsbridge.BridgeWebView;

public class SeasonInfoActivity_ViewBinding implements Unbinder {
  private SeasonInfoActivity target;

  @UiThread
  public SeasonInfoActivity_ViewBinding(SeasonInfoActivity target) {
    // The root is the window's decor view, so lookups cover the whole layout set by the activity.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SeasonInfoActivity_ViewBinding(SeasonInfoActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'mToolbar'", Toolbar.class);
    target.tvNavTitle = Utils.findRequiredViewAsType(source, R.id.common_toolbar_title_tv, "field 'tvNavTitle'", TextView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_refresh, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // The view at id tv_content is cast to BridgeWebView; if the layout holds another view type
    // there, binding throws.
    target.webView = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'webView'", BridgeWebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SeasonInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled first so a second unbind reaches the check above and throws.
    this.target = null;

    target.mToolbar = null;
    target.tvNavTitle = null;
    target.mRefreshLayout = null;
    target.tvTitle = null;
    target.webView = null;
  }
}
