/*
 * Binds SearchV2Activity's views into its fields by id and wires five of them to the activity's
 * click handlers through DebouncingOnClickListener. The view references kept on this binding exist
 * so that unbind can detach those listeners. Views without handlers are only found, cast and
 * stored. unbind clears the activity's fields first and then removes each listener and drops the
 * reference.
 */
package com.raldavan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

import com.raldavan.widget.MyEditText;

import info.hoang8f.android.segmented.SegmentedGroup;

public class SearchV2Activity_ViewBinding implements Unbinder {
  private SearchV2Activity target;

  /**
   * These five fields hold the clickable views so that unbind can remove their listeners; the
   * matching fields on the target are nulled separately.
   */
  private View viewSearchBack;

  private View viewSearchSearch;

  private View viewSearchPosition;

  private View viewPostionAddress;

  private View viewLastSearch;

  @UiThread
  public SearchV2Activity_ViewBinding(SearchV2Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchV2Activity_ViewBinding(final SearchV2Activity target, View source) {
    this.target = target;

    View view;
    // findRequiredView and castView are split here because the same view is needed both as a typed
    // field and as the click source.
    view = Utils.findRequiredView(source, R.id.base_search_back, "field 'mRelayBack' and method 'onBackClick'");
    target.mRelayBack = Utils.castView(view, R.id.base_search_back, "field 'mRelayBack'", RelativeLayout.class);
    viewSearchBack = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap calls the handler only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    // mEditText is the app's own MyEditText type, so the cast fails if the layout uses a plain
    // EditText under this id.
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.base_search_edit, "field 'mEditText'", MyEditText.class);
    view = Utils.findRequiredView(source, R.id.base_search_search, "field 'mRelaySearch' and method 'onSearchClick'");
    target.mRelaySearch = Utils.castView(view, R.id.base_search_search, "field 'mRelaySearch'", RelativeLayout.class);
    viewSearchSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.base_search_position, "field 'mRelayPlace' and method 'onPositionClick'");
    target.mRelayPlace = Utils.castView(view, R.id.base_search_position, "field 'mRelayPlace'", RelativeLayout.class);
    viewSearchPosition = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPositionClick();
      }
    });
    target.mTvChangeProvince = Utils.findRequiredViewAsType(source, R.id.base_search_change, "field 'mTvChangeProvince'", TextView.class);
    target.mTvPostionTip = Utils.findRequiredViewAsType(source, R.id.search_paper_postion_tip, "field 'mTvPostionTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.search_paper_postion_address, "field 'mTvPostionAddress' and method 'onPaperPositionAddress'");
    target.mTvPostionAddress = Utils.castView(view, R.id.search_paper_postion_address, "field 'mTvPostionAddress'", TextView.class);
    viewPostionAddress = view;
    // Unlike the back, search and position handlers, this one receives the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPaperPositionAddress(p0);
      }
    });
    target.mSearchPaperLastSearchTip = Utils.findRequiredViewAsType(source, R.id.search_paper_last_search_tip, "field 'mSearchPaperLastSearchTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.search_paper_last_search, "field 'mSearchPaperLastSearch' and method 'onPaperLastSearchPostion'");
    target.mSearchPaperLastSearch = Utils.castView(view, R.id.search_paper_last_search, "field 'mSearchPaperLastSearch'", TextView.class);
    viewLastSearch = view;
    // Same pattern as the address row: the handler gets the clicked TextView.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPaperLastSearchPostion(p0);
      }
    });
    target.mSearchPaperProvince = Utils.findRequiredViewAsType(source, R.id.search_paper_province, "field 'mSearchPaperProvince'", TextView.class);
    target.searchGridview = Utils.findRequiredViewAsType(source, R.id.searchGridview, "field 'searchGridview'", RecyclerView.class);
    target.mSearachHistoryContainer = Utils.findRequiredViewAsType(source, R.id.searchhistory_container, "field 'mSearachHistoryContainer'", LinearLayout.class);
    target.searchHistoryListView = Utils.findRequiredViewAsType(source, R.id.search_history_listview, "field 'searchHistoryListView'", RecyclerView.class);
    target.searchResultTextview = Utils.findRequiredViewAsType(source, R.id.search_result_textview, "field 'searchResultTextview'", TextView.class);
    target.mBtnSearchClear = Utils.findRequiredViewAsType(source, R.id.search_history_clear, "field 'mBtnSearchClear'", Button.class);
    // SegmentedGroup comes from the segmented-control library imported above.
    target.mSearchSegemntGroup = Utils.findRequiredViewAsType(source, R.id.search_segmented2, "field 'mSearchSegemntGroup'", SegmentedGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchV2Activity target = this.target;
    // Calling unbind twice throws, because target is already null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRelayBack = null;
    target.mEditText = null;
    target.mRelaySearch = null;
    target.mRelayPlace = null;
    target.mTvChangeProvince = null;
    target.mTvPostionTip = null;
    target.mTvPostionAddress = null;
    target.mSearchPaperLastSearchTip = null;
    target.mSearchPaperLastSearch = null;
    target.mSearchPaperProvince = null;
    target.searchGridview = null;
    target.mSearachHistoryContainer = null;
    target.searchHistoryListView = null;
    target.searchResultTextview = null;
    target.mBtnSearchClear = null;
    target.mSearchSegemntGroup = null;

    // Removing the listeners drops the anonymous listeners, which hold the activity as target, so
    // the views no longer keep it reachable after unbind.
    viewSearchBack.setOnClickListener(null);
    viewSearchBack = null;
    viewSearchSearch.setOnClickListener(null);
    viewSearchSearch = null;
    viewSearchPosition.setOnClickListener(null);
    viewSearchPosition = null;
    viewPostionAddress.setOnClickListener(null);
    viewPostionAddress = null;
    viewLastSearch.setOnClickListener(null);
    viewLastSearch = null;
  }
}
