/*
 * Lets the user search by keyword, with a resource type picked in a spinner and a search type
 * picked from four tabs, and shows paged results in a list alongside chips for earlier searches.
 * Every search goes through doSearch, which either uses a given key (from a history chip or
 * load-more) or reads the edit text and records it in history. It then calls requestSearchResults,
 * which fetches 20 rows per page on a new thread and posts a message code to messageHandler. The
 * handler switches the loading, empty and history views on the main thread. The fields pageIndex,
 * resourceType, searchType and searchKeyword hold the current query and are shared by all these
 * steps. Tapping a result opens a reader chosen from the row's own data, and a horizontal fling
 * over the list moves to a neighbouring tab, which runs the search again.
 */
package com.raldavan.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.teldadex.R;
import cn.com.teldadex.GlideUtils;

import com.ajguan.library.EasyRefreshLayout;
import com.ajguan.library.LoadModel;
import com.badoo.mobile.util.WeakHandler;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.UrlFactory;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.BaseActivity;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.data.SearchHistoryManager;
import com.raldavan.dialog.LoginDialog;
import com.raldavan.manager.DialogManager;
import com.raldavan.model.BaseResponse;
import com.raldavan.model.SearchV3Model;
import com.raldavan.utils.Logger;
import com.raldavan.utils.KeywordHighlighter;
import com.raldavan.utils.EventTracker;
import com.raldavan.utils.network.NetworkUtils;
import com.raldavan.widget.FlowLayoutManager;
import com.raldavan.widget.MyEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lib.recycler.adapter.CommonRecyclerAdapter;
import lib.recycler.adapter.CommonViewHolder;
import lib.recycler.adapter.MultiItemTypeSupport;
import lib.recycler.adapter.OnItemClickListener;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchV3Activity extends BaseActivity {

    @BindView(R.id.base_search_edit)
    MyEditText searchKeyView;
    @BindView(R.id.spinner_resource_type)
    Spinner rsTypeView;
    @BindView(R.id.search_result_textview)
    TextView emptyView;
    @BindView(R.id.erl_refresh)
    EasyRefreshLayout pullUpRefreshView;
    @BindView(R.id.searchGridview)
    RecyclerView recyclerView;
    @BindView(R.id.fl_loading)
    FrameLayout loadingLayout;
    @BindView(R.id.history_recycler_view)
    RecyclerView historyRecyclerView;
    @BindView(R.id.search_history_clear)
    ImageView cleanHistoryView;
    @BindView(R.id.ll_history)
    LinearLayout historyLayout;
    @BindView(R.id.search_tab)
    TabLayout searchTabView;

    /**
     * The message codes are consecutive, each one more than the last, so they run from 1 to 5
     * (MSG_SEARCH_EMPTY is 5). Inserting a new code in the chain shifts every code after it.
     */
    private static final int MSG_HISTORY_UPDATE = 1;
    private static final int MSG_HISTORY_SELECT = 1 + MSG_HISTORY_UPDATE;
    private static final int MSG_SEARCH_ERROR = 1 + MSG_HISTORY_SELECT;
    private static final int MSG_SEARCH_LOADED = 1 + MSG_SEARCH_ERROR;
    private static final int MSG_SEARCH_EMPTY = 1 + MSG_SEARCH_LOADED;
    /**
     * Next page number to request. A fresh search sets it back to 1, and only MSG_SEARCH_LOADED
     * increments it, so after the first page loads it is 2 and load-more asks for page 2.
     */
    private int pageIndex = 1;
    /**
     * The spinner sets this to 1, 2, 3 or 5 for positions 0 to 3. A restored history entry may set
     * it to any stored value.
     */
    private int resourceType = 1;
    /**
     * 1-based tab position, from 1 to 4, matching the order of tabNames.
     */
    private int searchType = 1;
    /**
     * Last key actually sent. Load-more reuses it, and ResultAdapter uses it to highlight matches.
     */
    private String searchKeyword = "";
    private ResultAdapter resultAdapter;
    private HistoryAdapter historyAdapter;
    /**
     * The same list object is HistoryAdapter's data, so it is always cleared and refilled in place
     * rather than replaced.
     */
    private List<HashMap<String, Object>> historyList = new ArrayList<>();
    /**
     * Index i of this array becomes searchType i + 1. The hint switch in onTabSelected relies on
     * this same order.
     */
    private String[] tabNames = {"名称", "标题", "内容", "作者"};
    /**
     * ResultAdapter's backing list. A fresh search clears it only when the response arrives, and
     * each page is appended to it.
     */
    private List<SearchV3Model> resultList = new ArrayList<>();
    /**
     * Results and history callbacks post here instead of touching views, so all view changes
     * happen on the main thread. The callback returns true for every code.
     */
    private WeakHandler messageHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The history block and the clear icon are shown only while historyList has entries.
            if (msg.what == MSG_HISTORY_UPDATE) {
                if (historyList.size() > 0) {
                    historyLayout.setVisibility(View.VISIBLE);
                } else {
                    historyLayout.setVisibility(View.GONE);
                }
                if (historyAdapter != null) {
                    historyAdapter.notifyDataSetChanged();
                }
                if (historyList.size() > 0) {
                    cleanHistoryView.setVisibility(View.VISIBLE);
                } else {
                    cleanHistoryView.setVisibility(View.GONE);
                }
            } else if (msg.what == MSG_HISTORY_SELECT) {
                Bundle bundle = msg.getData();
                // The bundle carries the tapped history map. The int casts below need
                // "resourceType" and "searchType" to be non-null Integers.
                HashMap<String, Object> map = (HashMap<String, Object>) bundle.getSerializable("hisContent");
                if (map != null) {
                    String key = (String) map.get("key");
                    resourceType = (int) map.get("resourceType");
                    searchType = (int) map.get("searchType");
                    if (!TextUtils.isEmpty(key)) {
                        searchKeyView.setText(key);
                        searchKeyView.setSelection(key.length());
                    }
                    // This reverses the spinner mapping: resourceType 5 selects position 3, and
                    // values 1 to 3 select positions 0 to 2. A stored 4 would select position 3 as
                    // well.
                    if (resourceType == 5) {
                        rsTypeView.setSelection(3, true);
                    } else {
                        rsTypeView.setSelection(resourceType - 1, true);
                    }
                    // Only 1 to the tab count is valid, since tabs are indexed from 0. Selecting a
                    // tab other than the current one runs onTabSelected, which searches using the
                    // edit text, so the key is put there first and no second search is sent.
                    if (searchTabView.getTabCount() >= searchType && searchType >= 1) {
                        TabLayout.Tab tab = searchTabView.getTabAt(searchType - 1);
                        if (tab != null && !tab.isSelected()) {
                            tab.select();
                            return true;
                        }
                    }
                    // Reached when the tab is already selected or searchType is out of range.
                    // Passing the restored key makes doSearch search with it directly, without
                    // storing the history entry a second time.
                    doSearch(true, key, true);

                }
            } else if (msg.what == MSG_SEARCH_ERROR) {
                // During load-more only the footer closes, so rows already shown stay. For a fresh
                // search, onError has already cleared resultList, and the timeout text fills the
                // empty view.
                Toast.makeText(SearchV3Activity.this, "搜索异常,请稍后重试!", Toast.LENGTH_SHORT).show();
                historyLayout.setVisibility(View.GONE);
                if (pullUpRefreshView.isLoading()) {
                    pullUpRefreshView.closeLoadView();
                } else {
                    emptyView.setText("～搜索超时,请稍后重试!");
                    emptyView.setVisibility(View.VISIBLE);
                }
                loadingLayout.setVisibility(View.GONE);
                if (resultAdapter != null) resultAdapter.notifyDataSetChanged();
            } else if (msg.what == MSG_SEARCH_EMPTY) {
                // pageIndex is not incremented here, so a later load-more asks for the same page
                // again. During load-more the user gets a "no more" toast instead of the empty
                // text.
                historyLayout.setVisibility(View.GONE);
                if (pullUpRefreshView.isLoading()) {
                    pullUpRefreshView.closeLoadView();
                    Toast.makeText(SearchV3Activity.this, "没有更多的内容了", Toast.LENGTH_SHORT).show();
                } else {
                    emptyView.setText("～没有搜索到任何内容");
                    emptyView.setVisibility(View.VISIBLE);
                }
                loadingLayout.setVisibility(View.GONE);
                if (resultAdapter != null) resultAdapter.notifyDataSetChanged();
            } else if (msg.what == MSG_SEARCH_LOADED) {
                historyLayout.setVisibility(View.GONE);
                // Load-more starts disabled (LoadModel.NONE) and is switched on only once a page
                // has loaded. The increment moves the next load-more to the following page, e.g.
                // from 1 to 2.
                pullUpRefreshView.setLoadMoreModel(LoadModel.COMMON_MODEL);
                if (pullUpRefreshView.isLoading()) {
                    pullUpRefreshView.closeLoadView();
                }
                pageIndex++;
                emptyView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                if (resultAdapter != null) resultAdapter.notifyDataSetChanged();
            }
            return true;
        }
    });

    @OnClick(R.id.base_search_back)
    void onBack() {
        finish();
    }

    /**
     * Same path as the keyboard's search action: read the edit text, search from page 1 with the
     * loading overlay, then hide the keyboard.
     */
    @OnClick(R.id.base_search_search)
    void search() {
        refreshSearch(true, true);
        hideKeyboard();
    }

    @OnClick(R.id.search_history_clear)
    void cleanHistory() {
        clearSearchHistory();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_v3;
    }

    @Override
    protected void initData(Bundle extras) {

    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected BackDirection getBackDirection() {
        return null;
    }

    @Override
    protected void initView() {
        // The cover size must be set before the adapters bind, because ResultAdapter passes it to
        // Glide. On a 1080 px wide screen the width is 240 and the height 331 (240 × 1.38 = 331.2,
        // truncated).
        coverWidth = (int) (AppContext.getScreenWidth(this) / 4.5f);
        coverHeight = (int) (coverWidth * 1.38f);
        initViews();
        // History loads after initViews, so the MSG_HISTORY_UPDATE it posts finds the adapter and
        // layout already bound.
        loadSearchHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page-start and resume analytics calls here are paired with the end and pause calls
        // in onPause.
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
        EventTracker.onEvent(9999, 20017);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
        EventTracker.onEvent(9998, 20017);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (messageHandler != null) {
            messageHandler.removeMessages(0);
            // With the handler set to null, the callbacks that check it for null stop posting
            // messages.
            messageHandler = null;
        }
    }

    /**
     * Pixel size Glide resizes covers to, set once in initView with a fixed 1.38 height-to-width
     * ratio.
     */
    private int coverWidth, coverHeight;

    private void initViews() {
        // Tabs are added before the tab listener is attached. Selecting the first tab while adding
        // them therefore does not start a search.
        for (String tabName : tabNames) {
            searchTabView.addTab(searchTabView.newTab().setText(tabName));
        }
        searchKeyView.setHintTextColor(getResources().getColor(R.color.txt_gray));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        historyRecyclerView.setLayoutManager(new FlowLayoutManager());
        historyAdapter = new HistoryAdapter(this, historyList);
        resultAdapter = new ResultAdapter(this, resultList, typeSupport);
        recyclerView.setAdapter(resultAdapter);
        recyclerView.addOnItemTouchListener(new TabSwipeTouchListener(this));
        historyRecyclerView.setAdapter(historyAdapter);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.item_spinner, getResources().getStringArray(R.array.spinner));
        rsTypeView.setAdapter(adapter);
        rsTypeView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner position maps to resourceType as 0→1, 1→2, 2→3, 3→5, and any other
                // position leaves it unchanged. Changing the spinner starts no search; the new
                // value applies to the next one.
                switch (position) {
                    case 0:
                        resourceType = 1;
                        break;
                    case 1:
                        resourceType = 2;
                        break;
                    case 2:
                        resourceType = 3;
                        break;
                    case 3:
                        resourceType = 5;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        searchKeyView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed. Returning false for other actions leaves
                // their default handling in place.
                boolean isHandle = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    refreshSearch(true, true);
                    hideKeyboard();
                    isHandle = true;
                }
                return isHandle;
            }
        });
        searchTabView.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        searchKeyView.setHint("请输入资源名称");
                        break;
                    case 1:
                        searchKeyView.setHint("请输入文章标题");
                        break;
                    case 2:
                        searchKeyView.setHint("请输入你想查找的内容");
                        break;
                    case 3:
                        searchKeyView.setHint("请输入作者名");
                        break;
                }
                // The keyboard is hidden only when there is text to search.
                if (searchKeyView.getText().length() > 0) {
                    hideKeyboard();
                }
                // Position 2 (the third tab) gives searchType 3. refreshSearch then reads the edit
                // text, so with an empty field it clears the results instead of sending a request.
                searchType = tab.getPosition() + 1;
                refreshSearch(true, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Pull-to-refresh is turned off, and load-more stays off until MSG_SEARCH_LOADED enables
        // it.
        pullUpRefreshView.setLoadMoreModel(LoadModel.NONE);
        pullUpRefreshView.setEnablePullToRefresh(false);
        pullUpRefreshView.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onLoadMore() {
                // Continues the current search: pageIndex and loaded rows are kept, no loading
                // overlay is shown, and the key is the one last sent.
                doSearch(false, searchKeyword, false);
            }

            @Override
            public void onRefreshing() {

            }
        });
        resultAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int viewType, final int position) {
                // Checks run in this order: login type 2 shows the login dialog first, then a
                // missing network shows a toast. After that the item's own resource type (not the
                // spinner's) picks the audio or paper reader, then format 1 without an HTML
                // resource picks a magazine reader. Finally, HTML resources open the EPUB reader,
                // and anything else gets a magazine reader.
                if (AppConfig2.loginType == 2) {
                    LoginDialog loginDialog = new LoginDialog(SearchV3Activity.this);
                    DialogManager.getInstance().show(loginDialog);
                } else if (!NetworkUtils.isConnected(SearchV3Activity.this)) {
                    Toast.makeText(SearchV3Activity.this, "请先连接网络", Toast.LENGTH_SHORT).show();
                } else if (resultAdapter.getItem(position).getResourceType() == 5) {
                    openActivity(AudioActivity.class, AudioActivity.createArguments(resultAdapter.getItem(position).getIssueInfo()));
                } else if (resultAdapter.getItem(position).getResourceType() == 2) {
                    openActivity(PaperReaderSimpleActivity.class, PaperReaderSimpleActivity.createBundle(resultAdapter.getItem(position).getIssueInfo()));
                } else if (resultAdapter.getItem(position).getFormat() == 1 &&
                        !UrlFactory.isHtmlResource(resultAdapter.getItem(position).getIssueInfo())) {
                    // The landscape reader is used only when the device is in landscape and
                    // landscape reading is enabled in the config.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && AppConfig2.isLandscapeEnabled()) {
                        openActivity(MagazineReaderLandscapeActivity.class, MagazineReaderLandscapeActivity.createBundle(resultAdapter.getItem(position).getIssueInfo(), resultAdapter.getItem(position).getPageInfo()));
                    } else {
                        openActivity(MagazineReaderActivity.class, MagazineReaderActivity.createBundle(resultAdapter.getItem(position).getIssueInfo(), resultAdapter.getItem(position).getPageInfo()));
                    }
                } else if (UrlFactory.isHtmlResource(resultAdapter.getItem(position).getIssueInfo()) && NetworkUtils.isConnected(SearchV3Activity.this)) {
                    openActivity(EpubReaderActivity.class, EpubReaderActivity.createBundle(resultAdapter.getItem(position).getIssueInfo(), resultAdapter.getItem(position).getPageInfo()));
                } else {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && AppConfig2.isLandscapeEnabled()) {
                        openActivity(MagazineReaderLandscapeActivity.class, MagazineReaderLandscapeActivity.createBundle(resultAdapter.getItem(position).getIssueInfo(), resultAdapter.getItem(position).getPageInfo()));
                    } else {
                        openActivity(MagazineReaderActivity.class, MagazineReaderActivity.createBundle(resultAdapter.getItem(position).getIssueInfo(), resultAdapter.getItem(position).getPageInfo()));
                    }
                }

            }
        });
    }

    private void hideKeyboard() {
        // Using the decor view's window token hides the soft keyboard whichever view currently has
        // focus.
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView()
                    .getWindowToken(), 0);
    }


    /**
     * Feeds each touch the result list sees into a gesture detector and intercepts it when the
     * detector reports it as handled. A qualifying horizontal fling therefore switches tabs
     * instead of reaching the rows.
     */
    public class TabSwipeTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;

        private TabSwipeTouchListener(Context context) {
            gestureDetector = new GestureDetector(context,
                    new GestureDetector.SimpleOnGestureListener() {
                        // A fling must travel more than half the screen width horizontally (540 px
                        // on a 1080 px screen) and move faster than 200 px/s horizontally.
                        final int swipeDistance = AppContext.getScreenWidth(SearchV3Activity.this) / 2;
                        final int flingVelocity = 200;

                        @Override
                        public boolean onFling(MotionEvent e1, MotionEvent e2,
                                               float velocityX, float velocityY) {
                            // A leftward fling selects the next tab. Because searchType is
                            // 1-based, getTabAt(searchType) is the next tab, so on the last tab (4
                            // of 4) nothing happens. Selecting it runs onTabSelected, which
                            // searches again.
                            if (e1.getX() - e2.getX() > swipeDistance &&
                                    Math.abs(velocityX) > flingVelocity) {
                                if (searchTabView.getTabCount() > searchType) {
                                    TabLayout.Tab tab = searchTabView.getTabAt(searchType);
                                    if (tab != null)
                                        tab.select();
                                }
                            } else if (e2.getX() - e1.getX() > swipeDistance &&
                                    Math.abs(velocityX) > flingVelocity) {
                                // A rightward fling selects the previous tab, at index searchType
                                // - 2, which exists only when searchType is above 1.
                                if (searchType > 1) {
                                    TabLayout.Tab tab = searchTabView.getTabAt(searchType - 2);
                                    if (tab != null)
                                        tab.select();
                                }
                            } else {
                                // Flings that are too short or too slow fall through to the
                                // default handling, which reports them as not handled.
                                return super.onFling(e1, e2, velocityX, velocityY);
                            }
                            return true;
                        }
                    });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            return gestureDetector.onTouchEvent(e);
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    // 录入到搜索历史
    private void saveSearchHistory(String searchKey, int resType, int searchType) {
        // Deleting by the same user and key before inserting keeps a single record for this key,
        // carrying the latest resource and search types.
        SearchHistoryManager.getInstance().delete(AppConfig2.getUserId(), 0, searchKey);
        SearchHistoryManager.getInstance().insert(searchKey, resType, searchType, AppConfig2.getUserId(), 0);
    }

    // 清空搜索历史
    private void clearSearchHistory() {
        SearchHistoryManager.getInstance().delete(AppConfig2.getUserId(), 0, (String) null);
        // The in-memory list is cleared directly rather than reloaded from storage. The update
        // message then hides the history block and the clear icon.
        if (historyList != null) historyList.clear();
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(MSG_HISTORY_UPDATE);
        }
    }

    // 加载历史记录
    private void loadSearchHistory() {
        SearchHistoryManager.getInstance().query(AppConfig2.getUserId(), 0, new SearchHistoryManager.HistoryLoadCallback() {

            @Override
            public void onLoaded(List<HashMap<String, Object>> hisList) {
                if (historyList != null) {
                    historyList.clear();
                    historyList.addAll(hisList);
                    if (messageHandler != null) {
                        messageHandler.sendEmptyMessage(MSG_HISTORY_UPDATE);
                    }
                }
            }
        });
    }

    private void refreshSearch(boolean isClearPager, boolean isShowLoading) {
        // The empty key makes doSearch read the edit text and record the search in history.
        doSearch(isClearPager, "", isShowLoading);
    }

    /**
     * A non-empty tempKey is searched as given and is not saved to history; this path serves
     * history chips and load-more. Otherwise the trimmed edit text is saved to history and
     * searched, and an empty field clears the result list without sending a request. For example,
     * load-more with searchKeyword "abc" and pageIndex 2 requests page 2 and appends its rows.
     */
    private void doSearch(boolean isClearPager, String tempKey, boolean isShowLoading) {
        // 刷新
        if (!TextUtils.isEmpty(tempKey)) {
            emptyView.setVisibility(View.GONE);
            searchKeyword = tempKey;
            if (isClearPager) {
                pageIndex = 1;
            }
            // Clearing historyList empties only the in-memory chips to hide the history block
            // while results load. The stored records are not deleted.
            if (isShowLoading) {
                // 重搜
                loadingLayout.setVisibility(View.VISIBLE);
                historyList.clear();
                messageHandler.sendEmptyMessage(MSG_HISTORY_UPDATE);
            }
            requestSearchResults(tempKey, pageIndex, resourceType, searchType, isClearPager);
        } else {
            String key = searchKeyView.getText().toString().trim();
            if (!TextUtils.isEmpty(key)) {
                emptyView.setVisibility(View.GONE);
                searchKeyword = key;
                // 存储搜索记录
                saveSearchHistory(key, resourceType, searchType);
                if (isClearPager) {
                    pageIndex = 1;
                }
                if (isShowLoading) {
                    // 重搜
                    loadingLayout.setVisibility(View.VISIBLE);
                    historyList.clear();
                    messageHandler.sendEmptyMessage(MSG_HISTORY_UPDATE);
                }
                requestSearchResults(key, pageIndex, resourceType, searchType, isClearPager);
            } else {
                resultList.clear();
                resultAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * getItemViewType returns 0 for every row, so each row uses the image layout and case 0 in
     * ResultAdapter.convert. The text layout is returned for any other layout position.
     */
    private MultiItemTypeSupport<SearchV3Model> typeSupport = new MultiItemTypeSupport<SearchV3Model>() {
        @Override
        public int getItemViewType(int position, SearchV3Model data) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getLayoutId(int layoutPosition) {
            if (layoutPosition == 0) {
                return R.layout.item_search_v3_result_img;
            } else {
                return R.layout.item_search_v3_result_txt;
            }
        }
    };

    /**
     * Requests 20 rows per page. isClearPager is final so the callbacks can use it: old rows are
     * cleared only when a response or error arrives, so they stay visible until then.
     */
    private void requestSearchResults(String keyword, int pager, int resTye, int searchType,
                                      final boolean isClearPager) {

        Logger.e("当前resourceType=" + resTye + ",searchType=" + searchType);
        EventTracker.onSearch(keyword, "", resTye);

        addSubscription(RetrofitManager.getService().getSearchV3List(resTye, searchType, keyword, AppConfig2.getUserId(), 20, pager)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<BaseResponse<List<SearchV3Model>>>() {
                    @Override
                    protected void onSuccess(BaseResponse<List<SearchV3Model>> response) {
                        if (isClearPager) {
                            resultList.clear();
                        }
                        // Rows without issue info are dropped, so a page may show fewer than 20.
                        // For example, 20 rows with 3 lacking issue info adds 17. A non-zero
                        // status or empty data posts MSG_SEARCH_EMPTY.
                        if (response != null && response.status == 0
                                && response.data != null && response.data.size() != 0) {
                            for (SearchV3Model result : response.data) {
                                if (result.getIssueInfo() != null) {
                                    resultList.add(result);
                                }
                            }
                            messageHandler.sendEmptyMessage(MSG_SEARCH_LOADED);
                        } else {
                            messageHandler.sendEmptyMessage(MSG_SEARCH_EMPTY);
                        }
                    }

                    @Override
                    protected void onError(String msg) {
                        // On a fresh search the old rows are dropped even though the request
                        // failed. The handler then shows the timeout text.
                        if (isClearPager) {
                            resultList.clear();
                        }
                        messageHandler.sendEmptyMessage(MSG_SEARCH_ERROR);
                    }

                }));
    }

    /**
     * Each chip shows the entry's "key" value. The listener is set on every bind and reads the
     * position it is given on click, not the position being bound.
     */
    private class HistoryAdapter extends CommonRecyclerAdapter<HashMap<String, Object>> {
        HistoryAdapter(Context context, List<HashMap<String, Object>> mDatas) {
            super(context, mDatas, R.layout.item_search_v3_history);
        }

        @Override
        public void convert(CommonViewHolder holder, int viewType, int position, HashMap<String, Object> item) {
            TextView textView = (TextView) holder.getView(R.id.search_history_text);
            textView.setText((String) item.get("key"));
            setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int viewType, int position) {
                    // The bounds check guards getItem. The tapped map goes through the handler as
                    // a Serializable, which HashMap is, to MSG_HISTORY_SELECT.
                    if (messageHandler != null && (position >= 0 && position < getCount())) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("hisContent", getItem(position));
                        msg.setData(bundle);
                        msg.what = MSG_HISTORY_SELECT;
                        messageHandler.sendMessage(msg);
                    }
                }
            });
        }

    }

    private class ResultAdapter extends CommonRecyclerAdapter<SearchV3Model> {

        public ResultAdapter(Context context, List<SearchV3Model> mDatas,
                             MultiItemTypeSupport<SearchV3Model> mTypeSupport) {
            super(context, mDatas, mTypeSupport);
        }

        @Override
        public void convert(CommonViewHolder holder, int viewType, int position, SearchV3Model item) {
            // Only view type 0 is filled in. Type 1 rows keep the text layout's contents
            // unchanged.
            switch (viewType) {
                case 0:
                    ImageView imageView = (ImageView) holder.getView(R.id.iv_cover);
                    // The cover is loaded from the page URL, shown at coverWidth × coverHeight,
                    // with the same placeholder used while loading and on failure.
                    GlideUtils.with(SearchV3Activity.this)
                            .load(UrlFactory.getPageUrl(item.getIssueInfo()))
                            .placeholderResource(R.drawable.temp_search)
                            .errorResource(R.drawable.temp_search)
                            .overrideSize(coverWidth, coverHeight)
                            .into(imageView);
                    SpannableString resorceName = null;
                    SpannableString title = null;
                    SpannableString author = null;
                    SpannableString remark = null;

                    String color = AppConfig2.getThemeColor();
                    String name = item.getResourceName();
                    String caption = item.getTitle();
                    // Titles may hold HTML, so they are turned into plain text before matches are
                    // highlighted.
                    if (!TextUtils.isEmpty(caption)) {
                        caption = Html.fromHtml(caption).toString();
                    }
                    String desc = item.getIssueInfo().getOwner();
                    String des2 = item.getIssueInfo().getText();
                    String author2 = null;
                    // This checks the activity's current resourceType, not the item's. Only for
                    // types 1 and 2 is the issue name appended after the resource name in 《》, and
                    // rows re-bound after the spinner changes follow the new value.
                    if (resourceType != 2 && resourceType != 1) {
                        author2 = "来自《" + item.getResourceName() + "》";
                    } else {
                        author2 = "来自《" + item.getResourceName() + "》" + item.getIssueInfo().getIssueName();
                    }
                    // Name and author searches (types 1 and 4) hide the provenance line. Title and
                    // content searches show it.
                    if (searchType == 1 || searchType == 4) {
                        author2 = "";
                        holder.getView(R.id.tv_provenance).setVisibility(View.GONE);
                    } else {
                        holder.getView(R.id.tv_provenance).setVisibility(View.VISIBLE);
                    }
                    // Title and content searches (types 2 and 3) put the highlighted title on the
                    // main line, and other searches put the resource name there. The value stays
                    // null when the source text is empty.
                    if (searchType == 2 || searchType == 3) {
                        if (!TextUtils.isEmpty(caption)) {
                            resorceName = KeywordHighlighter.highlight(Color.parseColor(color), caption,
                                    searchKeyword);
                        }
                    } else {
                        if (!TextUtils.isEmpty(name)) {
                            resorceName = KeywordHighlighter.highlight(Color.parseColor(color), name,
                                    searchKeyword);
                        }
                    }
                    // When the matched context is present, a content search shows it in place of
                    // the issue text and an author search shows it in place of the owner.
                    String newDes2 = item.getContext().trim();
                    if (!TextUtils.isEmpty(newDes2)) {
                        if (searchType == 3) {
                            des2 = newDes2;
                        } else if (searchType == 4) {
                            desc = newDes2;
                        }
                    }
                    // The category line is visible only when there is owner or author text for it.
                    if (TextUtils.isEmpty(desc)) {
                        holder.getView(R.id.tv_category).setVisibility(View.GONE);
                    } else {
                        holder.getView(R.id.tv_category).setVisibility(View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(desc)) {
                        author = KeywordHighlighter.highlight(Color.parseColor(color), desc,
                                searchKeyword);
                    }
                    if (!TextUtils.isEmpty(des2)) {
                        remark = KeywordHighlighter.highlight(Color.parseColor(color), des2,
                                searchKeyword);
                    }
                    if (!TextUtils.isEmpty(author2)) {
                        title = KeywordHighlighter.highlight(Color.parseColor(color), author2,
                                searchKeyword);
                    }
                    // Any of these four values may be null when its source text was empty. The
                    // null is passed straight to setText.
                    holder.setText(R.id.tv_name, resorceName);
                    holder.setText(R.id.tv_category, author);
                    holder.setText(R.id.tv_describe, remark);
                    holder.setText(R.id.tv_provenance, title);
                    break;
                case 1:
                default:
                    break;
            }
        }
    }
}
