/*
 * Runs a search screen whose mode (1, 2 or 3) comes from the launch bundle's "searchType". It
 * shows the user's past queries for that mode, sends keyword searches through ApiClient and shows
 * the matching issues in a grid. Mode 2 also looks up the device's province and can list
 * provinces, cached per user, so issues can be loaded by area. Both search paths refill the shared
 * issueList, record the query in SearchHistoryManager and build a new SearchResultAdapter over
 * that list; markSubscribedIssues keeps each issue's subscribe flag in step with
 * AppConfig2.subscribeIdMap. Result cells subscribe an issue (locally or online depending on
 * AppConfig2.loginType) or open a reader chosen by resource type, permission and orientation.
 */
package com.raldavan.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.teldadex.R;

import com.google.gson.reflect.TypeToken;
import com.raldavan.activity.loginv2.LoginV2Activity;
import com.raldavan.api.ApiClient;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.UrlFactory;
import com.raldavan.base.BaseActivity;
import com.raldavan.data.SearchHistoryManager;
import com.raldavan.db.SubscribeStore;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppFlags;
import com.raldavan.config.AppContext;
import com.raldavan.config.ListenChecker;
import com.raldavan.model.AreaSina;
import com.raldavan.model.BaseResponse;
import com.raldavan.model.InstanceInfo;
import com.raldavan.model.IssueInfo;
import com.raldavan.model.ProvinceMap;
import com.raldavan.model.Result;
import com.raldavan.utils.CacheManager;
import com.raldavan.utils.ItemUtils;
import com.raldavan.utils.JsonUtils;
import com.raldavan.utils.EventTracker;
import com.raldavan.utils.PrefsUtils;
import com.raldavan.utils.StringUtils;
import com.raldavan.utils.SyncParams;
import com.raldavan.utils.network.NetworkUtils;
import com.raldavan.widget.LoadingDialog;
import com.raldavan.widget.MyEditText;
import com.raldavan.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import cn.com.teldadex.GlideUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import com.badoo.mobile.util.WeakHandler;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.base_search_back)
    RelativeLayout mRelayBack;
    @BindView(R.id.base_search_search)
    RelativeLayout mRelaySearch;
    /**
     * Entry to the province picker; initView makes it visible only in mode 2.
     */
    @BindView(R.id.base_search_position)
    RelativeLayout mRelayPlace;

    @BindView(R.id.searchGridview)
    RecyclerView searchGridview;
    @BindView(R.id.search_result_textview)
    TextView searchResultTextview;

    @BindView(R.id.base_search_edit)
    MyEditText mEditText;
    @BindView(R.id.searchhistory_container)
    LinearLayout mSearachHistoryContainer;
    @BindView(R.id.search_history_clear)
    Button mBtnSearchClear;
    @BindView(R.id.search_history_listview)
    RecyclerView searchHistoryListView;
    /**
     * Backing list of HistoryAdapter. The history callbacks refill it in place, and a tapped
     * history row reads it by position, so its order must match the rows on screen.
     */
    private List<String> historyKeywords = new ArrayList<>();
    /**
     * Stays null until a non-empty history has loaded once; the clear handler checks for that
     * before notifying.
     */
    private HistoryAdapter historyAdapter = null;
    @BindView(R.id.base_search_change)
    TextView mTvChangeProvince;
    /**
     * This label and the last-search and position rows form the province panel. loadProvinceList
     * shows all five, loadIssuesByProvince hides all five, and a keyword search hides only this
     * label and the two last-search rows.
     */
    @BindView(R.id.search_paper_province)
    TextView mSearchPaperProvince;
    @BindView(R.id.search_paper_last_search_tip)
    TextView mSearchPaperLastSearchTip;
    @BindView(R.id.search_paper_last_search)
    TextView mSearchPaperLastSearch;
    @BindView(R.id.search_paper_postion_tip)
    TextView mTvPostionTip;
    @BindView(R.id.search_paper_postion_address)
    TextView mTvPostionAddress;

    private static final String PAGE_NAME = "search";

    /**
     * The only message historyHandler acts on; it is sent after history loads so the list is
     * rebuilt inside the handler callback.
     */
    private static final int MSG_UPDATE_HISTORY = 1;

    /**
     * Built once in initView and shown for each network request; onStop dismisses it and onDestroy
     * releases it.
     */
    private LoadingDialog loadingDialog = null;
    private SearchResultAdapter searchResultAdapter;
    /**
     * Mode 1, 2 or 3, overwritten by initData. It is sent to the server, picks the history bucket
     * and decides whether issue names and the province picker are shown.
     */
    private int searchType = 1;
    /**
     * Cell width used as pixels for max text widths, badge sizes and cover width; initItemSize
     * recomputes it.
     */
    private float itemWidth;
    /**
     * Cover height, kept at 1.38 times itemWidth by initItemSize.
     */
    private float itemHeight;
    /**
     * Last keyword sent from the search button or a history row.
     */
    private String searchKeyword;
    /**
     * Issues shown in the result grid. It is cleared and refilled on each non-empty result, so the
     * adapter and markSubscribedIssues always work on the same list object.
     */
    private ArrayList<IssueInfo> issueList = new ArrayList<>();
    /**
     * Province last chosen, or the located one at start; used in the header text and as the
     * fallback for the last-search row.
     */
    private String selectedProvince;
    /**
     * Province returned by the mode-2 location lookup; null until that request succeeds.
     */
    private String locatedProvince;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initData(Bundle parms) {
        // getInt returns 0 when the key is absent; 0 matches no case in initView,
        // loadSearchHistory or the clear handler.
        searchType = parms.getInt("searchType");
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected void initView() {
        // Only mode 2 makes the picker visible; any other value outside 1–3 leaves the layout's
        // visibility as is.
        switch (searchType) {
            case 1:
                mRelayPlace.setVisibility(View.GONE);
                break;
            case 2:
                mRelayPlace.setVisibility(View.VISIBLE);
                break;
            case 3:
                mRelayPlace.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Sizes are computed before any adapter binds, because binding reads itemWidth and
        // itemHeight.
        initItemSize();
        initGridLayout();
        initListeners();
        loadSearchHistory();
        // Search methods only show and dismiss this dialog; they never create another.
        loadingDialog = LoadingDialog.create(SearchActivity.this, LoadingDialog.LoadingStyle.CIRCLE).setMessage(getString(R.string.search_dialog_notice));
        // Mode 2 looks up the device's province once so the province panel can offer it as the
        // current position.
        if (2 == searchType) {
            String url = UrlFactory.server("http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json");
            addSubscription(ApiClient.getService()
                    .getArea(url)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriber<AreaSina>() {
                        @Override
                        protected void onSuccess(AreaSina response) {
                            // Both fields start as the located province; picking another province
                            // later changes only selectedProvince.
                            locatedProvince = response.getProvince();
                            selectedProvince = response.getProvince();
                            if (!StringUtils.isEmpty(selectedProvince)) {
                                mTvChangeProvince.setText(String.format(getString(R.string.paper_change_province), selectedProvince));
                                // The address row is filled here only if the province panel is
                                // already open; otherwise loadProvinceList fills it from
                                // locatedProvince when it opens. The last-search row takes the
                                // located province only while it is still empty.
                                if (View.VISIBLE == mTvPostionAddress.getVisibility()) {
                                    mTvPostionAddress.setText(locatedProvince);
                                    if (View.VISIBLE == mSearchPaperLastSearch.getVisibility()) {
                                        if (StringUtils.isEmpty(mSearchPaperLastSearch.getText().toString())) {
                                            mSearchPaperLastSearch.setText(selectedProvince);
                                        }
                                    }
                                }
                            } else {
                                // An empty province is handled like a failed lookup: the address
                                // row gets a fixed failure text and is disabled so taps on it fire
                                // nothing.
                                mTvPostionAddress.setText("定位失败");
                                mTvPostionAddress.setEnabled(false);
                            }
                        }

                        @Override
                        protected void onError(String error) {
                            // Same failure handling as an empty province, so the row can't start a
                            // load with no located province.
                            mTvPostionAddress.setText("定位失败");
                            mTvPostionAddress.setEnabled(false);
                        }
                    }));
        }
    }

    /**
     * Wires the clear button, gives the history list a vertical layout manager and makes the
     * keyboard's search action run searchIssues.
     */
    public void initListeners() {
        mBtnSearchClear.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        searchHistoryListView.setLayoutManager(layoutManager);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean is_search = false;
                // IME_NULL comes from the Enter key, which arrives as a down and an up event.
                // Searching only on ACTION_DOWN, or when a soft keyboard action sends a null
                // event, runs one search per press; returning true for both events consumes the up
                // event as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        String query = textView.getText().toString().trim();
                        searchIssues(query);
                    }
                    is_search = true;
                }
                return is_search;
            }
        });
    }

    /**
     * View changes for history go through this handler's callback instead of being made inside the
     * SearchHistoryManager callback.
     */
    private WeakHandler historyHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_HISTORY:
                    // The adapter is rebuilt over historyKeywords on each update; an empty list
                    // hides the whole section, clear button included.
                    if (historyKeywords.size() > 0) {
                        mSearachHistoryContainer.setVisibility(View.VISIBLE);
                        historyAdapter = new HistoryAdapter(SearchActivity.this, historyKeywords, R.layout.item_search_history);
                        searchHistoryListView.setAdapter(historyAdapter);
                    } else {
                        mSearachHistoryContainer.setVisibility(View.GONE);
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * Asks SearchHistoryManager for this user's history in the current mode; the three branches
     * differ only in the mode number passed. An empty result changes neither historyKeywords nor
     * the view, so the section keeps its layout visibility.
     */
    private void loadSearchHistory() {
        if (searchType == 1) {
            SearchHistoryManager.getInstance().loadHistory(
                    AppConfig2.getUserId(), 1,
                    new SearchHistoryManager.HistoryCallback() {
                        @Override
                        public void onLoaded(List<String> history) {
                            if (history.size() > 0) {
                                // The list is cleared and refilled in place because HistoryAdapter
                                // holds this same list object.
                                historyKeywords.clear();
                                historyKeywords.addAll(history);
                                historyHandler.sendEmptyMessage(MSG_UPDATE_HISTORY);
                            }
                        }
                    }
            );
        } else if (searchType == 2) {
            SearchHistoryManager.getInstance().loadHistory(
                    AppConfig2.getUserId(), 2,
                    new SearchHistoryManager.HistoryCallback() {
                        @Override
                        public void onLoaded(List<String> history) {
                            if (history.size() > 0) {
                                historyKeywords.clear();
                                historyKeywords.addAll(history);
                                historyHandler.sendEmptyMessage(MSG_UPDATE_HISTORY);
                            }
                        }
                    }
            );
        } else if (searchType == 3) {
            SearchHistoryManager.getInstance().loadHistory(
                    AppConfig2.getUserId(), 3,
                    new SearchHistoryManager.HistoryCallback() {
                        @Override
                        public void onLoaded(List<String> history) {
                            if (history.size() > 0) {
                                historyKeywords.clear();
                                historyKeywords.addAll(history);
                                historyHandler.sendEmptyMessage(MSG_UPDATE_HISTORY);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Splits the screen width into weight + 1 cells after taking out 20 per gap for weight + 3
     * gaps. Example: weight 3 on a 1080-wide screen gives spaceTotal 120, itemWidth (1080 − 120) /
     * 4 = 240 and itemHeight 240 × 1.38 = 331.2.
     */
    private void initItemSize() {
        int weight = getResources().getInteger(R.integer.main_fragment_type_weight);
        // The float divisor 1f in the next line keeps the width fractional instead of truncating
        // it in integer division.
        int spaceTotal = 20 * (weight + 3);
        itemWidth = (AppContext.getScreenWidth(this) - spaceTotal) / (weight + 1f);
        itemHeight = 1.38f * itemWidth;
    }

    /**
     * Picks 4 columns in portrait and 5 in landscape; any other orientation value keeps 4.
     */
    private void initGridLayout() {
        int columnSize = 4;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            columnSize = 4;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columnSize = 5;
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, columnSize);
        // 1 is LinearLayoutManager.VERTICAL, so the grid scrolls vertically.
        gridLayoutManager.setOrientation(1);
        searchGridview.setHasFixedSize(true);
        searchGridview.setLayoutManager(gridLayoutManager);
    }

    /**
     * When the activity receives a configuration change, columns and cell sizes are recomputed for
     * the new orientation and width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initGridLayout();
        initItemSize();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Page analytics start here and end in onPause, so the two calls stay paired. Cell sizes and
     * columns are recomputed on every return to the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(PAGE_NAME);
        MobclickAgent.onResume(this);
        EventTracker.onEvent(9999, 20017);

        initItemSize();
        initGridLayout();

        if (issueList != null && issueList.size() > 0) {
            // Flags are rebuilt from AppConfig2.subscribeIdMap, so subscriptions made on another
            // screen show up here after a return.
            markSubscribedIssues();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(PAGE_NAME);
        MobclickAgent.onPause(this);
        EventTracker.onEvent(9998, 20017);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The dialog is dismissed here and kept, so a search after returning can show it again.
        loadingDialog.dismiss();
        // Clears the static LoadingDialog.instance field while this activity keeps its own
        // loadingDialog reference.
        LoadingDialog.instance = null;
    }

    /**
     * Dismisses the dialog before super.onDestroy and drops the reference so it does not outlive
     * the activity; the null check allows a second dismissal after onStop.
     */
    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Only the clear-history button is routed here. The in-memory list is cleared first, then the
     * mode's history is deleted with a null keyword, unlike the per-keyword deletes after a
     * search.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_history_clear:
                historyKeywords.clear();
                if (searchType == 1) {
                    SearchHistoryManager.getInstance().delete(AppConfig2.getUserId(), 1, null);
                } else if (searchType == 2) {
                    SearchHistoryManager.getInstance().delete(AppConfig2.getUserId(), 2, null);
                } else if (searchType == 3) {
                    SearchHistoryManager.getInstance().delete(AppConfig2.getUserId(), 3, null);
                }
                // Click handlers already run on the main thread, so runOnUiThread runs this at
                // once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no history ever loaded the adapter is null; the success toast still
                        // shows.
                        if (historyAdapter != null) {
                            historyAdapter.notifyDataSetChanged();
                        }
                        showToast(SearchActivity.this.getResources().getString(R.string.search_clear_success));
                    }
                });
                break;
        }
    }

    /**
     * Loads issues for the text in the last-search row, which holds the stored last pick or,
     * failing that, selectedProvince or the located province.
     */
    @OnClick(R.id.search_paper_last_search)
    void onPaperLastSearchPostion(View view) {
        loadIssuesByProvince(mSearchPaperLastSearch.getText().toString());
    }

    /**
     * Uses the located province; initView disables this row when the lookup fails.
     */
    @OnClick(R.id.search_paper_postion_address)
    void onPaperPositionAddress(View view) {
        loadIssuesByProvince(locatedProvince);
    }

    /**
     * Records the search with analytics before any check, so empty keywords are tracked too. Empty
     * input shows a toast, no network shows another. Otherwise it hides history and grid, shows
     * the dialog and calls Search.searchList with the mode, the current instance id (0 when none)
     * and the keyword.
     */
    private void searchIssues(final String keyword) {
        EventTracker.onSearch(keyword, "", searchType);
        if (!TextUtils.isEmpty(keyword)) {
            if (!NetworkUtils.isNetworkConnected(this)) {
                ToastUtils.makeText(this, getString(R.string.networking_unconnected), Toast.LENGTH_SHORT).show();
            } else {
                loadingDialog.show();
                mSearachHistoryContainer.setVisibility(View.GONE);
                searchGridview.setVisibility(View.GONE);
                InstanceInfo.InstanceInfoBean.BaseBean currentInstance = AppConfig2.getInstanceBase();
                addSubscription(ApiClient.getService()
                        .getSearchList("Search.searchList", searchType, currentInstance == null ? 0 : currentInstance.getId(), keyword, 0, 0)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ApiSubscriber<BaseResponse<List<IssueInfo>>>() {
                            @Override
                            protected void onSuccess(BaseResponse<List<IssueInfo>> response) {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }

                                // A non-empty result replaces issueList, stores the keyword as a
                                // history entry and hides the province panel. Subscribe flags are
                                // refreshed before the adapter is built so cells bind the current
                                // state.
                                if (response != null
                                        && response.data != null
                                        && response.data.size() > 0) {
                                    issueList.clear();
                                    issueList.addAll(response.data);

                                    // Deleting the keyword before inserting it keeps a single
                                    // history entry per keyword and mode.
                                    SearchHistoryManager.getInstance().delete(AppConfig2.getUserId(), searchType, keyword);
                                    SearchHistoryManager.getInstance().insert(keyword, searchType, 1, AppConfig2.getUserId(), searchType);

                                    mSearchPaperProvince.setVisibility(View.GONE);
                                    mSearchPaperLastSearchTip.setVisibility(View.GONE);
                                    mSearchPaperLastSearch.setVisibility(View.GONE);
                                    markSubscribedIssues();
                                    searchResultTextview.setVisibility(View.GONE);
                                    searchGridview.setVisibility(View.VISIBLE);
                                    // A new adapter is set for each result rather than notifying
                                    // the old one.
                                    searchResultAdapter = new SearchResultAdapter(SearchActivity.this, issueList);
                                    searchGridview.setAdapter(searchResultAdapter);
                                } else {
                                    searchGridview.setVisibility(View.GONE);
                                    searchResultTextview.setText(getResources().getString(R.string.search_result_exception_notice));
                                    searchResultTextview.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            protected void onError(String error) {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                searchGridview.setVisibility(View.GONE);
                                searchResultTextview.setVisibility(View.VISIBLE);
                            }
                        }));
            }
        } else {
            showToast(getResources().getString(R.string.search_content_null));
        }
    }

    /**
     * 检查已订阅的期刊，并设置其订阅状态
     */
    private void markSubscribedIssues() {
        // An issue counts as subscribed when StringUtils.toKey of its id is a key in
        // AppConfig2.subscribeIdMap (indexOfKey is negative when absent). Flags are set both ways,
        // so an issue unsubscribed elsewhere goes back to 0.
        for (IssueInfo info : issueList) {
            if (AppConfig2.subscribeIdMap.indexOfKey(StringUtils.toKey(info.getIssueId())) < 0) {
                info.setIsSubscribe(0);
            } else {
                info.setIsSubscribe(1);
            }
        }
    }

    /**
     * Loads one province's issues: stores it as selectedProvince, updates the header text and
     * calls Resource.paperIssuesByArea with the province and instance id (0 when none). After any
     * successful response, even an empty one, the province panel is hidden; on error only a toast
     * shows and the panel stays open.
     */
    private void loadIssuesByProvince(@NonNull final String province) {
        EventTracker.onSearch("", province, searchType);
        selectedProvince = province;
        mTvChangeProvince.setText(String.format(getString(R.string.paper_change_province), selectedProvince));
        loadingDialog.show();
        InstanceInfo.InstanceInfoBean.BaseBean currentInstance = AppConfig2.getInstanceBase();
        addSubscription(ApiClient.getService()
                .getIssueInfoByArea("Resource.paperIssuesByArea", province, currentInstance != null ? currentInstance.getId() : 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<BaseResponse<List<IssueInfo>>>() {
                    @Override
                    protected void onSuccess(BaseResponse<List<IssueInfo>> response) {
                        loadingDialog.dismiss();
                        if (response != null
                                && response.data != null
                                && response.data.size() > 0) {
                            issueList.clear();
                            issueList.addAll(response.data);
                            searchResultTextview.setVisibility(View.GONE);
                            searchGridview.setVisibility(View.VISIBLE);
                            searchResultAdapter = new SearchResultAdapter(SearchActivity.this, issueList);
                            searchGridview.setAdapter(searchResultAdapter);
                            // Province names go into the same history as keywords for this mode,
                            // so tapping one later runs it through searchIssues as a keyword.
                            SearchHistoryManager.getInstance().delete(AppConfig2.getUserId(), searchType, province);
                            SearchHistoryManager.getInstance().insert(province, searchType, 1, AppConfig2.getUserId(), searchType);
                        } else {
                            searchGridview.setVisibility(View.GONE);
                            searchResultTextview.setVisibility(View.VISIBLE);
                        }
                        // Runs after both the non-empty and empty branches, so the panel closes
                        // whenever the server answers.
                        mSearchPaperProvince.setVisibility(View.GONE);
                        mSearchPaperLastSearchTip.setVisibility(View.GONE);
                        mSearchPaperLastSearch.setVisibility(View.GONE);
                        mTvPostionTip.setVisibility(View.GONE);
                        mTvPostionAddress.setVisibility(View.GONE);
                    }

                    @Override
                    protected void onError(String error) {
                        // The dialog is dismissed before the toast; the grid and panel are left as
                        // they were.
                        loadingDialog.dismiss();
                        showToast(getString(R.string.net_error));
                    }
                }));
    }

    /**
     * Sends the raw text without trimming, unlike the keyboard path, then drops focus and hides
     * the clear button.
     */
    @OnClick(R.id.base_search_search)
    void onSearchClick() {
        searchKeyword = mEditText.getText().toString();
        searchIssues(searchKeyword);
        mEditText.clearFocus();
        mBtnSearchClear.setVisibility(View.GONE);
    }

    @OnClick(R.id.base_search_back)
    void onBackClick() {
        finish();
    }

    /**
     * Opens the province list and hides the clear button.
     */
    @OnClick(R.id.base_search_position)
    void onPositionClick() {
        loadProvinceList();
        mBtnSearchClear.setVisibility(View.GONE);
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected BackDirection getBackDirection() {
        return BackDirection.LEFT;
    }

    /**
     * Binds each keyword to a history row; a tap reads historyKeywords by position, which matches
     * because the adapter shares that list.
     */
    private class HistoryAdapter extends SuperAdapter<String> {

        HistoryAdapter(Context context, List<String> items, int layoutId) {
            super(context, items, layoutId);
        }

        @Override
        public void onBind(SuperViewHolder holder, int weight, final int position, String item) {
            holder.setText(R.id.search_history_text, item);
            holder.setOnClickListener(R.id.search_history_container, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //开始搜索
                    searchKeyword = historyKeywords.get(position);
                    searchIssues(searchKeyword);
                }
            });
        }
    }

    /**
     * A tap stores the province name under "lastpaperposition" before loading, so the last-search
     * row shows it the next time the list opens.
     */
    private class ProvinceAdapter extends SuperAdapter<ProvinceMap> {

        ProvinceAdapter(Context context, List<ProvinceMap> items, int layoutId) {
            super(context, items, layoutId);
        }

        @Override
        public void onBind(SuperViewHolder holder, int weight, final int position, final ProvinceMap province) {
            holder.setText(R.id.item_province_text, province.getName());
            holder.setOnClickListener(R.id.item_province_cardview, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefsUtils.putString("lastpaperposition", province.getName());
                    loadIssuesByProvince(province.getName());
                }
            });
        }
    }

    /**
     * Binds one issue cell: sizes text, badges and cover from itemWidth and itemHeight, shows the
     * subscribe state and attaches the subscribe and open handlers.
     */
    private class SearchResultAdapter extends SuperAdapter<IssueInfo> {

        SearchResultAdapter(Context context, List<IssueInfo> items) {
            super(context, items, R.layout.item_search);
        }

        @Override
        public void onBind(SuperViewHolder holder, int weight, final int position, final IssueInfo item) {
            TextView title = (TextView) holder.findViewById(R.id.iv_search_name);
            TextView issueName = (TextView) holder.findViewById(R.id.iv_search_issuename);
            // Max widths keep long titles and issue names inside the cell width.
            title.setMaxWidth((int) itemWidth);
            issueName.setMaxWidth((int) itemWidth);
            title.setText(item.getResourceName());

            // Called before the listen, new and bestseller checks below, which read the same item.
            ItemUtils.prepare(item);

            ImageView newIV = (ImageView) holder.findViewById(R.id.iv_bookan_newtag);
            ImageView saleWellIV = (ImageView) holder.findViewById(R.id.iv_bookan_sellwell);
            ImageView ttsIV = (ImageView) holder.findViewById(R.id.iv_bookan_tts);

            if (ListenChecker.canListen(item)) {
                ttsIV.setVisibility(View.VISIBLE);
            } else {
                ttsIV.setVisibility(View.GONE);
            }

            if (item.getIsNew() == 1) {
                newIV.setVisibility(View.VISIBLE);
            } else {
                newIV.setVisibility(View.GONE);
            }
            if (item.getIsSellWell() == 1) {
                saleWellIV.setVisibility(View.VISIBLE);
            } else {
                saleWellIV.setVisibility(View.GONE);
            }
            // The width is cast to int before dividing, so with itemWidth 240 the listen badge is
            // 80×80 at bottom-left and the new and bestseller badges are 120×120 at top-left and
            // bottom-right; 250.5 would give 83 and 125.
            FrameLayout.LayoutParams rippleParams = new FrameLayout.LayoutParams((int) itemWidth / 3, (int) itemWidth / 3);
            rippleParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
            ttsIV.setLayoutParams(rippleParams);
            FrameLayout.LayoutParams rippleParams2 = new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
            rippleParams2.gravity = Gravity.LEFT | Gravity.TOP;
            newIV.setLayoutParams(rippleParams2);
            FrameLayout.LayoutParams rippleParams3 = new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
            rippleParams3.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            saleWellIV.setLayoutParams(rippleParams3);
            //订阅按钮
            final TextView mSubscribe = (TextView) holder.findViewById(R.id.tv_search_subscribe);
            mSubscribe.setMaxWidth((int) itemWidth);
            // Only 0 shows the subscribe look; any other value shows the subscribed look.
            if (item.getIsSubscribe() == 0) {
                mSubscribe.setText(getString(R.string.collect));
                mSubscribe.setTextColor(getResources().getColor(R.color.white));
                mSubscribe.setBackgroundResource(R.drawable.btn_round_shape_subscribe);
            } else {
                mSubscribe.setText(getString(R.string.collected));
                mSubscribe.setBackgroundResource(R.drawable.btn_round_shape_subscribed);
                mSubscribe.setTextColor(getResources().getColor(R.color.secondary_text));
            }


            // Only modes 1 and 2 show the issue name under the title.
            if (searchType == 1 || searchType == 2) {
                holder.setVisibility(R.id.iv_search_issuename, View.VISIBLE);
                issueName.setText(item.getIssueName());
            } else {
                holder.setVisibility(R.id.iv_search_issuename, View.GONE);
            }
            ImageView cover = (ImageView) holder.findViewById(R.id.iv_search_item);
            // Cover is itemWidth by itemHeight, for example 240 by 331 with the sizes traced in
            // initItemSize.
            cover.setLayoutParams(new FrameLayout.LayoutParams((int) itemWidth, (int) itemHeight));
            GlideUtils.with(SearchActivity.this)
                    .load(UrlFactory.getPageUrl(item))
                    .placeholderResource(R.drawable.temp)
                    .errorResource(R.drawable.temp)
                    .into(cover);
            // Three cases. loginType 2 shows a login prompt; an already subscribed issue is only
            // tracked. Otherwise the issue is marked subscribed, stored locally when loginType is
            // 0, or moved to the user store and posted with User.infoAdd for any other type.
            holder.setOnClickListener(R.id.tv_search_subscribe, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppConfig2.loginType == 2) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
                        View layout = View.inflate(SearchActivity.this, R.layout.dialog_no_login_has_closeimg, null);
                        // The close icon is hidden and the dialog is not cancelable, so confirm is
                        // the only way out; it opens the login screen and finishes this one.
                        layout.findViewById(R.id.iv_dialog_close).setVisibility(View.GONE);
                        ((TextView) layout.findViewById(R.id.tv_dialog_content)).setText("您还未登录，无法订阅！");
                        // 设置点击事件
                        layout.findViewById(R.id.btn_dialog_confirm).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        openActivity(LoginV2Activity.class);
                                        finish();
                                    }
                                }
                        );
                        builder.setView(layout);
                        builder.setCancelable(false);
                        AlertDialog dialog = builder.create();
                        Window window = dialog.getWindow();
                        // ColorDrawable(0) is fully transparent, so only the inflated layout's own
                        // background shows.
                        window.setBackgroundDrawable(new ColorDrawable(0));
                        dialog.show();
                        EventTracker.trackSubscribe(false, item, 20017);
                    } else if (item.getIsSubscribe() == 1) {
                        EventTracker.trackSubscribe(false, item, 20017);
                    } else {
                        EventTracker.trackSubscribe(true, item, 20017);
                        //更新刷新状态
                        AppFlags.subscriptionChanged = true;
                        if (AppConfig2.loginType == 0) {
                            // 完成本地订阅
                            mSubscribe.setText(getString(R.string.collected));
                            mSubscribe.setBackgroundResource(R.drawable.btn_round_shape_subscribed);
                            mSubscribe.setTextColor(getResources().getColor(R.color.secondary_text));
                            item.setIsSubscribe(1);

                            String issueJson = JsonUtils.toJson(item);
                            String issueId = item.getIssueId();
                            SubscribeStore.getInstance().saveLocal(issueJson, item);
                            AppConfig2.setLocalCollected(item, true);
                        } else {
                            // The button changes before the request is sent, and the item moves
                            // from the local store to the user store. SyncParams.fill prepares the
                            // static id lists that the request below reads.
                            mSubscribe.setText(getString(R.string.collected));
                            mSubscribe.setBackgroundResource(R.drawable.btn_round_shape_subscribed);
                            mSubscribe.setTextColor(getResources().getColor(R.color.secondary_text));
                            item.setIsSubscribe(1);

                            SubscribeStore.getInstance().deleteLocal(item);
                            SubscribeStore.getInstance().saveUser(JsonUtils.toJson(item), item);
                            AppConfig2.setUserCollected(item, true);
                            SyncParams.fill(item);

                            // 再完成在线状态的订阅
                            addSubscription(ApiClient.getService().addPersonData(
                                    "User.infoAdd",
                                    AppConfig2.getUserId() + "",
                                    AppConfig2.getUserToken(),
                                    1,
                                    SyncParams.magazineIds,
                                    SyncParams.paperIds,
                                    SyncParams.bookIds,
                                    SyncParams.articleIds
                            ).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new ApiSubscriber<BaseResponse<Result>>() {
                                        @Override
                                        protected void onSuccess(BaseResponse<Result> response) {
                                            // Status 2 sets loginType to 2 and opens login; any
                                            // other non-zero status shows errorCode; 0 needs
                                            // nothing. The local change stays in every case, and a
                                            // network error leaves it too.
                                            if (response.status == 2) {
                                                AppConfig2.loginType = 2;
                                                ToastUtils.makeText(getApplication(), "登入过期，请重新登入", Toast.LENGTH_SHORT).show();
                                                openActivity(LoginV2Activity.class);
                                            } else if (response.status != 0) {
                                                ToastUtils.makeText(getApplication(), response.errorCode, Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        protected void onError(String error) {

                                        }
                                    }));
                        }
                    }
                }
            });
            // loginType 0 with org state 1 opens ActiveOrgToPersonV2Activity and loginType 2 shows
            // a login prompt. Otherwise a reader opens when read permission exists or, lacking it,
            // while the valid time is positive.
            holder.setOnClickListener(R.id.item_search_cardview, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppConfig2.loginType == 0
                            && AppConfig2.getOrgState() == 1) {
                        openActivity(ActiveOrgToPersonV2Activity.class);
                    } else if (AppConfig2.loginType == 2) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
                        View layout = View.inflate(SearchActivity.this, R.layout.dialog_no_login_has_closeimg, null);
                        // As in the subscribe prompt, confirm is the only way out and it replaces
                        // this screen with login.
                        layout.findViewById(R.id.iv_dialog_close).setVisibility(View.GONE);
                        ((TextView) layout.findViewById(R.id.tv_dialog_content)).setText("您还未登录，无法阅读！");
                        layout.findViewById(R.id.btn_dialog_confirm).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        openActivity(LoginV2Activity.class);
                                        finish();
                                    }
                                }
                        );
                        builder.setView(layout);
                        builder.setCancelable(false);
                        AlertDialog dialog = builder.create();
                        Window window = dialog.getWindow();
                        window.setBackgroundDrawable(new ColorDrawable(0));
                        dialog.show();
                    } else if (AppConfig2.hasReadPermission(item.getIssueId())) {
                        // 报纸
                        if (item.getResourceType() == 2) {
                            openActivity(PaperReaderSimpleActivity.class, PaperReaderSimpleActivity.createBundle(item));
                        } else if (UrlFactory.isHtmlResource(item)
                                && NetworkUtils.isNetworkConnected(SearchActivity.this)) {
                            openActivity(EpubReaderActivity.class, EpubReaderActivity.createBundle(item));
                        } else {
                            // The landscape reader needs both the current orientation and the app
                            // setting. An HTML resource also reaches this branch when offline,
                            // since the EPUB reader above needs a connection.
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                                    && AppConfig2.isLandscapeEnabled()) {
                                openActivity(MagazineReaderLandscapeActivity.class, MagazineReaderLandscapeActivity.createBundle(item));
                            } else {
                                openActivity(MagazineReaderActivity.class, MagazineReaderActivity.createBundle(item));
                            }
                        }
                    } else {
                        // Zero or negative valid time shows the expired dialog; positive time
                        // opens a reader by the same rules as with permission.
                        if (AppConfig2.getValidTime() <= 0) {
                            AppConfig2.showExpiredDialog(SearchActivity.this);
                        } else {
                            if (item.getResourceType() == 2) {
                                openActivity(PaperReaderSimpleActivity.class, PaperReaderSimpleActivity.createBundle(item));
                            } else if (UrlFactory.isHtmlResource(item)
                                    && NetworkUtils.isNetworkConnected(SearchActivity.this)) {
                                openActivity(EpubReaderActivity.class, EpubReaderActivity.createBundle(item));
                            } else {
                                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                                        && AppConfig2.isLandscapeEnabled()) {
                                    openActivity(MagazineReaderLandscapeActivity.class, MagazineReaderLandscapeActivity.createBundle(item));
                                } else {
                                    openActivity(MagazineReaderActivity.class, MagazineReaderActivity.createBundle(item));
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows the province grid and panel. A cached list under a per-user key is used first;
     * otherwise Resource.map is fetched, shown and written back to the cache.
     */
    private void loadProvinceList() {
        searchResultTextview.setVisibility(View.GONE);
        loadingDialog.show();
        // With user name "reader" and id 7 the key is "reader_7_provins".
        final String providerCacheKey = "{username}_provins".replace("{username}", AppConfig2.getUserName() + "_" + AppConfig2.getUserId());
        String value = CacheManager.getInstance(this).getString(providerCacheKey);
        Type type = new TypeToken<List<ProvinceMap>>() {
        }.getType();
        // Any null or empty parsed list falls through to the network request below.
        List<ProvinceMap> provinceMapList = (List<ProvinceMap>) JsonUtils.fromJson(value, type);
        if (provinceMapList != null && provinceMapList.size() > 0) {
            loadingDialog.dismiss();
            if (View.VISIBLE == searchHistoryListView.getVisibility()) {
                searchHistoryListView.setVisibility(View.GONE);
            }
            ProvinceAdapter provinceAdapter = new ProvinceAdapter(SearchActivity.this, provinceMapList, R.layout.item_province);
            searchGridview.setAdapter(provinceAdapter);
            searchGridview.setVisibility(View.VISIBLE);
            mSearchPaperProvince.setVisibility(View.VISIBLE);
            mSearchPaperLastSearchTip.setVisibility(View.VISIBLE);
            mSearchPaperLastSearch.setVisibility(View.VISIBLE);

            // This branch shows the stored pick even when it is empty; the network branch falls
            // back to selectedProvince instead.
            String lastPosition = PrefsUtils.getString("lastpaperposition", "");
            mSearchPaperLastSearch.setText(lastPosition);

            mTvPostionTip.setVisibility(View.VISIBLE);
            mTvPostionAddress.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(locatedProvince)) {
                mTvPostionAddress.setText(locatedProvince);
            }
        } else {
            addSubscription(ApiClient.getService()
                    .getProvinceMap("Resource.map")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriber<BaseResponse<List<ProvinceMap>>>() {
                        @Override
                        protected void onSuccess(final BaseResponse<List<ProvinceMap>> response) {
                            // The dialog is dismissed on success and on error; an empty response
                            // leaves the current grid unchanged.
                            loadingDialog.dismiss();
                            if (response != null
                                    && response.data != null
                                    && response.data.size() > 0) {
                                if (View.VISIBLE == searchHistoryListView.getVisibility()) {
                                    searchHistoryListView.setVisibility(View.GONE);
                                }
                                ProvinceAdapter provinceAdapter = new ProvinceAdapter(SearchActivity.this, response.data, R.layout.item_province);
                                searchGridview.setAdapter(provinceAdapter);
                                searchGridview.setVisibility(View.VISIBLE);
                                mTvPostionTip.setVisibility(View.VISIBLE);
                                mTvPostionAddress.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(locatedProvince)) {
                                    mTvPostionAddress.setText(locatedProvince);
                                }
                                mSearchPaperProvince.setVisibility(View.VISIBLE);
                                mSearchPaperLastSearchTip.setVisibility(View.VISIBLE);
                                mSearchPaperLastSearch.setVisibility(View.VISIBLE);
                                String lastPosition = PrefsUtils.getString("lastpaperposition", "");
                                mSearchPaperLastSearch.setText(StringUtils.isEmpty(lastPosition) ? selectedProvince : lastPosition);
                                // The cache write runs off the main thread; the key is rebuilt
                                // from the current user values, and remove followed by put
                                // replaces any older entry with a lifetime argument of 60 * 60 *
                                // 24.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final String providerCacheKey = "{username}_provins".replace("{username}", AppConfig2.getUserName() + "_" + AppConfig2.getUserId());
                                        CacheManager.getInstance(SearchActivity.this).remove(providerCacheKey);
                                        CacheManager.getInstance(SearchActivity.this).put(providerCacheKey, JsonUtils.toJson(response.data), 60 * 60 * 24);
                                    }
                                }).start();
                            }
                        }

                        @Override
                        protected void onError(String error) {
                            loadingDialog.dismiss();
                        }
                    }));
        }
    }
}
