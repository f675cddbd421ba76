/*
 * Presents the signed-in or local collection as a grid shelf of IssueInfo items (magazines,
 * papers, books, audio), keeps it in step with the local SubscribeStore and the server, and
 * supports multi-select deletion. loadData chooses the data path from AppConfig2.loginType and the
 * needsSync flag. Either fetchIssueIds reads stored JSON from the local store, or fetchRemoteShelf
 * downloads the lists, sorts them newest first, redraws through mainHandler and writes a copy back
 * into the store on a ThreadPool worker. The issues list is shared by the adapter, the select-all
 * logic and both loaders; selectedIssues and editMode hold the selection state between the options
 * menu, the operator buttons and item clicks. Deletion runs on its own thread, removes items from
 * the store and, in login mode 1, sends the removed ids to the server.
 */
package com.raldavan.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.raldavan.base.BaseLazyFragment;
import com.raldavan.config.AppFlags;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.config.IssueCache;
import com.raldavan.db.SubscribeStore;
import com.raldavan.download.DataCallback;
import com.raldavan.dialog.LoginDialog;
import com.raldavan.image.ImageLoader;
import com.raldavan.manager.DialogManager;
import com.raldavan.model.BaseResponse;
import com.raldavan.model.IssueInfo;
import com.raldavan.model.ResourceListModel;
import com.raldavan.model.Result;
import com.raldavan.model.instance.Response;
import com.raldavan.utils.ItemUtils;
import com.raldavan.utils.Logger;
import com.raldavan.utils.DensityUtils;
import com.raldavan.utils.JsonUtils;
import com.raldavan.utils.EventTracker;
import com.raldavan.utils.SyncParams;
import com.raldavan.utils.ThreadPool;
import com.raldavan.utils.ViewUtils;
import com.raldavan.utils.network.NetworkUtils;
import com.raldavan.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Registers itself with SubscribeStore as a ShelfListener in onInitData, so the store can reach
 * this fragment once the first lazy load has run.
 */
public final class CollectionFragment extends BaseLazyFragment implements SubscribeStore.ShelfListener {

    /**
     * Grid columns chosen by setupRecyclerView from the current orientation; 4 in portrait, 5 in
     * landscape.
     */
    private static final int COLUMN_COUNT_PORTRAIT = 4;
    private static final int COLUMN_COUNT_LANDSCAPE = 5;

    @BindView(R.id.base_shelf_error_container)
    LinearLayout mErrorContainer;
    @BindView(R.id.base_shelf_recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.base_shelf_takeview)
    RelativeLayout mErrorLayout;
    @BindView(R.id.base_shelf_operator_select)
    TextView mOperatorSelect;
    @BindView(R.id.base_shelf_operator_delete)
    TextView mOperatorDelete;
    @BindView(R.id.base_shelf_operator_cancel)
    TextView mOperatorCancel;
    @BindView(R.id.base_shelf_operator_container)
    RelativeLayout mOperatorContainer;
    @BindView(R.id.bookshelf_swiperefresh)
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Backing list handed to ShelfAdapter by reference; loaders clear and refill it in place, so
     * notifyDataSetChanged is enough to show new content without building a new adapter.
     */
    private List<IssueInfo> issues = new ArrayList<>();
    /**
     * Items ticked in edit mode; filled by item taps or select-all, emptied by exitEditMode, and
     * copied by the delete dialog before its worker thread starts.
     */
    private List<IssueInfo> selectedIssues = new ArrayList<>();

    private ShelfAdapter adapter;
    /**
     * Cover width in pixels from updateItemSize; onBind also uses it to cap title widths and size
     * the corner badges.
     */
    private float itemWidth;
    private float itemHeight;

    private int columnCount = COLUMN_COUNT_PORTRAIT;

    /**
     * True while the delete toolbar is shown; onBind draws a check circle on each cover only in
     * this state, and item taps toggle selection instead of opening a reader.
     */
    private boolean editMode = false;

    /**
     * Tracks which state the select button toggles into next and which label it shows.
     */
    private boolean allSelected = false;

    /**
     * Set in onInitData and after a failed remote delete; in login mode 1 the next loadData
     * consumes it to make one server fetch (when online), then resets it.
     */
    private boolean needsSync = false;

    /**
     * Held so setupRecyclerView can remove the previous listener before adding a new one; without
     * that, each configuration change would stack another listener.
     */
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Written on the main thread in fetchRemoteShelf and read by syncTask on a pool thread;
     * volatile makes the newly assigned list reference visible to that worker.
     */
    private volatile List<IssueInfo> pendingSync;

    public static CollectionFragment newInstance() {
        return new CollectionFragment();
    }

    /**
     * Reload is skipped while the page is hidden; the visible path goes through
     * onVisible/refreshData instead.
     */
    public void onFragmentVisible() {
        if (!isVisibleToUser) {
            return;
        }
        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so RefreshEvent posts are delivered only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /** The store's recommend dialog has collected issues: once loaded, the shelf shows them. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribed(BookStoreNativeV3Fragment.RefreshEvent event) {
        // adapter is only created by setupRecyclerView during onInitData, so events that arrive
        // before the first lazy load are ignored instead of loading into an unbuilt grid.
        if (adapter != null) {
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so analytics records the page span between resume and
        // pause.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    protected int getLayoutId() {
        // Needed for onOptionsItemSelected to receive the delete and home menu actions.
        setHasOptionsMenu(true);
        return R.layout.fragment_base_shelf;
    }

    @Override
    protected void setupViews() {
        // Failures are swallowed, so the operator buttons just keep square corners.
        try {
            ViewUtils.setCornerRadius(mOperatorSelect, DensityUtils.dp2px(getActivity(), 5.0F));
            ViewUtils.setCornerRadius(mOperatorDelete, DensityUtils.dp2px(getActivity(), 5.0F));
            ViewUtils.setCornerRadius(mOperatorCancel, DensityUtils.dp2px(getActivity(), 5.0F));
        } catch (Exception e) {

        }
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.theme_colorPrimary,
                R.color.material_red_500,
                R.color.mg_bg_green,
                R.color.material_indigo_blue);
        // With no network, only a toast is shown and the spinner is stopped. In mode 1,
        // fetchRemoteShelf shows the spinner itself; in other modes the spinner is shown here
        // before reloading from the local store.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.makeToast(getActivity(), getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    hideRefreshing();
                    return;
                }

                if (AppConfig2.loginType == 1) {
                    fetchRemoteShelf();
                } else {
                    showRefreshing();
                    try {
                        loadIssueList(AppConfig2.getInstanceId());
                    } catch (Exception e) {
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
        // Fixed tracking codes; the same pair is sent on each visible event, and 9998 is sent on
        // hide.
        EventTracker.track(9999, 20004);
        onInitData();
    }

    /**
     * Order matters: needsSync is raised so the first loadData in mode 1 tries the server; item
     * sizes are computed before setupRecyclerView because the adapter binds with itemWidth;
     * loadData runs last, once the adapter exists to be notified.
     */
    public void onInitData() {
        SubscribeStore.getInstance().addListener(this);
        needsSync = true;
        updateItemSize();
        setupRecyclerView();
        loadData();
    }

    @Override
    public void onVisible() {
        EventTracker.track(9999, 20004);
        // Each return to the page reloads, which reads the local store unless needsSync is set.
        refreshData();
    }

    @Override
    public void refreshData() {
        super.refreshData();
        loadData();
    }

    @Override
    public void onInvisible() {
        EventTracker.track(9998, 20004);
        // Leaving the page drops any selection, so the toolbar and check marks are not still
        // showing when the user returns.
        if (editMode) {
            exitEditMode();
        }
    }

    @Override
    protected View getCustomView() {
        return mErrorLayout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sizes are recomputed for the new screen width, then the grid is rebuilt with the new
        // column count and a fresh adapter over the same issues list.
        updateItemSize();
        setupRecyclerView();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void setupRecyclerView() {
        // An orientation that is neither portrait nor landscape leaves columnCount at its previous
        // value.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            columnCount = COLUMN_COUNT_PORTRAIT;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columnCount = COLUMN_COUNT_LANDSCAPE;
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), columnCount);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        if (scrollListener != null) {
            mRecyclerView.removeOnScrollListener(scrollListener);
        }
        // Glide image loads pause while the grid is dragged or flinging and resume once it is
        // idle.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState || RecyclerView.SCROLL_STATE_SETTLING == newState) {
                    GlideUtils.with2(CollectionFragment.this).pauseRequests();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideUtils.with2(CollectionFragment.this).resumeRequests();
                }
            }
        };
        mRecyclerView.addOnScrollListener(scrollListener);

        // A new adapter is built each time over the shared issues list, so no data is lost on a
        // rebuild.
        adapter = new ShelfAdapter(getActivity(), issues);
        mRecyclerView.setAdapter(adapter);
    }

    private void updateItemSize() {
        // Worked example: with the integer resource at 3 and a 1080 px screen, width = (1080 -
        // 6*20) / 4 = 240 px and height = 240 * 1.38 = 331.2 px.
        int paddingRight = getResources().getInteger(R.integer.main_fragment_type_weight);
        itemWidth = (AppContext.getScreenWidth(getActivity()) - (paddingRight + 3) * 20) / (paddingRight + 1.0f);
        itemHeight = itemWidth * 1.38F;
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Decision table: mode 1 with needsSync set fetches from the server if online, otherwise
        // reads locally. Mode 1 without needsSync, and every other mode, read the local store.
        final int instanceId = AppConfig2.getInstanceId();
        if (AppConfig2.loginType == 1) {
            if (needsSync) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    fetchRemoteShelf();
                } else {
                    try {
                        loadIssueList(instanceId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Cleared after either branch, so an offline first load does not retry the server
                // on the next visit.
                needsSync = false;
            } else {
                try {
                    loadIssueList(instanceId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            try {
                loadIssueList(instanceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadIssueList(final int instanceId) throws Exception {
        // The store callback may run off the main thread, so all list and view updates are posted
        // to the main looper.
        SubscribeStore.getInstance().fetchIssueIds(instanceId, new DataCallback<List<String>>() {
            @Override
            public void onSuccess(final List<String> list) {
                new WeakHandler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Both the shelf list and AppConfig2.shelfSnapshot are emptied before
                        // refilling, so an empty or null result leaves the shelf empty rather than
                        // stale.
                        issues.clear();
                        AppConfig2.shelfSnapshot.clear();
                        if (list != null && list.size() > 0) {
                            for (String json : list) {
                                // Strings without the "resourceName" text are dropped before JSON
                                // parsing is attempted.
                                if (!json.contains("resourceName")) {
                                    continue;
                                }
                                IssueInfo issueInfo = JsonUtils.fromJson(json, IssueInfo.class);
                                if (issueInfo != null) {
                                    // Inserting at index 0 reverses the stored order; stored A, B,
                                    // C are shown as C, B, A.
                                    issues.add(0, issueInfo);
                                    IssueCache.cache(issueInfo);
                                }
                            }
                            // Each view is null-checked and exceptions are ignored, so the posted
                            // update can run without failing when the views are not bound.
                            try {
                                if (adapter!=null){
                                    adapter.notifyDataSetChanged();
                                }
                                hideRefreshing();
                                if (mRecyclerView != null) {
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                }
                                if (mErrorContainer != null) {
                                    mErrorContainer.setVisibility(View.GONE);
                                }
                                if (mErrorLayout != null) {
                                    mErrorLayout.setVisibility(View.GONE);
                                }
                            } catch (Exception ignored) {
                            }
                        } else {
                            try {
                                hideRefreshing();
                                if (adapter!=null)
                                    adapter.notifyDataSetChanged();
                                if (mRecyclerView != null) {
                                    mRecyclerView.setVisibility(View.GONE);
                                }
                                if (mErrorContainer != null) {
                                    mErrorContainer.setVisibility(View.VISIBLE);
                                }
                                if (mErrorLayout != null) {
                                    mErrorLayout.setVisibility(View.VISIBLE);
                                }
                                // The empty view's button moves the HomeActivity pager to page 1.
                                showEmptyView(true, AppContext.application.getResources().getString(R.string.common_empty_msg), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (getActivity() != null && ((HomeActivity) getActivity()).mViewPager != null) {
                                            ((HomeActivity) getActivity()).mViewPager.setCurrentItem(1);
                                        }
                                    }
                                });
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 从服务器获取书架列表
     */
    private void fetchRemoteShelf() {
        // The request runs on an IO thread and its callbacks run on the main thread, so onSuccess
        // can touch views and the issues list directly.
        showRefreshing();
        addSubscription(RetrofitManager.getService().getPersonDataV2("uc/userInfoList", AppConfig2.getUserToken(), "1,2,3,5", 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<ResourceListModel>>() {
                    @Override
                    protected void onSuccess(Response<ResourceListModel> data) {
                        hideRefreshing();
                        // Code 2 moves the app into login mode 2, shows the login-expired toast
                        // and opens the login screen; any other non-zero code shows the retryable
                        // error view.
                        if (data.code == 2) {
                            AppConfig2.loginType = 2;
                            ToastUtils.makeToast(AppContext.application, "登入过期，请重新登入", Toast.LENGTH_SHORT).show();
                            openActivity(LoginV2Activity.class);
                        } else {
                            if (data.code != 0) {
                                showLoadError();
                                return;
                            }
                            List<IssueInfo> magazines = data.data.getMagazines();
                            List<IssueInfo> papers = data.data.getPapers();
                            List<IssueInfo> books = data.data.getBooks();
                            data.data.getArticles();
                            List<IssueInfo> tenes = data.data.getAudioresourceids();
                            // Books, papers, magazines and audio lists are merged in that order,
                            // then the whole list is re-sorted by time.
                            issues.clear();
                            AppConfig2.shelfSnapshot.clear();
                            if (books != null) {
                                issues.addAll(books);
                            }
                            if (papers != null) {
                                issues.addAll(papers);
                            }
                            if (magazines != null) {
                                issues.addAll(magazines);
                            }
                            if (tenes != null) {
                                issues.addAll(tenes);
                            }
                            // Sorts by descending getTime; times 100, 300, 200 end up as 300, 200,
                            // 100.
                            Collections.sort(issues, new Comparator() {
                                @Override
                                public int compare(Object o1, Object o2) {
                                    return compareByTime((IssueInfo) o1, (IssueInfo) o2);
                                }

                                public int compareByTime(IssueInfo item1, IssueInfo item2) {
                                    return Long.compare(item2.getTime(), item1.getTime());
                                }
                            });
                            // The message only triggers mainHandler's redraw; the copy for
                            // syncTask is taken after that on the main thread, so the worker never
                            // walks the live issues list.
                            mainHandler.sendEmptyMessage(0);
                            pendingSync = new ArrayList<>(issues);
                            ThreadPool.getInstance().executor.execute(syncTask);
                        }
                    }

                    @Override
                    protected void onError(String message) {
                        hideRefreshing();
                        showLoadError();
                    }
                }));
    }

    /**
     * Writes the last downloaded shelf into local storage on a pool thread so later local loads
     * match the server.
     */
    private void syncLocalCache() {
        List<IssueInfo> pending = pendingSync;
        if (pending == null || pending.size() <= 0) {
            return;
        }

        // Iterates a copy taken on the main thread before this task was queued, so later
        // clear/addAll calls on issues from the main thread cannot change the list this
        // background pass is walking.
        CopyOnWriteArrayList<IssueInfo> snapshot = new CopyOnWriteArrayList<>(pending);
        try {
            // Walks from the end to the front, so after the descending sort the item with the
            // smallest time is written first.
            for (int i = snapshot.size() - 1; i >= 0; i--) {
                IssueInfo item = snapshot.get(i);
                // Mode 1 replaces each entry in the user store by deleting and then saving it.
                // Mode 0 does the same in the local store. Any other mode only marks the item as
                // collected.
                if (AppConfig2.loginType == 1) {
                    AppConfig2.setUserCollected(item, true);
                    SubscribeStore.getInstance().deleteUser(item);
                    SubscribeStore.getInstance().saveUser(JsonUtils.toJson(item), item);
                } else if (AppConfig2.loginType == 0) {
                    AppConfig2.setLocalCollected(item, true);
                    SubscribeStore.getInstance().deleteLocal(item);
                    SubscribeStore.getInstance().saveLocal(JsonUtils.toJson(item), item);
                } else {
                    AppConfig2.setLocalCollected(item, true);
                }
                IssueCache.cache(item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The retry button re-runs the server fetch, not a local load.
     */
    private void showLoadError() {
        mErrorContainer.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
        showEmptyView(true, getString(R.string.common_data_fail_msg), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchRemoteShelf();
            }
        });
    }

    /**
     * Each id is followed by a comma, including the last; ids 12 and 34 give "12,34,". No
     * selection gives an empty string.
     */
    private String getSelectedIdsString() {
        String idsString = "";
        if (selectedIssues == null || selectedIssues.size() == 0) {
            return idsString;
        }
        for (IssueInfo selectedIssue : selectedIssues) {
            idsString += selectedIssue.getIssueId() + ",";
        }
        return idsString;
    }

    /**
     * Item check flags are left as they are; onBind draws a check only when the item is also in
     * selectedIssues, so clearing the list is enough to clear all marks.
     */
    private void exitEditMode() {
        selectedIssues.clear();
        editMode = false;
        allSelected = false;
        mOperatorSelect.setText(getText(R.string.bookshelf_action_select_all));
        mOperatorContainer.setVisibility(View.GONE);

        // Also tells HomeActivity to leave its edit state, keeping the activity chrome and this
        // page in step.
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).setEditMode(false);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a comma-joined id list from JSON strings. Entries that fail to parse or lack
     * "issueid" leave an empty slot; entries with 7, none and 9 give "7,,9".
     */
    private void loadIssuesByIds(List<String> list) {
        String issueIds = "";
        JSONObject jsonObject;
        for (int i = 0; i < list.size(); i++) {
            try {
                jsonObject = new JSONObject(list.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
                jsonObject = null;
            }
            if (jsonObject != null && jsonObject.has("issueid")) {
                issueIds += jsonObject.optInt("issueid");
            }
            if (i < list.size() - 1) {
                issueIds += ",";
            }
        }
        int instanceId = AppConfig2.getInstanceId();
        // A zero instance id is only logged; the request is still sent with it.
        if (instanceId == 0) {
            Logger.e("instanceInfo is null");
        }
        // Both subscribe and observe are on IO, so the store writes in onSuccess run off the main
        // thread; loadData then reaches the views through its main-looper post.
        addSubscription(RetrofitManager.getService().getIssueInfosByIds("Resource.issuesByIds", issueIds, "", "", instanceId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ApiSubscriber<BaseResponse<List<IssueInfo>>>() {
                    @Override
                    protected void onSuccess(BaseResponse<List<IssueInfo>> data) {
                        // A null or empty reply is ignored, leaving the store and shelf unchanged.
                        if (data == null || data.data == null || data.data.size() <= 0) {
                            return;
                        }
                        for (IssueInfo issueInfo : data.data) {
                            // Mode 1 replaces the entry in the user store; every other mode
                            // replaces it in the local store and marks it locally collected.
                            if (AppConfig2.loginType == 1) {
                                AppConfig2.setUserCollected(issueInfo, true);
                                SubscribeStore.getInstance().deleteUser(issueInfo);
                                SubscribeStore.getInstance().saveUser(JsonUtils.toJson(issueInfo), issueInfo);
                            } else {
                                SubscribeStore.getInstance().deleteLocal(issueInfo);
                                SubscribeStore.getInstance().saveLocal(JsonUtils.toJson(issueInfo), issueInfo);
                                AppConfig2.setLocalCollected(issueInfo, true);
                            }
                        }

                        loadData();
                    }

                    @Override
                    protected void onError(String message) {

                    }
                }));
    }

    /**
     * 显示Loading
     */
    private void showRefreshing() {
        // The spinner is only started for a visible page, while hideRefreshing stops it in any
        // state.
        if (!isVisibleToUser) {
            return;
        }
        mSwipeRefreshLayout.setRefreshing(true);
    }

    /**
     * 隐藏Loading
     */
    private void hideRefreshing() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Built during field initialization, so it uses the looper of the thread that constructs the
     * fragment. It reacts to any message by redrawing the grid and choosing between the grid and
     * the empty view.
     */
    private WeakHandler mainHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // A non-empty list shows the grid; an empty one shows the empty view, whose button
            // switches the home pager to page 1.
            if (issues.size() > 0) {
                mErrorContainer.setVisibility(View.GONE);
                mErrorLayout.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            } else {
                mErrorContainer.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                mErrorLayout.setVisibility(View.VISIBLE);
                showEmptyView(true, getString(R.string.common_empty_msg), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null) {
                            ((HomeActivity) getActivity()).mViewPager.setCurrentItem(1);
                        }
                    }
                });
            }
            return true;
        }
    });

    /**
     * Queued on ThreadPool by fetchRemoteShelf after pendingSync has been set.
     */
    private Runnable syncTask = new Runnable() {
        @Override
        public void run() {
            syncLocalCache();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The delete action enters edit mode once; a second press while already editing returns
        // false so other handlers can see it.
        if (item.getItemId() == R.id.action_delete) {
            if (editMode) {
                return false;
            }
            editMode = true;
            if (getActivity() != null) {
                ((HomeActivity) getActivity()).setEditMode(true);
            }
            mOperatorContainer.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else if (item.getItemId() == android.R.id.home && editMode) {
            // In edit mode the home button is passed to the parent BookShelfFragment, which casts
            // its parent to that type.
            if (getParentFragment() != null) {
                ((BookShelfFragment) getParentFragment()).refreshHomeActivity();
            }
        } else {
            // Other items (the store's search, ...) go on to the other pages.
            return false;
        }
        return true;
    }

    @OnClick({R.id.base_shelf_operator_delete, R.id.base_shelf_operator_select, R.id.base_shelf_operator_cancel})
    void magazineExpandClick(View v) {
        switch (v.getId()) {
            case R.id.base_shelf_operator_select:
                // The toggle either selects every shelf item or clears them all, and sets each
                // item's check flag to match. The adapter is rebuilt rather than notified.
                allSelected = !allSelected;
                if (allSelected) {
                    mOperatorSelect.setText(getText(R.string.bookshelf_action_select_all_none));
                    selectedIssues.clear();
                    selectedIssues.addAll(issues);
                    for (IssueInfo issueInfo : issues) {
                        issueInfo.setIsShelfChecked(1);
                    }
                } else {
                    mOperatorSelect.setText(getText(R.string.bookshelf_action_select_all));
                    for (IssueInfo issueInfo : issues) {
                        issueInfo.setIsShelfChecked(0);
                    }
                    selectedIssues.clear();
                }
                adapter = new ShelfAdapter(getActivity(), issues);
                mRecyclerView.setAdapter(adapter);
                break;
            case R.id.base_shelf_operator_delete:
                // Delete asks for confirmation only when something is selected; otherwise a short
                // toast is shown.
                if (selectedIssues.size() > 0) {
                    showDeleteDialog(getActivity());
                } else {
                    Toast.makeText(getActivity(), "您还没有选择", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.base_shelf_operator_cancel:
                // Cancel sends the selected ids with action 0; the delete path sends them with
                // action 1.
                EventTracker.trackWithData(getSelectedIdsString(), 0, 20004);
                exitEditMode();
                break;
            default:
                break;
        }
    }

    /**
     * A non-static inner dialog, so its button handlers read and update this fragment's selection,
     * store state and views.
     */
    private class ConfirmDeleteDialog extends AlertDialog {

        ConfirmDeleteDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_defineself);
            // Touching outside does not dismiss it; only the confirm, cancel and close controls
            // do.
            setCanceledOnTouchOutside(false);

            Button mDialogConfirm = (Button) findViewById(R.id.btn_dialog_confirm);
            Button mDialogCancel = (Button) findViewById(R.id.btn_dialog_cancel);
            ImageView mDialogCancelUpbar = (ImageView) findViewById(R.id.iv_dialog_close);
            TextView mDialogContent = (TextView) findViewById(R.id.tv_dialog_content);
            try {
                ViewUtils.setCornerRadius(mDialogConfirm, DensityUtils.dp2px(AppContext.application, 23.0F));
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            if (mDialogContent != null) {
                mDialogContent.setText(getString(R.string.delete_tips));
            }

            if (mDialogConfirm != null) {
                mDialogConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The shared flag is raised before the worker starts.
                        AppFlags.deleteFlag = true;
                        // Selection and id string are copied on the UI thread because
                        // exitEditMode, posted later from the worker, clears selectedIssues.
                        final List<IssueInfo> chosen = new ArrayList<>(selectedIssues);
                        final String chosenIds = getSelectedIdsString();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // SyncParams holds static id strings; reset empties them before
                                // this pass appends to them.
                                SyncParams.reset();
                                for (IssueInfo info : chosen) {
                                    if (AppConfig2.loginType == 1) {
                                        // Types 1 to 4 append the issue id and type 5 appends the
                                        // resource id; every chosen item is removed from the user
                                        // store whatever its type.
                                        switch (info.getResourceType()) {
                                            case 1:
                                                SyncParams.magazineIds += info.getIssueId() + ",";
                                                break;
                                            case 2:
                                                SyncParams.paperIds += info.getIssueId() + ",";
                                                break;
                                            case 3:
                                                SyncParams.bookIds += info.getIssueId() + ",";
                                                break;
                                            case 4:
                                                SyncParams.articleIds += info.getIssueId() + ",";
                                                break;
                                            case 5:
                                                SyncParams.audioIds += info.getResourceId() + ",";
                                                break;
                                        }
                                        SubscribeStore.getInstance().deleteUser(info);
                                        AppConfig2.setUserCollected(info, false);
                                    } else {
                                        SubscribeStore.getInstance().deleteLocal(info);
                                        AppConfig2.setLocalCollected(info, false);

                                    }
                                }

                                // Only mode 1 tells the server; other modes rely on the local
                                // deletions above.
                                if (AppConfig2.loginType == 1) {
                                    SyncParams.flush();
                                    addSubscription(RetrofitManager.getService().removePersonDataV2("uc/infoRemove", AppConfig2.getUserToken(), 1,
                                            SyncParams.magazineIds,
                                            SyncParams.paperIds,
                                            SyncParams.bookIds,
                                            SyncParams.articleIds,
                                            SyncParams.audioIds)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new ApiSubscriber<Response<Result>>() {
                                                @Override
                                                protected void onSuccess(Response<Result> data) {
                                                    // Code 2 moves the app into login mode 2 and opens
                                                    // the login screen; other non-zero codes show the
                                                    // server message. A network error sets needsSync so
                                                    // the next load fetches the shelf again from the
                                                    // server.
                                                    if (data.code == 2) {
                                                        AppConfig2.loginType = 2;
                                                        ToastUtils.makeToast(AppContext.application, "登入过期，请重新登入", Toast.LENGTH_SHORT).show();
                                                        openActivity(LoginV2Activity.class);
                                                    } else if (data.code != 0) {
                                                        ToastUtils.makeToast(AppContext.application, data.msg, Toast.LENGTH_SHORT).show();
                                                    }
                                                }

                                                @Override
                                                protected void onError(String message) {
                                                    ToastUtils.makeToast(AppContext.application, message, Toast.LENGTH_SHORT).show();
                                                    needsSync = true;
                                                }
                                            }));
                                }

                                // exitEditMode touches views, so it is posted to the UI thread; it
                                // is skipped if the fragment is detached.
                                if (getActivity()!=null){
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            exitEditMode();
                                        }
                                    });
                                }
                                // Called from this worker thread; loadIssueList posts its view
                                // work to the main looper.
                                loadData();
                                EventTracker.trackWithData(chosenIds, 1, 20004);
                            }
                        }).start();
                        // Dismisses at once; the deletion and server call carry on after the
                        // dialog is gone.
                        dismiss();
                    }
                });
            }
            if (mDialogCancel != null) {
                mDialogCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
            if (mDialogCancelUpbar != null) {
                mDialogCancelUpbar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        }
    }

    /**
     * Theme 0 uses the context's default dialog theme, and the transparent window background lets
     * the custom layout's own shape show.
     */
    private void showDeleteDialog(Context context) {
        Dialog dialog = new ConfirmDeleteDialog(context, 0);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        dialog.show();
    }

    /**
     * Binds one cover cell: title, issue line, cover image, corner badges, the edit-mode check
     * circle and the tap handler.
     */
    private class ShelfAdapter extends SuperAdapter<IssueInfo> {

        ShelfAdapter(Context context, List<IssueInfo> datas) {
            super(context, datas, R.layout.item_shelf_layout2);
        }

        @Override
        public void onBind(SuperViewHolder holder, final int position, int itemViewType, final IssueInfo item) {

            TextView mItemName = (TextView) holder.getView(R.id.item_shelf_name);
            final TextView mItemIssue = (TextView) holder.getView(R.id.item_shelf_issue);
            final AppCompatImageView mItemChoose = (AppCompatImageView) holder.getView(R.id.item_shelf_delete);

            // Titles are capped at the cover width so long names do not widen the cell.
            mItemName.setMaxWidth((int) itemWidth);
            mItemIssue.setMaxWidth((int) itemWidth);
            mItemName.setText(item.getResourceName());
            mItemIssue.setText(item.getIssueName());

            ImageView mItemCover = (ImageView) holder.getView(R.id.item_shelf_cover);
            // Cover takes the size from updateItemSize; the 240 px example gives 240 by 331 px.
            mItemCover.setLayoutParams(new FrameLayout.LayoutParams((int) itemWidth, (int) itemHeight));
            String coverUrl = UrlFactory.getPageUrl(item);
            // Audio items (type 5) fall back to an audio cover on error; other types use the
            // generic placeholder for both loading and error.
            if (item.getResourceType() == 5) {
                ImageLoader.getInstance().load(getActivity(), mItemCover, coverUrl, R.drawable.temp, R.drawable.audio_cover, 0);
            } else {
                ImageLoader.getInstance().load(getActivity(), mItemCover, coverUrl, R.drawable.temp, R.drawable.temp, 0);
            }

            // 根据item的tag属性设置标签
            ItemUtils.prepare(item);
            // ItemUtils.prepare runs first so the new, tag and sell-well fields read below reflect
            // the item's tag.
            ImageView iv_bookan_newtag = (ImageView) holder.getView(R.id.iv_bookan_newtag);
            ImageView iv_bookan_sellwell = (ImageView) holder.getView(R.id.iv_bookan_sellwell);
            ImageView iv_bookan_tts = (ImageView) holder.getView(R.id.iv_bookan_tts);
            ImageView iv_bookan_publishing = (ImageView) holder.getView(R.id.iv_bookan_publishing);

            // The tag list wins over isNew: tag "1,3" shows the publishing badge and hides the new
            // badge even if isNew is 1. With an empty tag, the new badge keeps the state set from
            // isNew.
            if (item.getIsNew() == 1) {
                iv_bookan_newtag.setVisibility(View.VISIBLE);
            } else {
                iv_bookan_newtag.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(item.getTag())) {
                List<String> list = Arrays.asList(item.getTag().split(","));
                if (list.contains("3")) {
                    iv_bookan_publishing.setVisibility(View.VISIBLE);
                    iv_bookan_newtag.setVisibility(View.GONE);
                } else {
                    if (item.getIsNew() == 1) {
                        //new
                        iv_bookan_publishing.setVisibility(View.GONE);
                        iv_bookan_newtag.setVisibility(View.VISIBLE);
                    } else {
                        iv_bookan_publishing.setVisibility(View.GONE);
                        iv_bookan_newtag.setVisibility(View.GONE);
                    }
                }

            } else {
                iv_bookan_publishing.setVisibility(View.GONE);
            }
            if (item.getResourceType() == 5) {
                iv_bookan_tts.setVisibility(View.VISIBLE);
            } else {
                iv_bookan_tts.setVisibility(View.GONE);
            }
            if (item.getIsSellWell() == 1) {
                iv_bookan_sellwell.setVisibility(View.VISIBLE);
            } else {
                iv_bookan_sellwell.setVisibility(View.GONE);
            }

            // Publishing, new and sell-well badges are half the cover width and the audio badge a
            // third; at 240 px that is 120 px and 80 px squares.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.topMargin = 0;
            iv_bookan_publishing.setLayoutParams(params);

            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams((int) itemWidth / 3, (int) itemWidth / 3);
            params2.gravity = Gravity.LEFT | Gravity.BOTTOM;
            iv_bookan_tts.setLayoutParams(params2);

            FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
            params3.gravity = Gravity.LEFT | Gravity.TOP;
            iv_bookan_newtag.setLayoutParams(params3);

            FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
            params4.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            iv_bookan_sellwell.setLayoutParams(params4);

            // INVISIBLE keeps the issue line's space for types other than 1 and 2, so every cell
            // keeps the same height.
            if (item.getResourceType() == 1 || item.getResourceType() == 2) {
                holder.setVisibility(R.id.item_shelf_issue, View.VISIBLE);
                mItemIssue.setText(item.getIssueName());
            } else {
                holder.setVisibility(R.id.item_shelf_issue, View.INVISIBLE);
            }

            // The circle is filled with the theme color only when the item is both in
            // selectedIssues and flagged checked; otherwise it is drawn grey.
            if (editMode) {
                mItemChoose.setVisibility(View.VISIBLE);
                if (selectedIssues.contains(item) && item.getIsShelfChecked() == 1) {
                    try {
                        new ViewUtils.ShapeBuilder(mItemChoose, AppConfig2.getThemeColor())
                                .setStrokeColor(AppConfig2.getThemeColor())
                                .build()
                                .apply();
                    } catch (Exception ignored) {
                    }
                } else {
                    try {
                        new ViewUtils.ShapeBuilder(mItemChoose, "#C2C2C2")
                                .setStrokeColor("#C2C2C2")
                                .build()
                                .apply();
                    } catch (Exception ignored) {

                    }
                }
            } else {
                mItemChoose.setVisibility(View.GONE);
            }

            holder.setOnClickListener(R.id.item_issue_cardview, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order: no network shows a toast; mode 0 with org state 1 opens
                    // the org-to-person screen; mode 2 shows the login dialog; only then do edit
                    // toggling or opening a reader happen.
                    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                        ToastUtils.makeToast(getActivity(), "请打开网络！", Toast.LENGTH_SHORT).show();
                    } else if (AppConfig2.loginType == 0 && AppConfig2.getOrgState() == 1) {
                        openActivity(ActiveOrgToPersonV2Activity.class);
                    } else if (AppConfig2.loginType == 2) {
                        LoginDialog loginDialog = new LoginDialog(getActivity());
                        DialogManager.getInstance().show(loginDialog);

                    } else {
                        if (editMode) {
                            // Tapping in edit mode toggles the item's check flag, circle color and
                            // presence in selectedIssues together, so onBind redraws it the same
                            // way.
                            if (selectedIssues.contains(item)) {
                                item.setIsShelfChecked(0);
                                try {
                                    new ViewUtils.ShapeBuilder(mItemChoose, "#C2C2C2")
                                            .setStrokeColor("#C2C2C2")
                                            .build()
                                            .apply();
                                } catch (Exception ignored) {

                                }
                                selectedIssues.remove(item);
                            } else {
                                item.setIsShelfChecked(1);
                                try {
                                    new ViewUtils.ShapeBuilder(mItemChoose, AppConfig2.getThemeColor())
                                            .setStrokeColor(AppConfig2.getThemeColor())
                                            .build()
                                            .apply();
                                } catch (Exception ignored) {

                                }
                                // Guards against adding an item twice.
                                if (!selectedIssues.contains(item)) {
                                    selectedIssues.add(item);
                                }
                            }
                        } else {
                            // A non-positive valid time shows the expired dialog instead of
                            // opening anything.
                            if (AppConfig2.getValidTime() <= 0) {
                                AppConfig2.showExpiredDialog(getActivity());
                            } else {
                                // Routing: type 5 opens the audio player and type 2 the paper
                                // reader. HTML resources open the EPUB reader while online;
                                // everything else opens a magazine reader.
                                if (item.getResourceType() == 5) {
                                    openActivity(AudioActivity.class, AudioActivity.createArguments(item));
                                } else if (item.getResourceType() == 2) {
                                    openActivity(PaperReaderSimpleActivity.class, PaperReaderSimpleActivity.createBundle(item));
                                } else if (UrlFactory.isHtmlResource(item) && NetworkUtils.isNetworkAvailable(getActivity())) {
                                    openActivity(EpubReaderActivity.class, EpubReaderActivity.createBundle(item));
                                } else {

                                    // The landscape reader is chosen only when the device is in
                                    // landscape and the app setting allows it.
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
                }
            });
        }
    }
}
