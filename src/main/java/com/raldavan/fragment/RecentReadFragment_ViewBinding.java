/*
 * Connects a RecentReadFragment to its layout. The constructor stores eight views into the
 * fragment's fields. It also gives three operator views debouncing click listeners that forward to
 * onClickSelect, onClickDelete and onClickCancel. The binder keeps its own references to those
 * three views, so unbind can detach their listeners after nulling the fragment's fields. unbind
 * works only once and throws on a second call.
 */
package com.raldavan.fragment;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public final class RecentReadFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the single allowed unbind. Setting it to null makes later
   * calls fail.
   */
  private RecentReadFragment target;

  /**
   * Kept here because unbind nulls the fragment's mOperatorSelect first. This reference is then
   * the only way left to remove the listener.
   */
  private View selectView;

  private View deleteView;

  private View cancelView;

  @UiThread
  public RecentReadFragment_ViewBinding(final RecentReadFragment target, View source) {
    this.target = target;

    // Reused scratch variable. Each clickable view is fetched once without a type, then cast into
    // its field and given a listener.
    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.base_shelf_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mErrorContainer = Utils.findRequiredViewAsType(source, R.id.base_shelf_error_container, "field 'mErrorContainer'", LinearLayout.class);
    target.mErrorLayout = Utils.findRequiredViewAsType(source, R.id.base_shelf_takeview, "field 'mErrorLayout'", RelativeLayout.class);
    target.mOperatorContainer = Utils.findRequiredViewAsType(source, R.id.base_shelf_operator_container, "field 'mOperatorContainer'", RelativeLayout.class);
    // The description names both the field and the handler method, so a missing id reports which
    // of the two bindings failed.
    view = Utils.findRequiredView(source, R.id.base_shelf_operator_select, "field 'mOperatorSelect' and method 'onClickSelect'");
    target.mOperatorSelect = Utils.castView(view, R.id.base_shelf_operator_select, "field 'mOperatorSelect'", TextView.class);
    selectView = view;
    // The debouncing listener drops rapid repeat clicks, so a quick double tap does not run the
    // handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Calls the final constructor parameter, not this.target. The listener keeps reaching the
        // fragment until unbind detaches it.
        target.onClickSelect();
      }
    });
    view = Utils.findRequiredView(source, R.id.base_shelf_operator_delete, "field 'mOperatorDelete' and method 'onClickDelete'");
    target.mOperatorDelete = Utils.castView(view, R.id.base_shelf_operator_delete, "field 'mOperatorDelete'", TextView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.base_shelf_operator_cancel, "field 'mOperatorCancel' and method 'onClickCancel'");
    target.mOperatorCancel = Utils.castView(view, R.id.base_shelf_operator_cancel, "field 'mOperatorCancel'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCancel();
      }
    });
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.bookshelf_swiperefresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    // Takes a local snapshot of target, so the null check and all the resets below act on the same
    // fragment.
    RecentReadFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mErrorContainer = null;
    target.mErrorLayout = null;
    target.mOperatorContainer = null;
    target.mOperatorSelect = null;
    target.mOperatorDelete = null;
    target.mOperatorCancel = null;
    target.mSwipeRefreshLayout = null;

    // The anonymous listeners hold the fragment. Left on the views, they would keep it reachable
    // from the view tree after unbinding.
    selectView.setOnClickListener(null);
    selectView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
