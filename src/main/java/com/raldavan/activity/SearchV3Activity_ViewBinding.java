/*
 * Binds a SearchV3Activity's search screen. It stores the edit box, result lists, tabs, spinner,
 * refresh layout and loading layout in the activity's fields. Clicks on the clear-history, back
 * and search buttons are routed to the activity's cleanHistory, onBack and search methods. The
 * three clickable views are kept in this binding's own fields so unbind can detach their listeners
 * after nulling the activity's fields.
 */
package com.raldavan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

import com.ajguan.library.EasyRefreshLayout;
import com.raldavan.widget.MyEditText;

public class SearchV3Activity_ViewBinding implements Unbinder {
  private SearchV3Activity target;

  /**
   * Held only so unbind can remove the click listener. The back and search views are kept the same
   * way, since they have no activity field.
   */
  private View cleanHistoryTarget;

  private View backTarget;

  private View searchTarget;

  @UiThread
  public SearchV3Activity_ViewBinding(SearchV3Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchV3Activity_ViewBinding(final SearchV3Activity target, View source) {
    this.target = target;

    View view;
    target.searchKeyView = Utils.findRequiredViewAsType(source, R.id.base_search_edit, "field 'searchKeyView'", MyEditText.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.search_result_textview, "field 'emptyView'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.searchGridview, "field 'recyclerView'", RecyclerView.class);
    // This view is both a field and a click target. It is fetched untyped first, then cast for the
    // field and kept for the listener.
    view = Utils.findRequiredView(source, R.id.search_history_clear, "field 'cleanHistoryView' and method 'cleanHistory'");
    target.cleanHistoryView = Utils.castView(view, R.id.search_history_clear, "field 'cleanHistoryView'", ImageView.class);
    cleanHistoryTarget = view;
    // ButterKnife's debouncing listener ignores further clicks until the main thread's queue has
    // run once, so a double tap calls cleanHistory only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cleanHistory();
      }
    });
    target.rsTypeView = Utils.findRequiredViewAsType(source, R.id.spinner_resource_type, "field 'rsTypeView'", Spinner.class);
    target.searchTabView = Utils.findRequiredViewAsType(source, R.id.search_tab, "field 'searchTabView'", TabLayout.class);
    target.pullUpRefreshView = Utils.findRequiredViewAsType(source, R.id.erl_refresh, "field 'pullUpRefreshView'", EasyRefreshLayout.class);
    target.historyLayout = Utils.findRequiredViewAsType(source, R.id.ll_history, "field 'historyLayout'", LinearLayout.class);
    target.historyRecyclerView = Utils.findRequiredViewAsType(source, R.id.history_recycler_view, "field 'historyRecyclerView'", RecyclerView.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.fl_loading, "field 'loadingLayout'", FrameLayout.class);
    // Bound only for its click; no activity field receives this view.
    view = Utils.findRequiredView(source, R.id.base_search_back, "method 'onBack'");
    backTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.base_search_search, "method 'search'");
    searchTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.search();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchV3Activity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchKeyView = null;
    target.emptyView = null;
    target.recyclerView = null;
    target.cleanHistoryView = null;
    target.rsTypeView = null;
    target.searchTabView = null;
    target.pullUpRefreshView = null;
    target.historyLayout = null;
    target.historyRecyclerView = null;
    target.loadingLayout = null;

    // Removing the listeners drops the anonymous classes that capture the activity, so the views
    // no longer reference it. Each holder is then nulled.
    cleanHistoryTarget.setOnClickListener(null);
    cleanHistoryTarget = null;
    backTarget.setOnClickListener(null);
    backTarget = null;
    searchTarget.setOnClickListener(null);
    searchTarget = null;
  }
}
