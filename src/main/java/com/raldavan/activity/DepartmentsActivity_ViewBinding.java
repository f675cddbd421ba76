/*
 * Binds six views of DepartmentsActivity into its fields by id and clears them again on unbind. It
 * wires no click listeners, so unbind only nulls the fields.
 */
package com.raldavan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public class DepartmentsActivity_ViewBinding implements Unbinder {
  private DepartmentsActivity target;

  @UiThread
  public DepartmentsActivity_ViewBinding(DepartmentsActivity target) {
    // The decor view is the search root, so this constructor only works after the content view has
    // been set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DepartmentsActivity_ViewBinding(DepartmentsActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, and the
    // quoted field name appears in that error.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rl_departmrnts_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'mToolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.common_toolbar_title_tv, "field 'tvTitle'", TextView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_refresh, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.searchEditView = Utils.findRequiredViewAsType(source, R.id.et_seach, "field 'searchEditView'", EditText.class);
    target.searchSubmit = Utils.findRequiredViewAsType(source, R.id.iv_search, "field 'searchSubmit'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DepartmentsActivity target = this.target;
    // A second unbind throws because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mToolbar = null;
    target.tvTitle = null;
    target.mRefreshLayout = null;
    target.searchEditView = null;
    target.searchSubmit = null;
  }
}
