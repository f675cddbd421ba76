/*
 * Shows the details of one reading season: a title plus HTML content rendered in a web view.
 * initView wires the swipe-refresh listener, sets up the toolbar and starts a refresh, which calls
 * loadSeasonInfo. That method uses the locally cached ReadListData when its season id matches the
 * id given to initData, and otherwise fetches the data through Retrofit. Either path ends in
 * showSeasonInfo or showLoadError, and both stop and disable the refresh layout.
 */
package com.raldavan.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.BaseActivity;
import com.raldavan.config.AppConfig2;
import com.raldavan.jsbridge.BridgeWebView;
import com.raldavan.model.ReadListData;
import com.raldavan.model.instance.Response;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SeasonInfoActivity extends BaseActivity {


  @BindView(R.id.common_toolbar)
  Toolbar mToolbar;
  @BindView(R.id.common_toolbar_title_tv)
  TextView tvNavTitle;
  @BindView(R.id.srl_refresh)
  SwipeRefreshLayout mRefreshLayout;
  @BindView(R.id.tv_title)
  TextView tvTitle;
  @BindView(R.id.tv_content)
  BridgeWebView webView;


  /**
   * Read from the bundle key "seasonId". It stays null when no bundle or key is given, which makes
   * every load end in the error toast.
   */
  private String seasonId;//活动id

  @Override
  protected int getLayoutId() {
    return R.layout.activity_season_info;
  }

  @Override
  protected void initData(Bundle bundle) {
    if (null != bundle) {
      seasonId = bundle.getString("seasonId");
    }
  }

  @Override
  protected View getHeaderView() {
    return null;
  }

  @Override
  protected boolean hasToolbar() {
    return true;
  }

  @Override
  protected BackDirection getBackDirection() {
    return BackDirection.LEFT;
  }

  @Override
  protected void initView() {
    mRefreshLayout.setOnRefreshListener(refreshListener);
    setupToolbar();
    // Runs the first load immediately, so the screen does not wait for a swipe.
    startRefresh();

  }


  @Override
  protected void onDestroy() {
    if (webView != null) {
      // An empty page replaces the content and the history is cleared. The web view is then
      // detached from its parent before destroy, so it is out of the layout when it is released.
      webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
      webView.clearHistory();

      ((ViewGroup) webView.getParent()).removeView(webView);
      webView.destroy();
      webView = null;
    }
    super.onDestroy();
  }

  private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
    @Override
    public void onRefresh() {
      loadSeasonInfo();
    }
  };


  /**
   * 加载活动详情
   */
  private void loadSeasonInfo() {
    // Without an id no lookup is possible, so the error path runs and the spinner stops.
    if (seasonId == null) {
      showLoadError();
      return;
    }

    // The current season's data is cached locally; only other seasons are requested.
    ReadListData activeInfo = AppConfig2.getReadListData();
    // seasonId is parsed with Integer.valueOf, so a non-numeric id throws NumberFormatException
    // here. For example, "12" matches a cached season 12 and skips the network.
    if (activeInfo != null && activeInfo.getSeasonId() == Integer.valueOf(seasonId)) {
      ReadListData readListInfo = AppConfig2.getReadListData();
      if (readListInfo != null) {
        showSeasonInfo(readListInfo);
      } else {
        showLoadError();
      }
      return;
    }

    loadSeasonInfoFromNetwork();
  }


  private void loadSeasonInfoFromNetwork() {
    // The request subscribes on a new thread and delivers on the main thread, so showSeasonInfo
    // and showLoadError touch views on the UI thread.
    addSubscription(RetrofitManager.getService().getRankData(
        "read/readDataRank",
        AppConfig2.getInstanceId(),
        AppConfig2.getUserId(),
        AppConfig2.getUserToken(),
        Integer.valueOf(seasonId),
        AppConfig2.getProductId())
        .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<Response<ReadListData>>() {
      @Override
      protected void onSuccess(Response<ReadListData> response) {
        // Only response code 0 shows data. Any other code, like a failure reaching onFailure,
        // shows the error toast.
        if (response.code == 0) {
          showSeasonInfo(response.data);
        } else {
          showLoadError();
        }
      }

      @Override
      protected void onFailure(String msg) {
        showLoadError();
      }
    }));
  }

  private void setupToolbar() {
    mToolbar.setTitle("");
    tvNavTitle.setVisibility(View.VISIBLE);
    tvNavTitle.setText(getText(R.string.season_active));
    setSupportActionBar(mToolbar);
    ActionBar supportActionBar = getSupportActionBar();
    if (supportActionBar != null) {
      supportActionBar.setDisplayHomeAsUpEnabled(true);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }


  private void startRefresh() {
    // Skips when a refresh is already showing, so a second call does not start another load.
    if (!mRefreshLayout.isRefreshing()) {
      mRefreshLayout.setRefreshing(true);
      refreshListener.onRefresh();
    }
  }

  private void stopRefresh() {
    // Disabling the layout after any outcome means the user cannot pull to reload. The spinner is
    // cleared only if it is showing.
    mRefreshLayout.setEnabled(false);
    if (mRefreshLayout.isRefreshing()) {
      mRefreshLayout.setRefreshing(false);
    }
  }


  /**
   * 展示活动详情
   */
  private void showSeasonInfo(ReadListData readListInfo) {
    stopRefresh();
    tvTitle.setText(readListInfo.getTitle());
    // Empty or null content leaves the web view as it was, while the title is still set.
    if (!TextUtils.isEmpty(readListInfo.getContent())) {
      loadContentHtml(readListInfo.getContent());
    }
  }

  private void showLoadError() {
    stopRefresh();
    Toast.makeText(this, "活动详情获取失败，请稍后！", Toast.LENGTH_SHORT).show();
  }


  private void loadContentHtml(String content) {
    // The HTML loads with no base URL, and the transparent background lets the layout behind the
    // web view show through.
    webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    webView.setBackgroundColor(getResources().getColor(R.color.transparent));
    WebSettings settings = webView.getSettings();

    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    settings.setJavaScriptEnabled(true);
    webView.requestFocus();

    // Links in the content open in a separate web view activity.
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("webUrl", url);
        openActivity(DefaultWebViewActivity.class, bundle);
        // Returning true tells the web view not to load the URL itself. DefaultWebViewActivity
        // receives the URL under "webUrl".
        return true;
      }
    });
  }



}
