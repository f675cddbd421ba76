/*
 * Finds BookStoreMoreActivity's views by id, assigns them to the activity's fields, and sets those
 * fields back to null on unbind. It binds seven views: an error container and its layout, a
 * loading indicator, a toolbar and its title, a refresh layout and a recycler view. No click
 * listener is set here. Each lookup throws if the id is absent or the view has a different type. A
 * renamed id or a changed widget class therefore fails when binding instead of leaving a field
 * null.
 */
package com.raldavan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

import com.ajguan.library.EasyRefreshLayout;
import com.wang.avi.AVLoadingIndicatorView;

public class BookStoreMoreActivity_ViewBinding implements Unbinder {
  private BookStoreMoreActivity target;

  @UiThread
  public BookStoreMoreActivity_ViewBinding(BookStoreMoreActivity target) {
    // The one-argument form searches from the window's decor view, so the ids must exist in the
    // activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookStoreMoreActivity_ViewBinding(BookStoreMoreActivity target, View source) {
    this.target = target;

    target.mErrorContainer = Utils.findRequiredViewAsType(source, R.id.base_shelf_error_container, "field 'mErrorContainer'", LinearLayout.class);
    target.mErrorLayout = Utils.findRequiredViewAsType(source, R.id.base_shelf_takeview, "field 'mErrorLayout'", RelativeLayout.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.avi, "field 'loadingView'", AVLoadingIndicatorView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.common_toolbar_title_tv, "field 'mToolbarTitle'", TextView.class);
    // The field name and the id differ here (pullUpRefreshView and erl_refresh), so match by id
    // when editing the layout.
    target.pullUpRefreshView = Utils.findRequiredViewAsType(source, R.id.erl_refresh, "field 'pullUpRefreshView'", EasyRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_bookstore_more, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookStoreMoreActivity target = this.target;
    // Clearing target marks the binding as spent, so a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mErrorContainer = null;
    target.mErrorLayout = null;
    target.loadingView = null;
    target.mToolbar = null;
    target.mToolbarTitle = null;
    target.pullUpRefreshView = null;
    target.mRecyclerView = null;
  }
}
