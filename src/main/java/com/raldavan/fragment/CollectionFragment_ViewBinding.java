/*
 * Binds CollectionFragment's views from an inflated layout and routes clicks on its three operator
 * buttons to one handler. The constructor fills eight fields of the fragment and keeps its own
 * references to the three clickable views. unbind nulls the fragment fields first, then detaches
 * the listeners through those kept references. Every operator click calls magazineExpandClick with
 * the clicked view, so the handler must tell select, delete and cancel apart by the view it
 * receives.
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

public final class CollectionFragment_ViewBinding implements Unbinder {
  private CollectionFragment target;

  /**
   * Kept only so unbind can remove the listener; the matching fragment field is already nulled by
   * then and cannot be used for this.
   */
  private View operatorSelectView;

  private View operatorDeleteView;

  private View operatorCancelView;

  @UiThread
  public CollectionFragment_ViewBinding(final CollectionFragment target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.base_shelf_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mErrorContainer = Utils.findRequiredViewAsType(source, R.id.base_shelf_error_container, "field 'mErrorContainer'", LinearLayout.class);
    target.mErrorLayout = Utils.findRequiredViewAsType(source, R.id.base_shelf_takeview, "field 'mErrorLayout'", RelativeLayout.class);
    target.mOperatorContainer = Utils.findRequiredViewAsType(source, R.id.base_shelf_operator_container, "field 'mOperatorContainer'", RelativeLayout.class);
    // The view is found once as a plain View and then cast for the field, so the field and the
    // view that gets the listener are the same object.
    view = Utils.findRequiredView(source, R.id.base_shelf_operator_select, "field 'mOperatorSelect' and method 'magazineExpandClick'");
    target.mOperatorSelect = Utils.castView(view, R.id.base_shelf_operator_select, "field 'mOperatorSelect'", TextView.class);
    operatorSelectView = view;
    // DebouncingOnClickListener ignores clicks that arrive before the previous one has been posted
    // through, so a fast double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.magazineExpandClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.base_shelf_operator_delete, "field 'mOperatorDelete' and method 'magazineExpandClick'");
    target.mOperatorDelete = Utils.castView(view, R.id.base_shelf_operator_delete, "field 'mOperatorDelete'", TextView.class);
    operatorDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.magazineExpandClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.base_shelf_operator_cancel, "field 'mOperatorCancel' and method 'magazineExpandClick'");
    target.mOperatorCancel = Utils.castView(view, R.id.base_shelf_operator_cancel, "field 'mOperatorCancel'", TextView.class);
    operatorCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.magazineExpandClick(v);
      }
    });
    // The swipe layout is the last lookup, so a missing bookshelf_swiperefresh id fails only after
    // the three listeners have already been attached.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.bookshelf_swiperefresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    CollectionFragment target = this.target;
    // A second unbind throws here before any field or listener is touched.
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

    // Listeners are removed so the views no longer reference the fragment through the anonymous
    // listeners.
    operatorSelectView.setOnClickListener(null);
    operatorSelectView = null;
    operatorDeleteView.setOnClickListener(null);
    operatorDeleteView = null;
    operatorCancelView.setOnClickListener(null);
    operatorCancelView = null;
  }
}
