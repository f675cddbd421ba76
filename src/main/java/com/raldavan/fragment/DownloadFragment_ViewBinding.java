/*
 * Binds DownloadFragment's views from an inflated layout and sends clicks on its select, delete
 * and cancel operator buttons to one handler. The constructor fills eight fragment fields and
 * keeps its own copies of the three clickable views. unbind nulls the fragment fields first, then
 * uses those copies to detach the listeners. Because all three buttons call magazineExpandClick
 * with the clicked view, the handler has to branch on that view to know which action was asked
 * for.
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

public final class DownloadFragment_ViewBinding implements Unbinder {
  private DownloadFragment target;

  /**
   * Held here because unbind clears the fragment's own field before it removes the listener.
   */
  private View operatorSelectView;

  private View operatorDeleteView;

  private View operatorCancelView;

  @UiThread
  public DownloadFragment_ViewBinding(final DownloadFragment target, View source) {
    this.target = target;

    View view;
    target.mErrorContainer = Utils.findRequiredViewAsType(source, R.id.base_shelf_error_container, "field 'mErrorContainer'", LinearLayout.class);
    target.mErrorLayout = Utils.findRequiredViewAsType(source, R.id.base_shelf_takeview, "field 'mErrorLayout'", RelativeLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.base_shelf_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mOperatorContainer = Utils.findRequiredViewAsType(source, R.id.base_shelf_operator_container, "field 'mOperatorContainer'", RelativeLayout.class);
    // Found as a plain View, cast for the field and given the listener, so all three uses share
    // one instance.
    view = Utils.findRequiredView(source, R.id.base_shelf_operator_select, "field 'mOperatorSelect' and method 'magazineExpandClick'");
    target.mOperatorSelect = Utils.castView(view, R.id.base_shelf_operator_select, "field 'mOperatorSelect'", TextView.class);
    operatorSelectView = view;
    // The debouncing listener skips a second click posted before the first has been handled, so
    // one quick double tap triggers the handler once.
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
    // This lookup comes after the listeners are set, so a missing id here throws with the buttons
    // already wired.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.bookshelf_swiperefresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    DownloadFragment target = this.target;
    // Calling unbind a second time throws here, leaving everything as the first call left it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mErrorContainer = null;
    target.mErrorLayout = null;
    target.mRecyclerView = null;
    target.mOperatorContainer = null;
    target.mOperatorSelect = null;
    target.mOperatorDelete = null;
    target.mOperatorCancel = null;
    target.mSwipeRefreshLayout = null;

    // Detaching the listeners drops the views' references to the fragment held by the anonymous
    // classes.
    operatorSelectView.setOnClickListener(null);
    operatorSelectView = null;
    operatorDeleteView.setOnClickListener(null);
    operatorDeleteView = null;
    operatorCancelView.setOnClickListener(null);
    operatorCancelView = null;
  }
}
