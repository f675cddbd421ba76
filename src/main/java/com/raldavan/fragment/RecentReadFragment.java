/*
 * Shows the user's recently read items (magazines, papers, books and audio) as a grid, lets them
 * collect items or open a reader, and in edit mode lets them select and delete history entries.
 * Data reaches the shared mIssues list either from ReadHistoryStore JSON rows (loadRecentFromDb)
 * or, for loginType 1, from the remote user-info call (loadFromNetwork), which also writes the
 * merged list back to the store on a pool thread through cacheIssues. mIssues is the adapter's own
 * backing list, so loaders clear and refill it in place and then notify the adapter. Setup has an
 * order: onLazyLoad runs onInitData, which registers the history listener, computes item sizes,
 * arms mNeedRefresh, builds the RecyclerView and only then calls refreshData. Login state,
 * subscription ids, the recent-issue map and theme colour are all read from static AppConfig2
 * fields, so behaviour changes as soon as another screen changes them.
 */
package com.raldavan.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.teldadex.GlideUtils;
import cn.com.teldadex.R;

import com.asynctask.BackgroundTask;
import com.asynctask.TaskCallback;
import com.asynctask.AsyncTaskRunner;
import com.badoo.mobile.util.WeakHandler;
import com.raldavan.activity.ActiveOrgToPersonV2Activity;
import com.raldavan.activity.AudioActivity;
import com.raldavan.activity.EpubReaderActivity;
import com.raldavan.activity.HomeActivity;
import com.raldavan.activity.MagazineReaderActivity;
import com.raldavan.activity.MagazineReaderLandscapeActivity;
import com.raldavan.activity.PaperReaderSimpleActivity;
import com.raldavan.activity.loginv2.LoginV2Activity;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.UrlFactory;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.BaseActivity;
import com.raldavan.base.BaseLazyFragment;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.config.IssueCache;
import com.raldavan.db.ReadHistoryStore;
import com.raldavan.db.SubscribeStore;
import com.raldavan.dialog.LoginDialog;
import com.raldavan.navigation.Navigator;
import com.raldavan.image.ImageLoader;
import com.raldavan.manager.DialogManager;
import com.raldavan.model.IssueInfo;
import com.raldavan.model.ResourceListModel;
import com.raldavan.model.Result;
import com.raldavan.model.instance.Response;
import com.raldavan.utils.ItemUtils;
import com.raldavan.utils.ViewUtils;
import com.raldavan.utils.StringUtils;
import com.raldavan.utils.ThreadPool;
import com.raldavan.utils.Logger;
import com.raldavan.utils.DensityUtils;
import com.raldavan.utils.JsonUtils;
import com.raldavan.utils.EventTracker;
import com.raldavan.utils.SyncParams;
import com.raldavan.utils.network.NetworkUtils;
import com.raldavan.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @desc 最近阅读 Fragment
 **/
public final class RecentReadFragment extends BaseLazyFragment implements ReadHistoryStore.HistoryListener {
    /**
     * Cover height is this multiple of the computed item width, for example a 240 px wide cell
     * gets a 331.2 px tall cover, truncated to 331 when cast in onBind.
     */
    private final float GRUDIE_ITEM_HEIGHT_MULTIPLY_WIDTH = 1.38f;

    /**
     * These ButterKnife-bound views are null until binding has happened, which is why the
     * asynchronous callbacks below null-check them before touching them.
     */
    @BindView(R.id.base_shelf_recyclerview) RecyclerView mRecyclerView;
    @BindView(R.id.base_shelf_error_container) LinearLayout mErrorContainer; //显示错误容器
    @BindView(R.id.base_shelf_takeview) RelativeLayout mErrorLayout;  //显示无数据背景
    @BindView(R.id.bookshelf_swiperefresh) SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.base_shelf_operator_select) TextView mOperatorSelect;
    @BindView(R.id.base_shelf_operator_container) RelativeLayout mOperatorContainer;
    @BindView(R.id.base_shelf_operator_delete) TextView mOperatorDelete;
    @BindView(R.id.base_shelf_operator_cancel) TextView mOperatorCancel;
    
    /**
     * Rebuilt by setupRecyclerView and onClickSelect, but every instance wraps the same mIssues
     * list, so in-place changes to mIssues plus notifyDataSetChanged are enough to redraw.
     */
    private RecentReadAdapter mAdapter;
    /**
     * Pixel size set by calculateItemSize and read on every bind for cover, text widths and badge
     * sizes; it stays 0 until calculateItemSize has run.
     */
    private float mItemWidth;
    private float mItemHeight;
    /**
     * Grid columns: 4 in portrait and 5 in landscape; any other orientation value keeps whatever
     * count was set last.
     */
    private int mSpanCount = 4;
    /**
     * While true, onBind shows the delete marker on every cell and card taps can toggle selection
     * instead of opening a reader.
     */
    private boolean mEditMode = false;
    private boolean mAllSelected = false;

    /**
     * Owned by the fragment and shared with the adapter; loaders must clear and add rather than
     * reassign, or the adapter would keep showing the old list.
     */
    private List<IssueInfo> mIssues = new ArrayList<>();
    /**
     * Items picked for deletion; the delete runnable copies it on a worker thread before
     * exitEditMode clears it on the UI thread.
     */
    private List<IssueInfo> mSelectedIssues = new ArrayList<>();
    /**
     * Armed only by onInitData so that, for loginType 1, the first refreshData goes to the network
     * once; it is cleared after that attempt whatever the outcome, and later refreshes read the
     * local store.
     */
    private boolean mNeedRefresh = false;

    /**
     * Receives message 0 from loadFromNetwork once mIssues has been merged and sorted; the message
     * content is ignored and the callback just switches between the grid and the empty view.
     */
    private WeakHandler mHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Subscription flags are recomputed from AppConfig2.subscribeIdMap before the grid is
            // made visible, so network items show the current collected state.
            if (mIssues.size() > 0) {
                updateSubscribeState();
                mErrorContainer.setVisibility(View.GONE);
                mErrorLayout.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mAdapter.notifyDataSetChanged();
                hideRefreshing();
            } else {
                mErrorContainer.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                mErrorLayout.setVisibility(View.VISIBLE);
                // The empty view's action casts the host to HomeActivity and moves its pager to
                // index 1, so this fragment can only be hosted by HomeActivity.
                showEmptyView(true, getString(R.string.common_empty_msg), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null) {
                            ((HomeActivity) getActivity()).mViewPager.setCurrentItem(1);
                        }
                    }
                });
                hideRefreshing();
            }
            return true;
        }
    });

    public static RecentReadFragment newInstance() {
        return new RecentReadFragment();
    }

    /**
     * Entry point for other screens that want a reload; when the page is hidden the call does
     * nothing and the next onVisible reloads instead.
     */
    public void refreshOnVisible() {
        // refreshData touches bound views, so it waits until isVisibleToUser is set.
        if(isVisibleToUser) {
            refreshData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // pageName is used as the analytics page key; onPageStart here and onPageEnd in onPause
        // must stay paired.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    protected int getLayoutId() {
        // Options-menu participation is switched on while the layout id is requested, so
        // onOptionsItemSelected receives the toolbar's delete and home items.
        setHasOptionsMenu(true);
        return R.layout.fragment_base_shelf;
    }

    @Override
    protected void setupViews() {
        // Gives the three edit-mode buttons a 5 dp rounded background; any exception is swallowed
        // so the rest of setup still runs.
        try {
            ViewUtils.setRoundBackground(mOperatorSelect, DensityUtils.dp2px(getActivity(), 5.0F));
            ViewUtils.setRoundBackground(mOperatorDelete, DensityUtils.dp2px(getActivity(), 5.0F));
            ViewUtils.setRoundBackground(mOperatorCancel, DensityUtils.dp2px(getActivity(), 5.0F));
        } catch(Exception e) {
        }
        mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_colorPrimary, R.color.material_red_500, R.color.mg_bg_green, R.color.material_indigo_blue);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no connection the pull is cancelled outright with a toast, even for login
                // types that would only read the local store.
                if (!NetworkUtils.isConnected(getActivity())) {
                    ToastUtils.makeText(getActivity(), getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    hideRefreshing();
                    return;
                }

                // loadFromNetwork shows the spinner itself, so only the database branch calls
                // showRefreshing first.
                if (AppConfig2.loginType == 1) {
                    loadFromNetwork();
                } else {
                    showRefreshing();
                    try {
                        loadRecentFromDb(AppConfig2.getInstanceId());
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onLazyLoad() {
        // Page-show analytics; onInvisible sends the same event with 9998 in place of 9999, and
        // 20003 is the page code used by every event in this class.
        EventTracker.onPageEvent(9999, 20003);
        // The first lazy load does the full initialisation; later visits come through onVisible
        // and only reload.
        onInitData();
    }

    public void onInitData() {
        // Registers this fragment with the shared history store as its listener.
        ReadHistoryStore.getInstance().addListener(this);
        calculateItemSize();
        // Must be set before refreshData below so the first load for loginType 1 can pick the
        // network branch.
        mNeedRefresh = true;
        // Item size is computed before the adapter is built so the first bind already uses real
        // widths instead of 0.
        setupRecyclerView();
        refreshData();
    }

    @Override
    public void onVisible() {
        EventTracker.onPageEvent(9999, 20003);
        // Each time the page becomes visible the list is reloaded; after the first load this reads
        // the local store for every login type.
        onFragmentResumed();
    }

    public void onFragmentResumed() {
        refreshData();
    }

    @Override
    public void onInvisible() {
        EventTracker.onPageEvent(9998, 20003);
        // Leaving the page ends edit mode so the host's edit state, the operator bar and the
        // selection do not carry over.
        if (mEditMode) {
            exitEditMode();
        }
    }

    @Override
    protected View getCustomView() {
        // The base class is given the no-data layout as its custom view, which the showEmptyView
        // calls below fill in.
        return mErrorLayout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After a rotation the cell size and column count are recomputed and a fresh adapter is
        // attached over the same mIssues.
        super.onConfigurationChanged(newConfig);
        calculateItemSize();
        setupRecyclerView();
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    private void setupRecyclerView() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mSpanCount = 4;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mSpanCount = 5;
        }
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), mSpanCount);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mAdapter = new RecentReadAdapter(getActivity(), mIssues);
        // Listeners are cleared first because setupRecyclerView runs again on every configuration
        // change and would otherwise stack duplicate scroll listeners.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Glide requests for this fragment are paused while the grid is dragged or
                // settling and resumed when it goes idle, so covers load once scrolling stops.
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState || RecyclerView.SCROLL_STATE_SETTLING == newState) {
                    GlideUtils.with2(RecentReadFragment.this).pauseRequests();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideUtils.with2(RecentReadFragment.this).resumeRequests();
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    private void calculateItemSize() {
        // Width formula with a resource weight w: (screen − (w+3)·20) / (w+1); for w = 3 on a 1080
        // px screen this gives (1080 − 120) / 4 = 240 px, and the height 240 · 1.38 = 331.2 px.
        // The divisor comes from the weight resource, not from mSpanCount.
        int gridItemWeight = getResources().getInteger(R.integer.main_fragment_type_weight);
        mItemWidth = (AppContext.getScreenWidth(getActivity()) - (gridItemWeight + 3) * 20) / (gridItemWeight + 1f);
        mItemHeight = mItemWidth * GRUDIE_ITEM_HEIGHT_MULTIPLY_WIDTH;
    }

    @Override
    public void refreshData() {
        try {
            // The instance id selects which history rows queryRecent returns.
            int num = AppConfig2.getInstanceId();
            // Decision table: loginType 1 with mNeedRefresh set goes to the network when connected
            // and to the store when not; loginType 1 without the flag, and every other login type,
            // read the store.
            if (AppConfig2.loginType == 1) {
                if (mNeedRefresh) {
                    if (NetworkUtils.isConnected(getActivity())) {
                        loadFromNetwork();
                    } else {
                        loadRecentFromDb(num);
                    }
                    mNeedRefresh = false;
                } else {
                    loadRecentFromDb(num);
                }
            } else {
                loadRecentFromDb(num);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
   }

    private void loadRecentFromDb(final int num) throws Exception {
        // The store query runs in call(); onSuccess then rebuilds mIssues and switches the visible
        // views, and onError shows the failure view.
        AsyncTaskRunner.execute(getActivity(), new BackgroundTask<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                return ReadHistoryStore.getInstance().queryRecent(num);
            }
        }, new TaskCallback<List<String>>() {
            @Override
            public void onSuccess(Context context, List<String> data) {
                // Both the grid list and the static recent-issue map are emptied; this database
                // path never refills AppConfig2.recentIssues, only cacheIssues does.
                mIssues.clear();
                AppConfig2.recentIssues.clear();

                // The branch depends on the raw row count, so if every row lacks the marker text
                // the grid is shown with no items instead of the empty view.
                if (data.size() > 0) {
                    for (String json : data) {
                        // Rows without the "resourceName" text are skipped without parsing.
                        if (json.contains("resourceName")) {
                            IssueInfo issueInfo = JsonUtils.fromJson(json, IssueInfo.class);
                            // 已查询数组里不存在
                            if (!mIssues.contains(issueInfo)) {
                                // Inserting at index 0 reverses the store's order, for example
                                // rows a, b, c become c, b, a; contains relies on IssueInfo.equals
                                // to drop duplicates.
                                mIssues.add(0, issueInfo);
                            }
                            // Every parsed row is cached, including ones dropped above as
                            // duplicates.
                            IssueCache.cache(issueInfo);
                        }
                    }
                    updateSubscribeState();
                    if (mErrorContainer != null) mErrorContainer.setVisibility(View.GONE);
                    if (mErrorLayout != null) mErrorLayout.setVisibility(View.GONE);
                    if (mRecyclerView != null) mRecyclerView.setVisibility(View.VISIBLE);
                    if (mAdapter != null) mAdapter.notifyDataSetChanged();
                    hideRefreshing();
                } else {
                    if (mErrorContainer != null) mErrorContainer.setVisibility(View.VISIBLE);
                    if (mRecyclerView != null) mRecyclerView.setVisibility(View.GONE);
                    if (mErrorLayout != null) mErrorLayout.setVisibility(View.VISIBLE);
                    // Same empty-state view and pager action as in mHandler.
                    showEmptyView(true, getString(R.string.common_empty_msg), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getActivity() != null) {
                                ((HomeActivity) getActivity()).mViewPager.setCurrentItem(1);
                            }
                        }
                    });
                    hideRefreshing();
                }
            }

            @Override
            public void onError(Context context, Exception e) {
                // Errors are logged, the spinner is stopped and the failure view is shown.
                Logger.error(pageName +" %s", e.getMessage());
                hideRefreshing();
                showLoadFailed();
            }
        });
    }

    private void loadFromNetwork() {
        // The spinner appears only if the page is visible; the request is registered through
        // addSubscription.
        showRefreshing();
        // Fetches the user's stored items from "uc/userInfoList" with the user token, the list
        // "1,2,3,4,5" and 2 as arguments; the request runs on the io scheduler and the result is
        // delivered on the main thread.
        addSubscription(RetrofitManager.getService().getPersonDataV2("uc/userInfoList", AppConfig2.getUserToken(), "1,2,3,4,5", 2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<ResourceListModel>>() {
            @Override
            protected void onSuccess(Response<ResourceListModel> result) {
                // Results are dropped when the host is gone or no longer alive, so nothing touches
                // views of a finished activity; the cast requires a BaseActivity host.
                if (getActivity() != null && ((BaseActivity) getActivity()).isActivityAlive(getActivity())) {
                    hideRefreshing();
                    // Code 2 switches the app to loginType 2 and opens the login screen, any other
                    // non-zero code shows the failure view, and only code 0 replaces the list.
                    if (result.code == 2) {
                        // 登入过期，登出修改登入数据
                        AppConfig2.loginType = 2;
                        ToastUtils.makeText(getActivity().getApplication(), "登入过期，请重新登入", Toast.LENGTH_SHORT).show();
                        openActivity(LoginV2Activity.class);
                    } else if (result.code != 0) {
                        showLoadFailed();
                    } else {
                        List<IssueInfo> magazines  = result.data.getMagazines();
                        List<IssueInfo> papers     = result.data.getPapers();
                        List<IssueInfo> books      = result.data.getBooks();
                        result.data.getArticles();
                        List<IssueInfo> audios     = result.data.getAudioresourceids();

                        mIssues.clear();
                        AppConfig2.recentIssues.clear();

                        // Lists are appended books, papers, magazines, then audio, and any null
                        // list is skipped before sorting.
                        if (books != null) {
                            mIssues.addAll(books);
                        }
                        if (papers != null) {
                            mIssues.addAll(papers);
                        }
                        if (magazines != null) {
                            mIssues.addAll(magazines);
                        }
                        if (audios != null) {
                            mIssues.addAll(audios);
                        }
                        // Collections.sort is stable, so items with equal times keep the append
                        // order above; times 5, 9, 7 end up as 9, 7, 5.
                        Collections.sort(mIssues, new Comparator<IssueInfo>() {
                            @Override
                            public int compare(IssueInfo left, IssueInfo right) {
                                // Comparing right with left puts the newest time first.
                                return Long.compare(right.getTime(), left.getTime());
                            }
                        });

                        // The grid update is posted rather than done inline, so it runs on a later
                        // pass of the handler's looper after this callback returns.
                        mHandler.sendEmptyMessage(0);
                        // Caching runs on a pool thread and is handed a copy of mIssues made here.
                        // cacheIssues copies the list before walking it.
                        final List<IssueInfo> issuesSnapshot = new ArrayList<>(mIssues);
                        ThreadPool.getInstance().executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                cacheIssues(issuesSnapshot);
                            }
                        });
                    }
                }
            }

            @Override
            protected void onFailure(String err) {
                if (getActivity() != null && ((BaseActivity) getActivity()).isActivityAlive(getActivity())) {
                    hideRefreshing();
                    showLoadFailed();
                }
            }
        }));
    }

    /**
     * Fills AppConfig2.recentIssues keyed by the integer issue id, keeping the first item seen for
     * a key, then rewrites each item in the history store. Items are written from last to first,
     * so a newest-first list is saved oldest first; loginType 1 uses the user rows, 0 the local
     * rows, and any other type writes nothing.
     */
    private void cacheIssues(List<IssueInfo> issues) {
        if (issues != null && issues.size() > 0) {
            CopyOnWriteArrayList<IssueInfo> magazineBeanArrayList = new CopyOnWriteArrayList<>(issues);
            Iterator iterator = magazineBeanArrayList.iterator();

            while (iterator.hasNext()) {
                IssueInfo issuesBean = (IssueInfo) iterator.next();
                // Audio items are keyed by issue id here, while updateSubscribeState looks audio
                // up by resource id.
                if(AppConfig2.recentIssues.indexOfKey(StringUtils.toInt((Object) issuesBean.getIssueId())) < 0) {
                    AppConfig2.recentIssues.put(StringUtils.toInt((Object) issuesBean.getIssueId()), issuesBean);
                }
            }

            for (int i = magazineBeanArrayList.size() - 1; i >= 0; --i) {
                IssueInfo magazine = (IssueInfo) magazineBeanArrayList.get(i);

                // Login type is read for each item, so a change made elsewhere mid-loop switches
                // which store the remaining items go to.
                if (AppConfig2.loginType == 1) {
                    ReadHistoryStore.getInstance().deleteUser(magazine);
                    // Deleting before saving replaces an existing row for the same item instead of
                    // adding a second one.
                    ReadHistoryStore.getInstance().saveUser(JsonUtils.toJson(magazine), magazine);
                } else if (AppConfig2.loginType == 0){
                    ReadHistoryStore.getInstance().deleteLocal(magazine);
                    ReadHistoryStore.getInstance().saveLocal(JsonUtils.toJson(magazine), magazine);
                }
            }
        }
    }

    /**
     * Shows the failure message in the error container; its retry always goes to loadFromNetwork,
     * whatever the login type.
     */
    private void showLoadFailed() {
        if (mErrorContainer != null) mErrorContainer.setVisibility(View.VISIBLE);
        if (mRecyclerView != null) mRecyclerView.setVisibility(View.GONE);
        if (mErrorLayout != null) mErrorLayout.setVisibility(View.VISIBLE);
        showEmptyView(true, getString(R.string.common_data_fail_msg), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFromNetwork();
            }
        });
    }

    /**
     * Builds a comma-terminated id string, for example selected ids 12 and 40 give "12,40,"; with
     * no selection it returns "". The append sits in the for-update clause, so it runs after each
     * next().
     */
    private String getSelectedIssueIds() {
        String elementIds = "";
        if (mSelectedIssues != null && mSelectedIssues.size() != 0) {
            CopyOnWriteArrayList<IssueInfo> issuesBeanArrayList = new CopyOnWriteArrayList<>(mSelectedIssues);

            IssueInfo selected;
            for (Iterator iterator = issuesBeanArrayList.iterator(); iterator.hasNext(); elementIds += selected.getIssueId() + ",") {
                selected = (IssueInfo) iterator.next();
            }
        }
        return elementIds;
    }

    /**
     * Clears the selection and edit flags but leaves each item's isShelfChecked value as it was;
     * onBind needs both list membership and the flag, so cleared items still render unselected.
     */
    private void exitEditMode() {
        mSelectedIssues.clear();
        mEditMode = false;
        mAllSelected = false;
        // Resets the select button label so the next tap on it selects everything again.
        mOperatorSelect.setText(getText(R.string.bookshelf_action_select_all));
        mOperatorContainer.setVisibility(View.GONE);
        // The host's edit state must follow this fragment's, so it is told every time edit mode
        // ends.
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).setEditMode(mEditMode);
        }
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    private void showRefreshing() {
        // Only a visible page starts the spinner, so background reloads stay silent;
        // hideRefreshing stops it in either case.
        if(isVisibleToUser)
        mSwipeRefreshLayout.setRefreshing(true);
    }

    private void hideRefreshing() {
        if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Sets each item's collected flag from AppConfig2.subscribeIdMap: audio (type 5) is looked up
     * by resource id, everything else by issue id, and presence of the key means 1.
     */
    private void updateSubscribeState() {
        for (IssueInfo issue : mIssues) {
            // 音频按资源 id，其余按期 id
            int id = issue.getResourceType() == 5 ? StringUtils.toInt((Object) issue.getResourceId()) : StringUtils.toInt((Object) issue.getIssueId());
            if (AppConfig2.subscribeIdMap.indexOfKey(id) < 0) {
                issue.setIsSubscribe(0);
            } else {
                issue.setIsSubscribe(1);
            }
        }
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            // Returning false when already editing lets the menu item pass on instead of entering
            // edit mode twice.
            if (mEditMode) return false;

            // Edit mode is switched on first so the notify below redraws every cell with its
            // delete marker.
            mEditMode = true;
            if (getActivity() != null) {
                ((HomeActivity) getActivity()).setEditMode(mEditMode);
            }
            mOperatorContainer.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        } else if (item.getItemId() == android.R.id.home && mEditMode) {
            if (getParentFragment() != null) {
                ((BookShelfFragment) getParentFragment()).refreshHomeActivity();
            }
        } else {
            // Other items (the store's search, ...) go on to the other pages.
            return false;
        }
        return true;
    }
    
    @OnClick(R.id.base_shelf_operator_select) void onClickSelect() {
        // Toggles select-all: on copies every item into the selection and sets each checked flag,
        // off clears both, and a fresh adapter is attached to redraw.
        mAllSelected = !mAllSelected;
        
        if (mAllSelected) {
            mOperatorSelect.setText(getText(R.string.bookshelf_action_select_all_none));

            mSelectedIssues.clear();
            mSelectedIssues.addAll(mIssues);

            for (IssueInfo issues : mIssues) {
                issues.setIsShelfChecked(1);
            }
        } else {
            mOperatorSelect.setText(getText(R.string.bookshelf_action_select_all));

            for (IssueInfo issues : mIssues) {
                issues.setIsShelfChecked(0);
            }
            mSelectedIssues.clear();
        }
        mAdapter = new RecentReadAdapter(getActivity(), mIssues);
        mRecyclerView.setAdapter(mAdapter);
    }

    @OnClick(R.id.base_shelf_operator_cancel) void onClickCancel() {
        // The selected ids are logged with 0 before exitEditMode clears the selection; swapping
        // these two calls would always log an empty string.
        EventTracker.onDeleteEvent(getSelectedIssueIds(), 0, 20003);
        exitEditMode();
    }

    @OnClick(R.id.base_shelf_operator_delete) void onClickDelete() {
        // 点击删除
        if (mSelectedIssues.size() > 0) {
            showDeleteDialog(getActivity());
        } else {
            Toast.makeText(getActivity(), "您还没有选择", Toast.LENGTH_SHORT).show();
        }
    }

    private void showDeleteDialog(Context context) {
        // Theme 0 lets AlertDialog use the context's default dialog theme, and the window
        // background is made transparent so the custom layout draws its own frame.
        Dialog dialog =  new DeleteConfirmDialog(context, 0);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        dialog.show();
    }
    
    /**
     * Confirmation dialog with a custom layout; as an inner class it reads the fragment's strings,
     * and its confirm button starts mDeleteRunnable.
     */
    private class DeleteConfirmDialog extends AlertDialog {
        DeleteConfirmDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_defineself);
            // Outside taps do not dismiss it, so it closes only through its buttons.
            setCanceledOnTouchOutside(false);

            Button confirmBtn = (Button) findViewById(R.id.btn_dialog_confirm);
            Button cancelBtn = (Button) findViewById(R.id.btn_dialog_cancel);
            ImageView closeBtn = (ImageView) findViewById(R.id.iv_dialog_close);
            TextView contentText = (TextView) findViewById(R.id.tv_dialog_content);
            try {
                // Confirm button gets a 23 dp rounded background; failures are printed and the
                // dialog still shows.
                ViewUtils.setRoundBackground(confirmBtn, DensityUtils.dp2px(AppContext.application, 23.0F));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (contentText != null) {
                contentText.setText(getString(R.string.delete_tips));
            }
            if(confirmBtn != null) {
                confirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The delete runs on a new thread and the dialog is dismissed at once,
                        // without waiting for it.
                        new Thread(mDeleteRunnable).start();
                        dismiss();
                    }
                });
            }

            if (cancelBtn != null) {
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
            if (closeBtn != null) {
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        }
    }

    /**
     * Deletes the selected items from the history store and, for loginType 1, also tells the
     * server; it then ends edit mode on the UI thread, reloads the list and logs the delete.
     */
    private Runnable mDeleteRunnable = new Runnable() {
        @Override
        public void run() {
            // Here this is the Runnable itself, so two confirm taps run their deletes one after
            // the other.
            synchronized (this) {
                // SyncParams strings are reset before ids are appended, so earlier requests do not
                // leak into this one.
                SyncParams.reset();
                CopyOnWriteArrayList<IssueInfo> copyset = new CopyOnWriteArrayList<>(mSelectedIssues);
                // Captured before exitEditMode is posted, because that call clears
                // mSelectedIssues.
                String selectedIds = getSelectedIssueIds();
                for (Iterator iterator = copyset.iterator(); iterator.hasNext(); ) {
                    IssueInfo item = (IssueInfo) iterator.next();
                    if (AppConfig2.loginType == 1) {
                        // Ids go to the SyncParams field for their type: 1 magazine, 2 paper, 3
                        // book, 4 article, 5 audio, the last by resource id. Other types add no id
                        // but are still deleted from the store below.
                        switch(item.getResourceType()) {
                            case 1:
                                SyncParams.magazineIds += (item.getIssueId() + ",");
                                break;
                            case 2:
                                SyncParams.paperIds += (item.getIssueId() + ",");
                                break;
                            case 3:
                                SyncParams.bookIds += (item.getIssueId() + ",");
                                break;
                            case 4:
                                SyncParams.articleIds += (item.getIssueId() + ",");
                                break;
                            case 5:
                                SyncParams.audioIds += (item.getResourceId() + ",");
                                break;
                        }
                        // Logged-in items leave the user rows; all other login types remove the
                        // local row.
                        ReadHistoryStore.getInstance().deleteUser(item);
                    } else {
                        ReadHistoryStore.getInstance().deleteLocal(item);
                    }
                }
                if (AppConfig2.loginType == 1) {
                    SyncParams.flush();
                    // Sends the five id strings to "uc/infoRemove" with the user token and 2;
                    // store rows are already gone before this request is made.
                    addSubscription(RetrofitManager.getService().removePersonDataV2("uc/infoRemove",
                            AppConfig2.getUserToken(),
                            2,
                            SyncParams.magazineIds,
                            SyncParams.paperIds,
                            SyncParams.bookIds,
                            SyncParams.articleIds,
                            SyncParams.audioIds)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ApiSubscriber<Response<Result>>() {
                                @Override
                                protected void onSuccess(Response<Result> result) {
                                    // Code 2 means an expired login: the app drops to loginType 2
                                    // and opens the login screen; other non-zero codes show the
                                    // server message.
                                    if (result.code == 2) {
                                        // 登入过期，登出修改登入数据
                                        AppConfig2.loginType = 2;
                                        ToastUtils.makeText(AppContext.application, "登入过期，请重新登入", Toast.LENGTH_SHORT).show();
                                        openActivity(LoginV2Activity.class);
                                    } else if (result.code != 0) {
                                        ToastUtils.makeText(AppContext.application, result.msg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                                @Override
                                protected void onFailure(String err) {
                                    ToastUtils.makeText(AppContext.application, err, Toast.LENGTH_SHORT).show();
                                }
                                @Override
                                protected void onError(String err) {
                                    onFailure(err);
                                }
                            }));
                }
                // The UI update is skipped when the fragment is detached, since there is no
                // activity to post to.
                if (isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            exitEditMode();
                        }
                    });
                }
                // Reloads so deleted entries disappear; mNeedRefresh is normally already false, so
                // this reads the store.
                refreshData();
                // Logs the ids captured above with 1, where cancelling logs 0.
                EventTracker.onDeleteEvent(selectedIds, 1, 20003);
            }
        }
    };

    /**
     * Binds one grid cell per item: cover, names, badges, the collect button and the edit-mode
     * marker, plus click handling for collecting, opening and selecting.
     */
    private class RecentReadAdapter extends SuperAdapter<IssueInfo> {
        RecentReadAdapter(Context context, List<IssueInfo> data) {
            super(context, data, R.layout.item_shelf_layout_recentread);
        }

        @Override
        public void onBind(SuperViewHolder holder, int position, int viewType, final IssueInfo issue) {
            ImageView cover = (ImageView) holder.getView(R.id.item_shelf_cover);
            TextView name = (TextView) holder.getView(R.id.item_shelf_name);
            final TextView issueName = (TextView) holder.getView(R.id.item_shelf_issue);
            final AppCompatImageView delete = (AppCompatImageView) holder.getView(R.id.item_shelf_delete);

            // Text is capped at the cell width so long names do not push the cell wider than its
            // cover.
            name.setMaxWidth((int) mItemWidth);
            issueName.setMaxWidth((int) mItemWidth);
            name.setText(issue.getResourceName());
            issueName.setText(issue.getIssueName());
            // Cover size comes from calculateItemSize, for example 240 × 331 px.
            cover.setLayoutParams(new FrameLayout.LayoutParams((int) mItemWidth, (int) mItemHeight));

            String coverUrl = UrlFactory.getPageUrl(issue);
            // Audio items pass a different second drawable to the loader than other types.
            if (issue.getResourceType() == 5) {
                ImageLoader.getInstance().load(getActivity(), cover, coverUrl, R.drawable.temp, R.drawable.audio_cover,0);
            } else {
                ImageLoader.getInstance().load(getActivity(), cover, coverUrl, R.drawable.temp, R.drawable.temp,0);
            }

            // Run on the item before its badge flags are read below.
            ItemUtils.prepare(issue);

            ImageView newTag = (ImageView) holder.getView(R.id.iv_bookan_newtag);
            ImageView sellWell = (ImageView) holder.getView(R.id.iv_bookan_sellwell);
            ImageView tts = (ImageView) holder.getView(R.id.iv_bookan_tts);
            ImageView publishing = (ImageView) holder.getView(R.id.iv_bookan_publishing);

            if (issue.getIsNew() == 1) {
                newTag.setVisibility(View.VISIBLE);
            } else {
                newTag.setVisibility(View.GONE);
            }

            // The tag is split on commas and matched as exact tokens: "1,3" shows the publishing
            // badge and hides the new badge, while "1,2" with isNew 1 shows only the new badge; "
            // 3" with a space would not match.
            if (!TextUtils.isEmpty(issue.getTag())) {
                List<String> ls = Arrays.asList(issue.getTag().split(","));
                if (ls.contains("3")) {
                    publishing.setVisibility(View.VISIBLE);
                    newTag.setVisibility(View.GONE);
                } else {
                    if (issue.getIsNew() == 1) {
                        publishing.setVisibility(View.GONE);
                        newTag.setVisibility(View.VISIBLE);
                    } else {
                        publishing.setVisibility(View.GONE);
                        newTag.setVisibility(View.GONE);
                    }
                }
            } else {
                publishing.setVisibility(View.GONE);
            }

            // The audio badge shows only for resource type 5.
            if (issue.getResourceType() == 5) {
                tts.setVisibility(View.VISIBLE);
            } else {
                tts.setVisibility(View.GONE);
            }

            if (issue.getIsSellWell() == 1) {
                sellWell.setVisibility(View.VISIBLE);
            } else {
                sellWell.setVisibility(View.GONE);
            }

            // Badge sizes derive from the cell width; the int cast applies before division, so a
            // 240.7 px cell gives 120 px badges at top-left and bottom-right and an 80 px audio
            // badge at bottom-left.
            android.widget.FrameLayout.LayoutParams topLayoutParams = new FrameLayout.LayoutParams(
                    (int) mItemWidth / 2, (int) mItemWidth / 2);
            topLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            topLayoutParams.topMargin = 0;
            publishing.setLayoutParams(topLayoutParams);

            android.widget.FrameLayout.LayoutParams bottomLayoutParams = new FrameLayout.LayoutParams(
                    (int) mItemWidth / 3, (int) mItemWidth / 3);
            bottomLayoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
            tts.setLayoutParams(bottomLayoutParams);

            android.widget.FrameLayout.LayoutParams topLeftLayoutParams = new FrameLayout.LayoutParams(
                    (int) mItemWidth / 2, (int) mItemWidth / 2);
            topLeftLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            newTag.setLayoutParams(topLeftLayoutParams);

            android.widget.FrameLayout.LayoutParams bottomRightLayoutParams = new FrameLayout.LayoutParams(
                    (int) mItemWidth / 2, (int) mItemWidth / 2);
            bottomRightLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            sellWell.setLayoutParams(bottomRightLayoutParams);



            final TextView subscribe = (TextView) holder.getView(R.id.item_shelf_subscribe);
            subscribe.setMaxWidth((int) mItemWidth);
            subscribe.setVisibility(View.VISIBLE);

            // 处理订阅视图，文字
            if (issue.getIsSubscribe() == 0) {
                subscribe.setText("+ " + getString(R.string.collect));
                try {
                    subscribe.setTextColor(Color.parseColor(AppConfig2.getThemeColor()));
                    subscribe.setBackground(ViewUtils.createRoundDrawable(Color.parseColor(AppConfig2.getThemeColor()), 2, DensityUtils.dp2px(getContext(), 5.0F)));
                } catch (Exception e) {

                }
            } else {
                subscribe.setText(getString(R.string.collected));
                try {
                    subscribe.setTextColor(getResources().getColor(R.color.white));
                    subscribe.setBackground(ViewUtils.createRoundDrawable(Color.parseColor(AppConfig2.getThemeColor()), 0, DensityUtils.dp2px(getContext(), 5.0F)));
                } catch (Exception e) {

                }
            }

            // Guests never see the collect button, whatever its state above.
            if (AppConfig2.loginType == 2) {
                subscribe.setVisibility(View.GONE);
            } else {
                subscribe.setVisibility(View.VISIBLE);
            }

            // The issue-name row exists only for types 1 and 2; INVISIBLE keeps its space so rows
            // in the grid stay aligned.
            if (issue.getResourceType() != 1 && issue.getResourceType() != 2) {
                holder.setVisibility(R.id.item_shelf_issue, View.INVISIBLE);
            } else {
                holder.setVisibility(R.id.item_shelf_issue, View.VISIBLE);
                issueName.setText(issue.getIssueName()); // 更新数据
            }

            if (mEditMode) {
                delete.setVisibility(View.VISIBLE);
                // A cell is drawn as selected only when it is in mSelectedIssues and its checked
                // flag is 1; otherwise the marker uses the fixed colour string.
                if (mSelectedIssues.contains(issue) && issue.getIsShelfChecked() == 1) {
                    try {
                        new ViewUtils.ShapeBuilder(delete, AppConfig2.getThemeColor())
                                .setColor(AppConfig2.getThemeColor())
                                .build()
                                .apply();
                    } catch (Exception e) {}
                } else {
                    try {
                        new ViewUtils.ShapeBuilder(delete, "#C2C2C2")
                                .setColor("#C2C2C2")
                                .build()
                                .apply();
                    } catch (Exception e) {}
                }
            } else {
                delete.setVisibility(View.GONE);
            }

            // Collect flow: guests get a login dialog, loginType 0 with org state 1 opens the
            // activation screen, already collected items only log. Otherwise the button is
            // switched to collected before any request, the store row is replaced and AppConfig2
            // is marked. A network failure for logged-in users undoes that change.
            holder.setOnClickListener(R.id.item_shelf_subscribe, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 游客状态去登入
                    if (AppConfig2.loginType == 2) {
                        LoginDialog loginDialog = new LoginDialog(getActivity());
                        loginDialog.setMessage(getString(R.string.no_login_subscription));
                        DialogManager.getInstance().show(loginDialog);
                        EventTracker.onCollectEvent(false, issue, 20003);
                        return;
                    } else if (AppConfig2.loginType == 0 && AppConfig2.getOrgState() == 1) {
                        openActivity(ActiveOrgToPersonV2Activity.class);
                        return;
                    } else {
                        // 已经订阅 不处理
                        if (issue.getIsSubscribe() == 1) {
                            EventTracker.onCollectEvent(false, issue, 20003);
                            return;
                        }
                        EventTracker.onCollectEvent(true, issue, 20003);
                        // 订阅
                        if (AppConfig2.loginType == 0) {
                            subscribe.setText(getString(R.string.collected));
                            try {
                                subscribe.setTextColor(getResources().getColor(R.color.white));
                                subscribe.setBackground(ViewUtils.createRoundDrawable(Color.parseColor(AppConfig2.getThemeColor()), 0, DensityUtils.dp2px(getContext(), 5.0F)));
                            } catch (Exception e) {
                            }
                            issue.setIsSubscribe(1);
                            // Delete before save so the local store holds one row for this item.
                            SubscribeStore.getInstance().deleteLocal(issue);
                            SubscribeStore.getInstance().saveLocal(JsonUtils.toJson(issue), issue);
                            AppConfig2.setLocalCollected(issue, true);
                        } else {
                            subscribe.setText(getString(R.string.collected));
                            try {
                                subscribe.setTextColor(getResources().getColor(R.color.white));
                                subscribe.setBackground(ViewUtils.createRoundDrawable(Color.parseColor(AppConfig2.getThemeColor()), 0, DensityUtils.dp2px(getContext(), 5.0F)));
                            } catch (Exception e) {
                            }
                            issue.setIsSubscribe(1);
                            SubscribeStore.getInstance().deleteUser(issue);
                            SubscribeStore.getInstance().saveUser(JsonUtils.toJson(issue), issue);
                            AppConfig2.setUserCollected(issue, true);
                            // fill sets the SyncParams strings that the "uc/infoAdd" request reads
                            // in the next statement.
                            SyncParams.fill(issue);
                            addSubscription(RetrofitManager.getService().addPersonDataV2("uc/infoAdd",
                                    AppConfig2.getUserToken(),
                                    1,
                                    SyncParams.magazineIds,
                                    SyncParams.paperIds,
                                    SyncParams.bookIds,
                                    SyncParams.articleIds,
                                    SyncParams.audioIds)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new ApiSubscriber<Response<Result>>() {
                                        @Override
                                        protected void onSuccess(Response<Result> result) {
                                            if (result.code == 2) {
                                                // 登入过期，登出修改登入数据
                                                AppConfig2.loginType = 2;
                                                ToastUtils.makeText(AppContext.application, "登入过期，请重新登入", Toast.LENGTH_SHORT).show();
                                                openActivity(LoginV2Activity.class);
                                            } else if (result.code != 0) {
                                                ToastUtils.makeText(AppContext.application, result.msg, Toast.LENGTH_SHORT).show();
                                            } else {
                                                // On success the app is notified through Navigator
                                                // so other screens can reflect the new collection.
                                                Navigator.notifyCollected(getActivity());
                                            }
                                        }
                                        // Reverts the optimistic update: flag back to 0, user row
                                        // removed, collected mark cleared and the grid redrawn.
                                        @Override
                                        protected void onFailure(String err) {
                                            issue.setIsSubscribe(0);
                                            SubscribeStore.getInstance().deleteUser(issue);
                                            AppConfig2.setUserCollected(issue, false);
                                            if (mAdapter != null) mAdapter.notifyDataSetChanged();
                                            ToastUtils.makeText(AppContext.application, err, Toast.LENGTH_SHORT).show();
                                        }
                                        @Override
                                        protected void onError(String err) {
                                            onFailure(err);
                                        }
                                    }));
                        }
                    }
                }
            });
            // Card tap: no network blocks everything. A permitted item outside edit mode opens a
            // reader: audio for type 5, the simple reader for type 2, the EPUB reader for HTML
            // resources, the landscape reader when landscape is on and enabled, otherwise the
            // portrait reader. In edit mode the permission branch is skipped, and the
            // org-activation and guest checks come before selection, so those users get those
            // screens instead of a toggle.
            holder.setOnClickListener(R.id.item_issue_cardview, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!NetworkUtils.isConnected(getActivity())) {
                        Toast.makeText(getActivity(), "请打开网络！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (AppConfig2.hasReadPermission(issue.getIssueId()) && !mEditMode) {
                        if (issue.getResourceType() == 5) {
                            openActivity(AudioActivity.class, AudioActivity.createArguments(issue));
                        } else if (issue.getResourceType() == 2) {
                            openActivity(PaperReaderSimpleActivity.class, PaperReaderSimpleActivity.createBundle(issue));
                        } else if (UrlFactory.isHtmlResource(issue) && NetworkUtils.isConnected(getActivity())) {
                            openActivity(EpubReaderActivity.class, EpubReaderActivity.createBundle(issue));
                        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && AppConfig2.isLandscapeEnabled()) {
                            openActivity(MagazineReaderLandscapeActivity.class, MagazineReaderLandscapeActivity.createBundle(issue));
                        } else {
                            openActivity(MagazineReaderActivity.class, MagazineReaderActivity.createBundle(issue));
                        }
                        return;
                    } else if (AppConfig2.loginType == 0 && AppConfig2.getOrgState() == 1) {
                        openActivity(ActiveOrgToPersonV2Activity.class);
                        return;
                    } else if (AppConfig2.loginType == 2) {
                        LoginDialog loginDialog = new LoginDialog(getActivity());
                        DialogManager.getInstance().show(loginDialog);
                        return;
                    } else {
                        // Selection is toggled and only this cell's marker is repainted, without
                        // notifying the adapter.
                        if(mEditMode) {
                            if(mSelectedIssues.contains(issue)) {
                                issue.setIsShelfChecked(0);
                                try {
                                    new ViewUtils.ShapeBuilder(delete, "#C2C2C2")
                                            .setColor("#C2C2C2")
                                            .build()
                                            .apply();
                                } catch (Exception e) {}
                                mSelectedIssues.remove(issue);
                            } else {
                                issue.setIsShelfChecked(1);
                                try {
                                    new ViewUtils.ShapeBuilder(delete, AppConfig2.getThemeColor())
                                            .setColor(AppConfig2.getThemeColor())
                                            .build()
                                            .apply();
                                } catch (Exception e) { }
                                // Guards against adding the same item twice, which would log its
                                // id twice on delete.
                                if(!mSelectedIssues.contains(issue)) {
                                    mSelectedIssues.add(issue);
                                }
                            }
                        } else {
                            // 阅读权限判断
                            if (AppConfig2.getValidTime() <= 0) {
                                AppConfig2.showExpiredDialog(getActivity());
                                return;
                            }

                            // Same reader choice as the permitted branch above.
                            if (issue.getResourceType() == 5) {
                                openActivity(AudioActivity.class, AudioActivity.createArguments(issue));
                            } else if (issue.getResourceType() == 2) {
                                openActivity(PaperReaderSimpleActivity.class, PaperReaderSimpleActivity.createBundle(issue));
                            } else if (UrlFactory.isHtmlResource(issue) && NetworkUtils.isConnected(getActivity())) {
                                openActivity(EpubReaderActivity.class, EpubReaderActivity.createBundle(issue));
                            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && AppConfig2.isLandscapeEnabled()) {
                                openActivity(MagazineReaderLandscapeActivity.class, MagazineReaderLandscapeActivity.createBundle(issue));
                            } else {
                                openActivity(MagazineReaderActivity.class, MagazineReaderActivity.createBundle(issue));
                            }
                        }
                    }
                }
            });
        }
    }
}
