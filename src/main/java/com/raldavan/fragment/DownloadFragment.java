/*
 * Shows the current account's downloaded issues as a grid and lets the user resume, pause, open,
 * subscribe to or delete them, keeping each row in step with download progress. loadDownloadItems
 * reads rows from DownloadDatabase into mItems, and every DownloadAdapter built here wraps that
 * same list. onDownloadProgress receives DownloadManager callbacks while this fragment is
 * installed as the callback, and writes progress into those same row objects. Edit mode, entered
 * from the options menu, collects rows in mSelectedItems, and DeleteConfirmDialog removes them on
 * a worker thread, then posts the UI reset and reloads. Rows that lack a resource name go through
 * fetchIssueInfos, which rewrites them from the server and then calls loadDownloadItems again.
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
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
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

import com.asynctask.AsyncTaskRunner;
import com.asynctask.BackgroundTask;
import com.asynctask.TaskCallback;
import com.badoo.mobile.util.WeakHandler;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.Progress;
import com.raldavan.activity.ActiveOrgToPersonV2Activity;
import com.raldavan.activity.AudioDownloadActivity;
import com.raldavan.activity.EpubReaderActivity;
import com.raldavan.activity.HomeActivity;
import com.raldavan.activity.MagazineReaderActivity;
import com.raldavan.activity.MagazineReaderLandscapeActivity;
import com.raldavan.activity.PaperReaderSimpleActivity;
import com.raldavan.activity.ResetOrgActivity;
import com.raldavan.activity.VoiceDownloadActivity;
import com.raldavan.activity.loginv2.LoginV2Activity;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.UrlFactory;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.BaseLazyFragment;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.db.DownloadDatabase;
import com.raldavan.db.SubscribeStore;
import com.raldavan.dialog.LoginDialog;
import com.raldavan.download.DownloadManager;
import com.raldavan.image.ImageLoader;
import com.raldavan.manager.DialogManager;
import com.raldavan.model.BaseResponse;
import com.raldavan.model.BookanVoiceModel;
import com.raldavan.model.Category;
import com.raldavan.model.DownloadItemModel;
import com.raldavan.model.IssueInfo;
import com.raldavan.model.instance.InstanceInfoModel;
import com.raldavan.model.instance.Response;
import com.raldavan.navigation.Navigator;
import com.raldavan.utils.CacheManager;
import com.raldavan.utils.DensityUtils;
import com.raldavan.utils.EventTracker;
import com.raldavan.utils.ItemUtils;
import com.raldavan.utils.JsonUtils;
import com.raldavan.utils.Logger;
import com.raldavan.utils.PrefsUtils;
import com.raldavan.utils.StringUtils;
import com.raldavan.utils.SyncParams;
import com.raldavan.utils.ViewUtils;
import com.raldavan.utils.network.NetworkUtils;
import com.raldavan.widget.LoadingDialog;
import com.raldavan.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as DownloadManager's progress callback. loadData and refreshData install it, and
 * onInvisible sets the callback back to null, so progress reaches this fragment between those
 * calls.
 */
public final class DownloadFragment extends BaseLazyFragment implements DownloadManager.DownloadCallback {

    /**
     * Public and static so code outside this fragment can ask for a sync load. queryItems reads it
     * together with mNeedSync and resets both to false before querying, so one request produces
     * one sync load.
     */
    public static boolean forceReload = false;
    @BindView(R.id.base_shelf_error_container)
    LinearLayout mErrorContainer;
    @BindView(R.id.base_shelf_takeview)
    RelativeLayout mErrorLayout;
    @BindView(R.id.base_shelf_operator_cancel)
    TextView mOperatorCancel;
    @BindView(R.id.base_shelf_operator_container)
    RelativeLayout mOperatorContainer;
    @BindView(R.id.base_shelf_operator_delete)
    TextView mOperatorDelete;
    @BindView(R.id.base_shelf_operator_select)
    TextView mOperatorSelect;
    @BindView(R.id.base_shelf_recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.bookshelf_swiperefresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Rebuilt, not just notified, by setupRecyclerView, by select-all toggling and by
     * exitEditMode. Every instance wraps the same mItems list, so in-place list changes appear
     * after any notify call.
     */
    private DownloadAdapter mAdapter;
    private final String mPageName = "DownloadFragment";
    /**
     * Set by onResetOrg and consumed by the next queryItems, which then takes the sync query
     * instead of the normal one.
     */
    private boolean mNeedSync;
    /**
     * Grid column count: setupRecyclerView sets 4 in portrait and 5 in landscape, and any other
     * orientation value keeps the previous count.
     */
    private int mSpanCount = 4;
    /**
     * Cover size in pixels from calculateItemSize. onBind uses the width for text max widths and
     * badge sizes, and both values for the cover's layout params.
     */
    private float mItemWidth;
    private float mItemHeight;
    /**
     * Rows shown by the grid. loadDownloadItems clears and refills this list in place rather than
     * replacing it, which keeps the reference shared by the adapters valid.
     */
    private List<DownloadItemModel> mItems = new ArrayList<>();
    /**
     * Rows chosen in edit mode, compared through contains and remove, so by equals. Select-all
     * copies every row of mItems into it, and exitEditMode clears it.
     */
    private List<DownloadItemModel> mSelectedItems = new ArrayList<>();
    /**
     * Buckets of rows keyed by resource id, filled by groupByResource and cleared on each
     * successful load.
     */
    private HashMap<String, List<DownloadItemModel>> mItemsByResource = new HashMap<>();
    /**
     * Set to true only by the delete menu item and set back to false by exitEditMode. onBind reads
     * it to show the selection indicator, and the card click reads it to toggle selection instead
     * of opening the row.
     */
    private boolean mEditMode = false;
    private boolean mSelectAll = false;
    private LoadingDialog mLoadingDialog;
    /**
     * Records that the delete progress dialog should be visible. onStop destroys the dialog but
     * leaves this flag set, so onStart can create and show a new one while a delete is still
     * running.
     */
    private boolean mLoadingShown;
    /**
     * Used only to post runnables: refreshData delays its reload through it, and the delete worker
     * posts the UI reset through it. The callback handles no messages and returns false.
     */
    private WeakHandler mUiHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });


    public static DownloadFragment newInstance() {
        return new DownloadFragment();
    }

    /**
     * Registers with EventBus here and unregisters in onStop, so events, including the sticky
     * reset event, reach this fragment only while it is started. If a delete was still running
     * when the fragment stopped, the loading dialog is recreated.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        if (mLoadingShown) {
            showLoading(true);
        }
    }

    /**
     * Dismisses and drops the dialog and clears LoadingDialog.instance so no dialog is kept across
     * the stop. mLoadingShown is left as it is, which is what lets onStart restore the dialog.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = null;
        LoadingDialog.instance = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sticky subscription, so a reset event posted before this fragment registered is still
     * delivered when it registers. The handler only flags the next load to take the sync path and
     * does not reload by itself.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onResetOrg(ResetOrgActivity.ResetOrgEvent event) {
        if (event.shouldReset) {
            mNeedSync = true;
        }
    }

    /**
     * Ends the analytics page timing started in onResume under the same page name.
     */
    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(mPageName);
        super.onPause();
    }

    /**
     * Reloads on every resume, but only when the page is visible to the user; a hidden page waits
     * for onVisible instead.
     */
    @Override
    public void onResume() {
        MobclickAgent.onPageStart(mPageName);
        super.onResume();
        if (getUserVisibleHint()) {
            refreshData();
        }
    }

    /**
     * Rounds the three operator buttons to 5 dp, and a failure there is ignored so setup
     * continues. Pull-to-refresh is switched off, so the swipe layout never starts a refresh from
     * this page.
     */
    @Override
    protected void setupViews() {
        try {
            ViewUtils.setCornerRadius(mOperatorSelect, DensityUtils.dp2px(getActivity(), 5.0F));
            ViewUtils.setCornerRadius(mOperatorDelete, DensityUtils.dp2px(getActivity(), 5.0F));
            ViewUtils.setCornerRadius(mOperatorCancel, DensityUtils.dp2px(getActivity(), 5.0F));
        } catch (Exception ignore) {
        }
        mSwipeRefreshLayout.setEnabled(false);
    }

    /**
     * 获取下载的issues
     */
    private void loadDownloadItems() {
        // The account id is read before the background task starts. When not logged in, 0 is used,
        // and both database queries receive this value as their user id.
        final int userId;
        if (AppConfig2.isLoggedIn()) {
            userId = AppConfig2.getUserId();
        } else {
            userId = 0;
        }
        // call() produces the rows and onSuccess rebuilds the grid from them. onError is empty, so
        // a failed query leaves the previous rows on screen unchanged.
        AsyncTaskRunner.execute(getActivity(), new BackgroundTask<List<DownloadItemModel>>() {
            @Override
            public List<DownloadItemModel> call() throws Exception {
                return queryItems();
            }

            public List<DownloadItemModel> queryItems() {
                List<DownloadItemModel> downItems;
                // Sync path. Both flags are cleared before the query, so a load started afterwards
                // takes the normal path. For loginType 1, each row is deleted and saved again in
                // the user download table with its JSON, progress and read type.
                if (mNeedSync || forceReload) {
                    mNeedSync = false;
                    forceReload = false;
                    downItems = DownloadDatabase.getInstance().queryDownloadsForSync(userId);

                    for (DownloadItemModel model : downItems) {
                        if (AppConfig2.loginType == 1) {
                            DownloadDatabase.getInstance().deleteUserDownload(model.item, model.getReadType());
                            DownloadDatabase.getInstance().saveUserDownload(JsonUtils.toJson(model.item), model.getProgress(), model.item, model.getReadType());
                        }
                    }

                } else {
                    // Normal path: the rows stored for this user id, returned without changes.
                    downItems = DownloadDatabase.getInstance().queryDownloads(userId);
                }
                return downItems;
            }
        }, new TaskCallback<List<DownloadItemModel>>() {
            @Override
            public void onSuccess(Context context, List<DownloadItemModel> items) {
                // Marks downloads as synced after every successful load, whichever query path
                // produced the rows.
                PrefsUtils.put("isSynchDownload", true);
                // The list, the global downloadedIssues map and the resource buckets are all
                // cleared together, so the map mirrors only what this load adds.
                mItems.clear();
                AppConfig2.downloadedIssues.clear();
                mItemsByResource.clear();
                if (items != null && items.size() > 0) {
                    List<IssueInfo> remotes = new ArrayList<>();
                    for (DownloadItemModel model : items) {
                        // A single row with an issue id but no resource name sends the whole list
                        // to fetchIssueInfos and returns at once. Rows handled before it stay in
                        // mItems and downloadedIssues, no notify happens, and the grid only
                        // updates after fetchIssueInfos finishes and reloads.
                        if (!StringUtils.isEmpty(model.item.getIssueId()) && StringUtils.isEmpty(model.item.getResourceName())) {
                            fetchIssueInfos(items);
                            return;
                        } else {
                            // Each row is inserted at the front, which reverses database order,
                            // but the sort below reorders whenever there are two or more rows.
                            // downloadedIssues keeps the first row seen for each issue id, so a
                            // later row with the same id is not stored there.
                            mItems.add(0, model);
                            if (!AppConfig2.downloadedIssues.containsKey(model.getItem().getIssueId())) {
                                AppConfig2.downloadedIssues.put(model.getItem().getIssueId(), model); //保存当前机构下已经下载的期刊列表
                            }
                        }
                    }
                    // Sorts by resource name in descending order, because compareTo is called on
                    // the second row with the first as argument. For names "A" and "B", compare(A,
                    // B) returns "B".compareTo("A"), which is positive, so "B" comes first.
                    if (mItems.size() > 1) {
                        Collections.sort(mItems, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareByName((DownloadItemModel) o1, (DownloadItemModel) o2);
                            }

                            public int compareByName(DownloadItemModel i1, DownloadItemModel i2) {
                                return i2.item.getResourceName().compareTo(i1.item.getResourceName());
                            }
                        });
                    }
                    // Subscription flags are refreshed before the notify below, so rows bind with
                    // the current subscription state.
                    updateSubscribeState();

                    // Adds one placeholder row at the front when any OkGo download task's tag
                    // contains the voice key. The break stops after the first match, so at most
                    // one placeholder is added, and since it is added after the sort it stays
                    // first.
                    List<Progress> allTasks = com.lzy.okgo.db.DownloadManager.getInstance().getAll();
                    for (Progress task : allTasks) {
                        if (task.tag.contains(AppConfig2.getVoiceKey())) {
                            DownloadItemModel hasVoice = new DownloadItemModel();
                            IssueInfo issueInfo = new IssueInfo();
                            issueInfo.setResourceName("示例有声");
                            hasVoice.readType = "voice";
                            hasVoice.item = issueInfo;
                            mItems.add(0, hasVoice);
                            break;
                        }
                    }
                    // View updates are wrapped so that a failure, such as views that are no longer
                    // bound, is printed and skipped instead of ending the callback.
                    try {
                        mAdapter.notifyDataSetChanged();
                        mErrorContainer.setVisibility(View.GONE);
                        mErrorLayout.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    // Same placeholder scan as above, so an account with no stored rows still
                    // shows the voice entry when such a task exists.
                    List<Progress> allTasks = com.lzy.okgo.db.DownloadManager.getInstance().getAll();
                    for (Progress task : allTasks) {
                        if (task.tag.contains(AppConfig2.getVoiceKey())) {
                            DownloadItemModel hasVoice = new DownloadItemModel();
                            IssueInfo issueInfo = new IssueInfo();
                            issueInfo.setResourceName("示例有声");
                            hasVoice.readType = "voice";
                            hasVoice.item = issueInfo;
                            mItems.add(0, hasVoice);
                            break;
                        }
                    }

                    try {
                        // Any row, even just the placeholder, shows the grid; an empty list shows
                        // the error layout with the empty message instead.
                        if (mItems.size() > 0) {
                            mAdapter.notifyDataSetChanged();
                            mErrorContainer.setVisibility(View.GONE);
                            mErrorLayout.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                        } else {
                            mAdapter.notifyDataSetChanged();
                            mErrorContainer.setVisibility(View.VISIBLE);
                            mErrorLayout.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);

                            // getString needs the fragment to be attached, hence the isAdded
                            // check. The empty view's action switches HomeActivity's view pager to
                            // page index 1.
                            if (DownloadFragment.this.isAdded()) {
                                showEmptyView(true, getString(R.string.common_empty_msg), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (getActivity() != null) {
                                            ((HomeActivity) getActivity()).mViewPager.setCurrentItem(1);
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Context context, Exception e) {
            }

        });
    }

    /**
     * Puts rows into buckets by resource id, skipping a row already in its bucket by equals, then
     * appends the first row of each bucket to mItems. Buckets are visited in HashMap order, so the
     * order of appended rows is unspecified; resource ids "r1", "r2", "r1" add two rows.
     */
    private void groupByResource(List<DownloadItemModel> items) {
        if (items != null && items.size() > 0) {
            for (DownloadItemModel model : items) {
                List<DownloadItemModel> group = mItemsByResource.get((model.item.getResourceId()));
                if (group == null) {
                    group = new ArrayList<>();
                    group.add(model);
                    mItemsByResource.put(model.item.getResourceId(), group);
                } else {
                    if (!group.contains(model)) {
                        group.add(model);
                    }
                }
            }
            if (mItemsByResource != null) {
                for (String resId : mItemsByResource.keySet()) {
                    List<DownloadItemModel> list = mItemsByResource.get(resId);
                    if (list != null && list.size() > 0) {
                        mItems.add(list.get(0));
                    }
                }
            }
        }
    }

    /**
     * Resume entry for paper rows: passes fromCache true, so a cached catalog is used when present
     * and the network only when it is not.
     */
    private void loadItemCatalog(@NonNull DownloadItemModel item) {
        loadCatalog(item, true);
    }

    private void loadCatalog(final DownloadItemModel model, boolean fromCache) {
        // Cache key from user name, instance id and issue id. For example, user "u1", instance 7
        // and issue "88" give "u1_7_88_catalogInfo". The delete path rebuilds this same key to
        // find article cache entries.
        final String cacheKey = "{username}_{issueid}_catalogInfo".replace("{username}", AppConfig2.getUserName() + "_" + AppConfig2.getInstanceId())
                .replace("{issueid}", model.item.getIssueId());
        CacheManager aCache = CacheManager.get(new File(AppContext.getRootPath() + "/.bookan/paper"));
        String catalogJson = aCache.getAsString(cacheKey);
        // A missing cached catalog, or fromCache false, takes the network path; otherwise the
        // cached JSON is parsed.
        if (StringUtils.isEmpty(catalogJson) || !fromCache) {
            // Network path: the request runs on the io scheduler and the result arrives on the
            // main thread, and addSubscription ties it to the fragment's subscriptions. A null or
            // empty list does nothing, so no download starts.
            addSubscription(RetrofitManager.getService().getCatelogInfo("resource/catalogInfo", 2, model.getItem().getIssueId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriber<Response<List<Category>>>() {
                        @Override
                        protected void onSuccess(final Response<List<Category>> response) {
                            if (response != null && response.data != null && response.data.size() > 0) {
                                // The cache write runs on its own thread and is not awaited, with
                                // a lifetime argument of 24*60*60 = 86400. The download starts at
                                // once from the in-memory response.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CacheManager.get(new File(AppContext.getRootPath() + "/.bookan/paper")).put(cacheKey, JsonUtils.toJson(response.data), 24 * 60 * 60);
                                    }
                                }).start();
                                // Only second-level categories are passed on. The start value is
                                // the stored progress plus one, so a row at 40 passes 41.
                                DownloadManager.getInstance().downloadPaper(flattenCategories(response.data), model.getItem(), model.getProgress() + 1);
                            }
                        }

                        @Override
                        protected void onError(String msg) {
                            Logger.e("DownloadFragmentloadCategory E:" + msg);
                        }
                    })
            );
        } else {
            // Cache path: the JSON is parsed back into categories through a Gson TypeToken. An
            // empty or null result skips the download, just like an empty server response.
            List<Category> tmpList = (List<Category>) JsonUtils.fromJson(catalogJson, new TypeToken<List<Category>>() {
            }.getType());
            if (tmpList != null && tmpList.size() > 0) {
                DownloadManager.getInstance().downloadPaper(flattenCategories(tmpList), model.getItem(), model.getProgress() + 1);
            }
        }
    }

    /**
     * Collects the sublevels of each top-level category, one level deep; the top-level entries
     * themselves and any deeper levels are left out. For [A{a1,a2}, B{}] the result is [a1, a2],
     * and null or empty input gives an empty list.
     */
    private List<Category> flattenCategories(List<Category> categories) {
        List<Category> result = new ArrayList<>();
        if (categories != null && categories.size() > 0) {
            for (Category category : categories) {
                if (category.getSublevels() != null && category.getSublevels().size() > 0) {
                    for (Category sub : category.getSublevels()) {
                        result.add(sub);
                    }
                }
            }
        }
        return result;
    }

    /**
     * One page image URL per page, starting at getStart() and covering getCount() pages. For
     * example, start 1 and count 3 give pages 1, 2 and 3, while a count of 0 or less, or a null
     * info, gives an empty list.
     */
    private ArrayList<String> buildPageUrls(IssueInfo info) {
        ArrayList<String> urls = new ArrayList<>();
        if (info != null) {
            int count = info.getCount();
            for (int i = info.getStart(); i < info.getStart() + count; ++i) {
                urls.add(UrlFactory.getPageImageUrl(info, i));
            }
        }
        return urls;
    }

    /**
     * Joins every issue id with commas, so "11", "12", "13" become "11,12,13", and asks the server
     * for their infos under the current instance id. Without instance info it only logs, so the
     * grid stays as loadDownloadItems left it.
     */
    private void fetchIssueInfos(final List<DownloadItemModel> items) {
        String ids = "";
        for (int i = 0; i < items.size(); ++i) {
            ids += items.get(i).getItem().getIssueId();
            if (i < items.size() - 1) {
                ids += ",";
            }
        }
        InstanceInfoModel baseBean = AppConfig2.getInstanceInfo();
        if (baseBean == null) {
            Logger.eFormat("DownloadFragment error is %s", "baseBean is null");
        } else {
            addSubscription(
                    RetrofitManager.getService()
                            .getIssueInfosByIds("Resource.issuesByIds", ids, "", "", baseBean.getId()).
                            subscribeOn(Schedulers.io()).
                            observeOn(AndroidSchedulers.mainThread()).
                            subscribe(new ApiSubscriber<BaseResponse<List<IssueInfo>>>() {
                                @Override
                                protected void onSuccess(BaseResponse<List<IssueInfo>> response) {
                                    if (response != null && response.data != null && response.data.size() > 0) {
                                        // Every returned info is matched against every row with
                                        // the same issue id, ignoring case. Each match is replaced
                                        // in the user table for loginType 1 or the org table
                                        // otherwise, with the new info's JSON but the row's own
                                        // progress and read type.
                                        for (IssueInfo info : response.data) {
                                            for (DownloadItemModel model : items) {
                                                if (info.getIssueId().equalsIgnoreCase(model.getItem().getIssueId())) {
                                                    if (AppConfig2.loginType == 1) {
                                                        DownloadDatabase.getInstance().deleteUserDownload(info, model.getReadType());
                                                        DownloadDatabase.getInstance().saveUserDownload(JsonUtils.toJson(info), model.getProgress(), info, model.getReadType());
                                                    } else {
                                                        DownloadDatabase.getInstance().deleteOrgDownload(info, model.getReadType());
                                                        DownloadDatabase.getInstance().saveOrgDownload(JsonUtils.toJson(info), model.getProgress(), info, model.getReadType());
                                                    }
                                                }
                                            }
                                        }
                                        // Reloads only when the response has data. An empty
                                        // response leaves mItems as partly filled by the load that
                                        // called this method.
                                        loadDownloadItems();
                                    }
                                }

                                @Override
                                protected void onError(String msg) {
                                    // On a request error the adapter is only re-notified with
                                    // whatever mItems currently holds.
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            })
            );
        }
    }

    /**
     * Handles the three operator buttons shown at the bottom of the grid in edit mode.
     */
    @OnClick({R.id.base_shelf_operator_delete, R.id.base_shelf_operator_cancel, R.id.base_shelf_operator_select})
    void magazineExpandClick(View view) {
        switch (view.getId()) {
            case R.id.base_shelf_operator_select:
                // Select toggles between all and none. The adapter is rebuilt and set again rather
                // than notified, so every visible row rebinds its indicator. Selecting all copies
                // the whole of mItems, including a voice placeholder row if one is present.
                mSelectAll = !mSelectAll;
                if (mSelectAll) {
                    mOperatorSelect.setText(getText(R.string.bookshelf_action_select_all_none));
                    mSelectedItems.clear();
                    mSelectedItems.addAll(mItems);
                } else {
                    mOperatorSelect.setText(getText(R.string.bookshelf_action_select_all));
                    mSelectedItems.clear();
                }
                mAdapter = new DownloadAdapter(getActivity(), mItems);
                mRecyclerView.setAdapter(mAdapter);
                break;

            case R.id.base_shelf_operator_delete:
                // Delete needs at least one selected row; otherwise only a toast appears, and the
                // confirmation dialog does the actual removal.
                if (mSelectedItems.size() > 0) {
                    showConfirmDialog(getActivity());
                } else {
                    Toast.makeText(getActivity(), "您还没有选择", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.base_shelf_operator_cancel:
                // The tracked ids are read before exitEditMode clears the selection.
                EventTracker.trackSelectIds(getSelectedIds(), 0, 20005);
                exitEditMode();

                break;
        }
    }

    /**
     * Appends each selected issue id followed by a comma, so ids "11" and "12" give "11,12,", and
     * an empty or null selection gives an empty string.
     */
    private String getSelectedIds() {
        String ids = "";
        if (mSelectedItems != null && mSelectedItems.size() != 0) {
            for (DownloadItemModel item : mSelectedItems) {
                ids += item.item.getIssueId() + ",";
            }
        }
        return ids;
    }

    /**
     * Leaves edit mode: resets both flags and the selection, hides the operator bar, tells
     * HomeActivity, and rebuilds the adapter so the indicators disappear. Each view and activity
     * access is null-checked and any exception is swallowed, since it also runs from onInvisible
     * and from the runnable posted after a delete.
     */
    void exitEditMode() {
        try {
            mEditMode = false;
            mSelectAll = false;
            if (isAdded() && mOperatorSelect != null) {
                // The label text is read from the application context's resources, while isAdded
                // still guards the write to the button.
                mOperatorSelect.setText(AppContext.context.getResources().getText(R.string.bookshelf_action_select_all));
            }
            if (mOperatorContainer != null) {
                mOperatorContainer.setVisibility(View.GONE);
            }
            if (getActivity() != null) {
                ((HomeActivity) getActivity()).setEditMode(false);
            }

            mSelectAll = false;
            mSelectedItems.clear();
            mAdapter = new DownloadAdapter(getActivity(), mItems);
            if (mRecyclerView != null) {
                mRecyclerView.setAdapter(mAdapter);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Ignored while the page is hidden from the user. Otherwise every adapter row whose read type
     * matches ignoring case and whose issue id matches exactly gets the new progress and a
     * single-item rebind. The row objects come from mItems, so the value also holds after the
     * adapter is rebuilt.
     */
    @Override
    public void onDownloadProgress(int status, int progress, IssueInfo item, String readType) {
        Logger.d("magazine onDownloadCallback, status=%d, progress=%d, name=%s", status, progress, item.getResourceName());
        if (!getUserVisibleHint()) {
            return;
        }
        if (mAdapter != null && item != null) {
            for (int i = 0; i < mAdapter.getData().size(); i++) {
                if (mAdapter.getData().get(i).getReadType().equalsIgnoreCase(readType) &&
                        mAdapter.getData().get(i).getItem().getIssueId().equals(item.getIssueId())) {
                    mAdapter.getData().get(i).setProgress(progress);
                    mAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Besides naming the layout, this turns on options-menu callbacks, which onOptionsItemSelected
     * relies on.
     */
    @Override
    protected int getLayoutId() {
        setHasOptionsMenu(true);
        return R.layout.fragment_base_shelf;
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    protected void initData() {
    }

    /**
     * First load of the page: records the page event, then runs the full loadData setup.
     */
    @Override
    public void onLazyLoad() {
        EventTracker.trackPageEvent(9999, 20005);
        loadData();
    }

    /**
     * Installs the progress callback, computes cover sizes, builds the grid, then queries rows.
     * setupRecyclerView must run before the query, because the success callback notifies mAdapter
     * and changes the recycler view's visibility.
     */
    public void loadData() {
        DownloadManager.getInstance().setCallback(this);
        calculateItemSize();
        setupRecyclerView();
        loadDownloadItems();
    }

    /**
     * Linear search by issue id using equals, ignoring read type; a null or empty list gives
     * false.
     */
    private boolean containsIssue(List<DownloadItemModel> items, DownloadItemModel target) {
        if (items != null && items.size() > 0) {
            for (DownloadItemModel model : items) {
                if (model.getItem().getIssueId().equals(target.getItem().getIssueId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Subscription is looked up in AppConfig2.subscribeIdMap. Resource type 5 uses the resource id
     * as the key; all other types use the issue id. A negative index means not subscribed.
     */
    private void updateSubscribeState() {//更新订阅状态
        for (DownloadItemModel model : mItems) {
            // For a type 5 row with resource id "301" the lookup key is 301; for any other row
            // with issue id "88" it is 88.
            int index = AppConfig2.subscribeIdMap.indexOfKey(model.item.getResourceType() == 5 ? StringUtils.toInt((Object) model.item.getResourceId()) : StringUtils.toInt((Object) model.item.getIssueId()));
            if (index < 0) {
                model.item.setIsSubscribe(0);
            } else {
                model.item.setIsSubscribe(1);
            }
        }
        // Rows are updated in place, and the notify is skipped while no adapter has been built
        // yet.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onVisible() {
        EventTracker.trackPageEvent(9999, 20005);
        refreshData();
    }

    /**
     * The reload is posted 10 ms later through mUiHandler, while updateSubscribeState runs at once
     * on the rows already shown. Installing the callback again inside the runnable undoes the null
     * that onInvisible set.
     */
    @Override
    public void refreshData() {
        super.refreshData();
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DownloadManager.getInstance().setCallback(DownloadFragment.this);
                loadDownloadItems();
            }
        }, 10L);
        updateSubscribeState();
    }

    /**
     * Detaching the callback stops progress updates to a hidden page, and any open edit mode is
     * closed so no selection carries over when the page comes back.
     */
    @Override
    public void onInvisible() {
        EventTracker.trackPageEvent(9998, 20005);
        DownloadManager.getInstance().setCallback((DownloadManager.DownloadCallback) null);
        if (mEditMode) {
            exitEditMode();
        }
    }

    @Override
    protected View getCustomView() {
        return mErrorLayout;
    }

    /**
     * Rebuilds the grid with the new orientation's span count and recomputes the cover sizes. Rows
     * bind on the next layout pass, after both calls have returned, so they use the new sizes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupRecyclerView();
        calculateItemSize();
    }

    private void setupRecyclerView() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mSpanCount = 4;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mSpanCount = 5;
        }
        // A fresh adapter over the same mItems. Change animations are turned off so
        // notifyItemChanged from progress updates redraws a row without a cross-fade.
        mAdapter = new DownloadAdapter(getActivity(), mItems);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // 滚动时暂停加载图片，停止滚动后恢复加载
        mRecyclerView.clearOnScrollListeners();
        // Existing listeners are cleared first, because this method runs on every load and
        // configuration change and would otherwise add one more listener each time.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                super.onScrollStateChanged(recyclerView, scrollState);
                if (RecyclerView.SCROLL_STATE_DRAGGING == scrollState || RecyclerView.SCROLL_STATE_SETTLING == scrollState) {
                    GlideUtils.with2(DownloadFragment.this).pauseRequests();
                } else if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideUtils.with2(DownloadFragment.this).resumeRequests();
                }
            }
        });
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), mSpanCount));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Width is the screen width minus (column+3)*20 px of gaps, split into column+1 parts, and
     * height is 1.38 times the width. With column 3 on a 1080 px screen: (1080-120)/4 = 240 px
     * wide and 331.2 px high.
     */
    private void calculateItemSize() {
        int column = getResources().getInteger(R.integer.main_fragment_type_weight);
        mItemWidth = (AppContext.getScreenWidth(getActivity()) - (column + 3) * 20) / (column + 1.0F);
        //得出实际高度
        mItemHeight = mItemWidth * 1.38f;
    }

    /**
     * Uses theme 0 and a ColorDrawable of 0, a fully transparent window background, so only the
     * custom layout set in onCreate is visible.
     */
    private void showConfirmDialog(Context context) {
        Dialog confirmDialog = new DeleteConfirmDialog(context, 0);
        confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        confirmDialog.show();
    }

    /**
     * Creates the dialog lazily and reuses it until onStop drops it; hiding only dismisses it and
     * keeps the instance for the next show.
     */
    private void showLoading(boolean shouldShow) {
        mLoadingShown = shouldShow;
        if (shouldShow) {
            if (mLoadingDialog == null) {
                mLoadingDialog = LoadingDialog.create(getActivity(), LoadingDialog.LoadingStyle.CIRCLE);
                mLoadingDialog.setMessage("删除操作中...");

            }
            mLoadingDialog.show();
        } else {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
        }
    }


    /**
     * The delete item enters edit mode once; pressing it again while editing returns false and
     * changes nothing. Entering shows the operator bar and notifies the adapter so rows show their
     * indicators. Home while editing asks the parent BookShelfFragment to refresh HomeActivity,
     * and the event counts as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            if (mEditMode) {
                return false;
            } else {
                mEditMode = true;
            }
            if (getActivity() != null) {
                ((HomeActivity) getActivity()).setEditMode(true);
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


    /**
     * Binds one grid cell per row from item_download2: cover, labels, badges and download state,
     * and sets up the subscribe and card click listeners.
     */
    private class DownloadAdapter extends SuperAdapter<DownloadItemModel> {

        DownloadAdapter(Context context, List<DownloadItemModel> items) {
            super(context, items, R.layout.item_download2);
        }

        @Override
        public void onBind(final SuperViewHolder holder, int position, int type, final DownloadItemModel item) {

            // Read type picks the indicator icon: the original icon for image rows, and the text
            // icon for epub and paper rows.
            if (item.getReadType().equalsIgnoreCase("image")) {
                holder.setImageResource(R.id.item_download_progress_indicator, R.drawable.ic_download_original);
            } else if (item.getReadType().equalsIgnoreCase("epub")) {
                holder.setImageResource(R.id.item_download_progress_indicator, R.drawable.ic_download_text);
            } else if (item.getReadType().equalsIgnoreCase("paper")) {
                holder.setImageResource(R.id.item_download_progress_indicator, R.drawable.ic_download_text);
            }
            final TextView magazineName = (TextView) holder.getView(R.id.item_download_name);
            final TextView issueName = (TextView) holder.getView(R.id.item_download_issuename);
            final AppCompatImageView indicator = (AppCompatImageView) holder.getView(R.id.item_download_delete);
            ImageView iv_bookan_tts = (ImageView) holder.getView(R.id.iv_bookan_tts);
            if (item.item.getResourceType() == 5) {
                iv_bookan_tts.setVisibility(View.VISIBLE);
            } else {
                iv_bookan_tts.setVisibility(View.GONE);
            }
            // Text widths are capped at the cover width so long names cannot widen the cell.
            magazineName.setMaxWidth((int) mItemWidth);
            issueName.setMaxWidth((int) mItemWidth);
            magazineName.setText(item.item.getResourceName());
            issueName.setText(item.item.getIssueName());
            ImageView coverImage = (ImageView) holder.getView(R.id.item_download_cover);

            coverImage.setLayoutParams(new FrameLayout.LayoutParams((int) mItemWidth, (int) mItemHeight));
            // Cover choice: the voice placeholder uses a fixed drawable, type 5 rows load their
            // page URL with audio_cover instead of temp as the last drawable argument, and every
            // other row loads the page URL with temp for both.
            if ("voice".equals(item.readType)) {
                ImageLoader.getInstance().loadResource(getActivity(), coverImage, R.drawable.bookan_voice_lock_screen_bg1, R.drawable.temp, R.drawable.temp, 0);

            }else if(item.item.getResourceType()==5){
                ImageLoader.getInstance().load(getActivity(), coverImage, UrlFactory.getPageUrl(item.getItem()), R.drawable.temp, R.drawable.audio_cover, 0);
            } else {
                ImageLoader.getInstance().load(getActivity(), coverImage, UrlFactory.getPageUrl(item.getItem()), R.drawable.temp, R.drawable.temp, 0);
            }
            final TextView subscribeView = (TextView) holder.getView(R.id.item_download_subscribe);
            subscribeView.setMaxWidth((int) mItemWidth);

            // Subscribe label: outlined theme-color style when not subscribed, filled theme
            // background with white text when subscribed. An unparsable theme color leaves the
            // view's previous style.
            if (item.item.getIsSubscribe() == 0) {
                subscribeView.setText("+ " + getString(R.string.collect));
                try {

                    subscribeView.setTextColor(Color.parseColor(AppConfig2.getThemeColor()));
                    subscribeView.setBackground(ViewUtils.createBackground(Color.parseColor(AppConfig2.getThemeColor()), 2, DensityUtils.dp2px(getContext(), 5.0F)));
                } catch (Exception ex) {
                }
            } else {
                subscribeView.setText(getString(R.string.collected));
                try {

                    subscribeView.setTextColor(getResources().getColor(R.color.white));
                    subscribeView.setBackground(ViewUtils.createBackground(Color.parseColor(AppConfig2.getThemeColor()), 0, DensityUtils.dp2px(getContext(), 5.0F)));
                } catch (Exception ex) {
                }
            }
            // loginType 2 hides the subscribe button altogether; every other value shows it.
            if (AppConfig2.loginType == 2) {//未登录状态
                subscribeView.setVisibility(View.GONE);
            } else {
                subscribeView.setVisibility(View.VISIBLE);
            }
            ItemUtils.prepare(item.item);
            ImageView iv_bookan_newtag = (ImageView) holder.getView(R.id.iv_bookan_newtag);
            ImageView iv_bookan_sellwell = (ImageView) holder.getView(R.id.iv_bookan_sellwell);
            ImageView iv_bookan_publishing = (ImageView) holder.getView(R.id.iv_bookan_publishing);
            // The new tag is first set from getIsNew. A tag list that contains the element "3"
            // then shows the publishing badge and hides the new tag. Tags are split on commas and
            // matched whole, so "1,3" matches and "13" does not.
            if (item.item.getIsNew() == 1) {
                iv_bookan_newtag.setVisibility(View.VISIBLE);
            } else {
                iv_bookan_newtag.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(item.item.getTag())) {//判断是否为在线首发
                String[] tags = item.item.getTag().split(",");
                List<String> asList = Arrays.asList(tags);
                if (asList.contains("3")) {
                    iv_bookan_publishing.setVisibility(View.VISIBLE);
                    iv_bookan_newtag.setVisibility(View.GONE);

                } else if (item.item.getIsNew() == 1) {//新书显示
                    iv_bookan_publishing.setVisibility(View.GONE);
                    iv_bookan_newtag.setVisibility(View.VISIBLE);

                } else {
                    iv_bookan_publishing.setVisibility(View.GONE);
                    iv_bookan_newtag.setVisibility(View.GONE);
                }

            } else {
                iv_bookan_publishing.setVisibility(View.GONE);

            }

            if (item.item.getIsSellWell() == 1) {
                iv_bookan_sellwell.setVisibility(View.VISIBLE);

            } else {
                iv_bookan_sellwell.setVisibility(View.GONE);
            }

            // Badge sizes follow the cover width: publishing, new and sell-well badges are half of
            // it, the tts badge a third; a width of 240 gives 120 and 80 px. Publishing and new
            // sit top-left, sell-well bottom-right, and tts bottom-left.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(((int) mItemWidth) / 2, ((int) mItemWidth) / 2);
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.topMargin = 0;
            iv_bookan_publishing.setLayoutParams(layoutParams);

            FrameLayout.LayoutParams layoutParams0 = new FrameLayout.LayoutParams(((int) mItemWidth) / 2, ((int) mItemWidth) / 2);
            layoutParams0.gravity = Gravity.LEFT | Gravity.TOP;
            iv_bookan_newtag.setLayoutParams(layoutParams0);

            FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(((int) mItemWidth) / 2, ((int) mItemWidth) / 2);
            layoutParams1.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            iv_bookan_sellwell.setLayoutParams(layoutParams1);
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(((int) mItemWidth) / 3, ((int) mItemWidth) / 3);
            layoutParams2.gravity = Gravity.LEFT | Gravity.BOTTOM;
            iv_bookan_tts.setLayoutParams(layoutParams2);


            // The issue name shows only for resource types 1 and 2. INVISIBLE keeps its space, so
            // cells stay aligned across the grid.
            if (item.item.getResourceType() == 1 || item.item.getResourceType() == 2) {
                holder.setVisibility(R.id.item_download_issuename, View.VISIBLE);
                issueName.setText(item.item.getIssueName());
            } else {
                holder.setVisibility(R.id.item_download_issuename, View.INVISIBLE);
            }
            // Type 5 rows show no download state. Otherwise progress of 100 or more shows the
            // finished text; below that, each read type shows the percentage plus an icon from
            // DownloadManager: start while downloading, and pause when paused or idle.
            if (item.item.getResourceType() == 5) {
                holder.setVisibility(R.id.item_download_progress_downloadStatus, View.GONE);
                holder.setVisibility(R.id.item_download_progress, View.GONE);
                holder.setVisibility(R.id.item_download_progress_indicator, View.GONE);
            } else {
                if (item.progress >= 100) {
                    holder.setText(R.id.item_download_progress, getResources().getText(R.string.download_status_finish));
                    holder.setVisibility(R.id.item_download_progress_downloadStatus, View.GONE);
                } else {
                    if (item.getReadType().equalsIgnoreCase("image")) {
                        holder.setVisibility(R.id.item_download_progress_downloadStatus, View.VISIBLE);
                        if (DownloadManager.getInstance().isImagePaused(StringUtils.toInt((Object) item.item.getIssueId()))) {
                            holder.setText(R.id.item_download_progress, String.format(getResources().getString(R.string.download_status_downloading), item.progress));
                            holder.setImageResource(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_pause);
                        } else if (DownloadManager.getInstance().isImageDownloading(StringUtils.toInt((Object) item.item.getIssueId()))) {
                            holder.setText(R.id.item_download_progress, String.format(getResources().getString(R.string.download_status_downloading), item.progress));
                            holder.setImageResource(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_start);
                        } else {
                            holder.setText(R.id.item_download_progress, String.format(getResources().getString(R.string.download_status_downloading), item.progress));
                            holder.setImageResource(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_pause);
                        }
                    } else if (item.getReadType().equalsIgnoreCase("paper")) {
                        holder.setVisibility(R.id.item_download_progress_downloadStatus, View.VISIBLE);
                        if (DownloadManager.getInstance().isPaperPaused(StringUtils.toInt((Object) item.item.getIssueId()))) {
                            holder.setText(R.id.item_download_progress, String.format(getResources().getString(R.string.download_status_downloading), item.progress));
                            holder.setImageResource(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_pause);
                        } else if (DownloadManager.getInstance().isPaperDownloading(StringUtils.toInt((Object) item.item.getIssueId()))) {
                            holder.setText(R.id.item_download_progress, String.format(getResources().getString(R.string.download_status_downloading), item.progress));
                            holder.setImageResource(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_start);
                        } else {
                            holder.setText(R.id.item_download_progress, String.format(getResources().getString(R.string.download_status_downloading), item.progress));
                            holder.setImageResource(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_pause);

                        }
                    } else if (item.getReadType().equalsIgnoreCase("epub")) {
                        holder.setVisibility(R.id.item_download_progress_downloadStatus, View.VISIBLE);
                        if (DownloadManager.getInstance().isEpubPaused(StringUtils.toInt((Object) item.item.getIssueId()))) {
                            holder.setText(R.id.item_download_progress, String.format(getResources().getString(R.string.download_status_downloading), item.progress));
                            holder.setImageResource(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_pause);
                        } else if (DownloadManager.getInstance().isEpubDownloading(StringUtils.toInt((Object) item.item.getIssueId()))) {
                            holder.setText(R.id.item_download_progress, String.format(getResources().getString(R.string.download_status_downloading), item.progress));
                            holder.setImageResource(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_start);
                        } else {
                            holder.setText(R.id.item_download_progress, String.format(getResources().getString(R.string.download_status_downloading), item.progress));
                            holder.setImageResource(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_pause);
                        }
                    } else if (item.getReadType().equalsIgnoreCase("voice")) {
                        // The voice placeholder hides progress, status, indicator and subscribe
                        // button together.
                        holder.setVisibility(R.id.item_download_progress_downloadStatus, View.GONE);
                        holder.setVisibility(R.id.item_download_progress, View.GONE);
                        holder.setVisibility(R.id.item_download_progress_indicator, View.GONE);
                        holder.setVisibility(R.id.item_download_subscribe, View.GONE);
                    }
                }
            }


            // Edit-mode indicator: theme color when the row is in mSelectedItems, gray C2C2C2
            // otherwise; it is hidden outside edit mode.
            if (mEditMode) {
                indicator.setVisibility(View.VISIBLE);
                if (mSelectedItems.contains(item)) {
                    try {
                        new ViewUtils.ShapeBuilder(indicator, AppConfig2.getThemeColor())
                                .setStrokeColor(AppConfig2.getThemeColor())
                                .build().apply();
                    } catch (Exception ignore) {
                    }
                } else {
                    try {
                        new ViewUtils.ShapeBuilder(indicator, "#C2C2C2")
                                .setStrokeColor("#C2C2C2")
                                .build().apply();
                    } catch (Exception ignore) {
                    }
                }
            } else {
                indicator.setVisibility(View.GONE);
            }
            // Order of checks: loginType 2 asks for login, loginType 0 with org state 1 opens the
            // activation screen, an already subscribed row only records the event, and only then
            // is a new subscription made.
            holder.setOnClickListener(R.id.item_download_subscribe, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppConfig2.loginType == 2) {
                        {
                            LoginDialog loginDialog = new LoginDialog(getActivity());
                            loginDialog.setMessage(getString(R.string.no_login_subscription));
                            DialogManager.getInstance().show(loginDialog);

                            EventTracker.trackSubscribe(false, item.item, 20005);
                        }
                    } else if (AppConfig2.loginType == 0 && AppConfig2.getOrgState() == 1) {
                        openActivity(ActiveOrgToPersonV2Activity.class);
                    } else if (item.item.getIsSubscribe() == 1) {
                        EventTracker.trackSubscribe(false, item.item, 20005);
                    } else {
                        EventTracker.trackSubscribe(true, item.item, 20005);
                        // loginType 0 stores the subscription locally, with no request. The view
                        // is restyled directly instead of rebinding the row.
                        if (AppConfig2.loginType == 0) {
                            subscribeView.setText(getString(R.string.collected));
                            try {

                                subscribeView.setTextColor(getResources().getColor(R.color.white));
                                subscribeView.setBackground(ViewUtils.createBackground(Color.parseColor(AppConfig2.getThemeColor()), 0, DensityUtils.dp2px(DownloadAdapter.this.getContext(), 5.0F)));
                            } catch (Exception ex) {
                            }
                            item.item.setIsSubscribe(1);
                            SubscribeStore.getInstance().deleteLocal(item.item);
                            SubscribeStore.getInstance().saveLocal(JsonUtils.toJson(item.item), item.item);
                            AppConfig2.setLocalCollected(item.item, true);
                        } else {
                            subscribeView.setText(getString(R.string.collected));

                            try {

                                subscribeView.setTextColor(getResources().getColor(R.color.white));
                                subscribeView.setBackground(ViewUtils.createBackground(Color.parseColor(AppConfig2.getThemeColor()), 0, DensityUtils.dp2px(DownloadAdapter.this.getContext(), 5.0F)));
                            } catch (Exception ex) {
                            }
                            // Other login types update the user store first, fill SyncParams from
                            // this item and send them with the user token. onError and onFailure
                            // undo the flag, the user store entry and the collected state, then
                            // rebind; a response with a nonzero code keeps the local change.
                            item.item.setIsSubscribe(1);
                            SubscribeStore.getInstance().deleteUser(item.item);
                            SubscribeStore.getInstance().saveUser(JsonUtils.toJson(item.item), item.item);
                            AppConfig2.setUserCollected(item.item, true);
                            SyncParams.fill(item.item);
                            addSubscription(RetrofitManager.getService().addPersonDataV2("uc/infoAdd", AppConfig2.getUserToken(), 1, SyncParams.magazineIds,
                                    SyncParams.paperIds, SyncParams.bookIds, SyncParams.articleIds, SyncParams.audioIds).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<Response<com.raldavan.model.Result>>() {
                                @Override
                                protected void onSuccess(Response<com.raldavan.model.Result> response) {
                                    // Code 2 sets loginType to 2, tells the user to log in again
                                    // and opens the login screen. Any other nonzero code shows the
                                    // server's message, and 0 notifies that the item was
                                    // collected.
                                    if (response.code == 2) {
                                        AppConfig2.loginType = 2;
                                        ToastUtils.create(getActivity().getApplication(), "登入过期，请重新登入", Toast.LENGTH_SHORT).show();
                                        openActivity(LoginV2Activity.class);

                                    } else if (response.code != 0) {
                                        ToastUtils.makeText(getActivity().getApplication(), response.msg, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Navigator.notifyCollected(getActivity());
                                    }
                                }

                                @Override
                                protected void onError(String msg) {
                                    item.item.setIsSubscribe(0);
                                    SubscribeStore.getInstance().deleteUser(item.item);
                                    AppConfig2.setUserCollected(item.item, false);
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    ToastUtils.create(AppContext.context, msg, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                protected void onFailure(String msg) {
                                    onError(msg);
                                }
                            }));
                        }
                    }
                }
            });

            // In edit mode a tap toggles the row in mSelectedItems and repaints only its
            // indicator, without notifying the adapter. The contains check keeps a row from being
            // added twice.
            holder.setOnClickListener(R.id.item_download_cardview, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mEditMode) {
                        if (mSelectedItems.contains(item)) {
                            try {
                                new ViewUtils.ShapeBuilder(indicator, "#C2C2C2")
                                        .setStrokeColor("#C2C2C2")
                                        .build().apply();
                            } catch (Exception ignore) {
                            }
                            mSelectedItems.remove(item);
                        } else {
                            try {
                                new ViewUtils.ShapeBuilder(indicator, AppConfig2.getThemeColor())
                                        .setStrokeColor(AppConfig2.getThemeColor())
                                        .build().apply();
                            } catch (Exception ignore) {
                            }
                            if (!mSelectedItems.contains(item)) {
                                mSelectedItems.add(item);
                            }
                        }
                    } else {
                        // Outside edit mode: type 5 opens the audio download screen, the voice
                        // placeholder opens the voice download screen, unfinished rows toggle
                        // their download, and finished rows open a reader.
                        if (item.item.getResourceType() == 5) {
                            if (item.getItem() != null) {
                                openActivity(AudioDownloadActivity.class, AudioDownloadActivity.newArguments(item.getItem()));
                            } else {
                                Toast.makeText(AppContext.context, "获取资源失败了，请稍后重试！", Toast.LENGTH_SHORT).show();
                            }
                        } else if ("voice".equals(item.readType)) {
                            openActivity(VoiceDownloadActivity.class);
                        } else {

                            // Unfinished downloads need a network; without one only a toast is
                            // shown and nothing starts.
                            if (item.getProgress() < 100) {
                                if (!NetworkUtils.isNetworkAvailable(AppContext.context)) {
                                    ToastUtils.create(AppContext.context, getResources().getString(R.string.reader_net_tip), Toast.LENGTH_SHORT).show();
                                } else {
                                    // Image rows: paused or idle downloads restart from progress
                                    // plus one with one URL per page, and a running download is
                                    // paused. The status icon is swapped at once, without waiting
                                    // for a progress callback.
                                    if (item.getReadType().equalsIgnoreCase("image")) {
                                        if (DownloadManager.getInstance().isImagePaused(StringUtils.toInt((Object) item.item.getIssueId()))) {
                                            DownloadManager.getInstance().downloadImages(buildPageUrls(item.item), item.item, item.progress + 1);
                                            DownloadManager.getInstance().startImage(StringUtils.toInt((Object) item.item.getIssueId()));
                                            holder.setImageResource(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_start);
                                        } else if (DownloadManager.getInstance().isImageDownloading(StringUtils.toInt((Object) item.item.getIssueId()))) {
                                            DownloadManager.getInstance().pauseImage(StringUtils.toInt((Object) item.item.getIssueId()));
                                            holder.setImageResource(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_pause);
                                        } else {
                                            DownloadManager.getInstance().downloadImages(buildPageUrls(item.item), item.item, item.progress + 1);
                                            DownloadManager.getInstance().startImage(StringUtils.toInt((Object) item.item.getIssueId()));
                                            holder.setImageResource(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_start);
                                        }
                                    } else if (item.getReadType().equalsIgnoreCase("paper")) {
                                        // Paper rows restart through loadItemCatalog, which uses
                                        // the cached catalog when there is one; a running paper
                                        // download is paused.
                                        if (DownloadManager.getInstance().isPaperPaused(StringUtils.toInt((Object) item.item.getIssueId()))) {
                                            loadItemCatalog(item);
                                            holder.setImageResource(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_start);
                                        } else if (DownloadManager.getInstance().isPaperDownloading(StringUtils.toInt((Object) item.item.getIssueId()))) {
                                            DownloadManager.getInstance().pausePaper(StringUtils.toInt((Object) item.item.getIssueId()));
                                            holder.setImageResource(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_pause);
                                        } else {
                                            loadItemCatalog(item);
                                            holder.setImageResource(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_start);

                                        }
                                    } else if (item.getReadType().equals("epub")) {
                                        // Epub rows restart with downloadEpub on the whole item,
                                        // with no progress offset passed.
                                        if (DownloadManager.getInstance().isEpubPaused(StringUtils.toInt((Object) item.item.getIssueId()))) {
                                            DownloadManager.getInstance().downloadEpub(item.item);
                                            DownloadManager.getInstance().startEpub(StringUtils.toInt((Object) item.item.getIssueId()));
                                            holder.setImageResource(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_start);
                                        } else if (DownloadManager.getInstance().isEpubDownloading(StringUtils.toInt((Object) item.item.getIssueId()))) {
                                            DownloadManager.getInstance().pauseEpub(StringUtils.toInt((Object) item.item.getIssueId()));
                                            holder.setImageResource(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_pause);
                                        } else {
                                            DownloadManager.getInstance().downloadEpub(item.item);
                                            DownloadManager.getInstance().startEpub(StringUtils.toInt((Object) item.item.getIssueId()));
                                            holder.setImageResource(R.id.item_download_progress_downloadStatus, R.drawable.ic_download_start);
                                        }
                                    }
                                }
                            } else {
                                // Finished rows: type 2 opens the paper reader; epub rows with an
                                // HTML resource open the epub reader; all others open the magazine
                                // reader, in its landscape form only when the device is landscape
                                // and landscape reading is enabled.
                                if (item.getItem().getResourceType() == 2) {
                                    openActivity(PaperReaderSimpleActivity.class, PaperReaderSimpleActivity.createBundle(item.getItem()));
                                } else {
                                    if (item.getReadType().equalsIgnoreCase("epub") && UrlFactory.isHtmlResource(item.getItem())) {
                                        openActivity(EpubReaderActivity.class, EpubReaderActivity.createBundle(item.getItem()));
                                    } else {
                                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && AppConfig2.isLandscapeEnabled()) {
                                            openActivity(MagazineReaderLandscapeActivity.class, MagazineReaderLandscapeActivity.createBundle(item.getItem()));
                                        } else {
                                            openActivity(MagazineReaderActivity.class, MagazineReaderActivity.createBundle(item.getItem()));
                                        }
                                    }
                                }
                            }
                        }

                    }

                }
            });
        }
    }

    /**
     * Confirmation dialog that deletes the selected rows' files, table rows and caches on a worker
     * thread.
     */
    private class DeleteConfirmDialog extends AlertDialog {

        DeleteConfirmDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_defineself);
            // Touching outside does not dismiss it, so only the confirm, cancel and close controls
            // end the dialog.
            setCanceledOnTouchOutside(false);
            Button confirm = (Button) findViewById(R.id.btn_dialog_confirm);
            Button cancel = (Button) findViewById(R.id.btn_dialog_cancel);
            ImageView close = (ImageView) findViewById(R.id.iv_dialog_close);
            TextView content = (TextView) findViewById(R.id.tv_dialog_content);
            try {
                ViewUtils.setCornerRadius(confirm, DensityUtils.dp2px(AppContext.context, 23.0F));
            } catch (Exception e) {
                e.printStackTrace();
            }
            content.setText(DownloadFragment.this.getText(R.string.delete_tips));
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The loading dialog goes up first and stays until the runnable posted by the
                    // worker hides it.
                    showLoading(true);
                    final List<DownloadItemModel> selectedItems = new ArrayList<>(mSelectedItems);
                    // The id string is built now, because mSelectedItems may already be empty by
                    // the time the worker tracks it.
                    final String selectedIds = getSelectedIds();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The worker reads a copy of the selection taken before it started.
                            // The selection itself is cleared in the runnable posted at the end.
                            for (DownloadItemModel item : selectedItems) {
                                // Image rows: files are removed through DownloadManager, then the
                                // row from the user table for loginType 1 or the org table
                                // otherwise.
                                if (item.getReadType().equalsIgnoreCase("image")) {

                                    DownloadManager.getInstance().deleteImage(StringUtils.toInt((Object) item.getItem().getIssueId()));
                                    if (AppConfig2.loginType == 1) {
                                        DownloadDatabase.getInstance().deleteUserDownload(item.getItem(), "image");
                                    } else {
                                        DownloadDatabase.getInstance().deleteOrgDownload(item.getItem(), "image");
                                    }

                                } else if (item.getReadType().equalsIgnoreCase("epub")) {

                                    // Epub rows: the table row and the epub cache are removed,
                                    // with no DownloadManager call.
                                    if (AppConfig2.loginType == 1) {
                                        DownloadDatabase.getInstance().deleteUserDownload(item.getItem(), "epub");
                                    } else {
                                        DownloadDatabase.getInstance().deleteOrgDownload(item.getItem(), "epub");
                                    }
                                    AppConfig2.removeEpubCache(item.getItem());
                                } else if (item.getReadType().equalsIgnoreCase("audio")) {
                                    // Audio rows: both the finished and the downloading OkGo lists
                                    // are scanned for tasks whose extra2 equals the row's resource
                                    // id, ignoring case, and whose tag contains "mp3". Each
                                    // match's extra1 JSON is parsed to an IssueInfo and deleted,
                                    // and only then is the table row removed.
                                    List<Progress> downloadingTasks = com.lzy.okgo.db.DownloadManager.getInstance().getFinished();
                                    List<Progress> finishedTask = com.lzy.okgo.db.DownloadManager.getInstance().getDownloading();
                                    for (Progress task : downloadingTasks) {
                                        if (item.item.getResourceId().equalsIgnoreCase(String.valueOf(task.extra2)) && task.tag.contains("mp3")) {
                                            IssueInfo item1 = JsonUtils.parseJson((String) task.extra1, IssueInfo.class);
                                            DownloadManager.getInstance().deleteDownload(item1);

                                        }
                                    }
                                    for (Progress task1 : finishedTask) {
                                        if (item.item.getResourceId().equalsIgnoreCase(String.valueOf(task1.extra2)) && task1.tag.contains("mp3")) {
                                            IssueInfo item1 = JsonUtils.parseJson((String) task1.extra1, IssueInfo.class);
                                            DownloadManager.getInstance().deleteDownload(item1);
                                        }
                                    }

                                    if (AppConfig2.loginType == 1) {
                                        DownloadDatabase.getInstance().deleteUserDownload(item.getItem(), "audio");
                                    } else {
                                        DownloadDatabase.getInstance().deleteOrgDownload(item.getItem(), "audio");
                                    }

                                } else if (item.getReadType().equalsIgnoreCase("voice")) {
                                    // Voice rows: tasks from both lists whose tag contains the
                                    // voice key and "bookanvoice" are deleted through their extra1
                                    // JSON parsed as BookanVoiceModel. No table row is touched.
                                    List<Progress> downloadingTasks = com.lzy.okgo.db.DownloadManager.getInstance().getFinished();
                                    List<Progress> finishedTask = com.lzy.okgo.db.DownloadManager.getInstance().getDownloading();
                                    for (Progress task : downloadingTasks) {
                                        if (task.tag.contains(AppConfig2.getVoiceKey()) && task.tag.contains("bookanvoice")) {
                                            BookanVoiceModel model = JsonUtils.parseJson((String) task.extra1, BookanVoiceModel.class);
                                            DownloadManager.getInstance().deleteDownload(model);

                                        }
                                    }
                                    for (Progress task1 : finishedTask) {
                                        if (task1.tag.contains(AppConfig2.getVoiceKey()) && task1.tag.contains("bookanvoice")) {
                                            BookanVoiceModel model = JsonUtils.parseJson((String) task1.extra1, BookanVoiceModel.class);
                                            DownloadManager.getInstance().deleteDownload(model);

                                        }
                                    }

                                } else if (item.getReadType().equalsIgnoreCase("paper")) {
                                    // Paper rows: files and the table row go first, then each
                                    // article cache entry named in the cached catalog is removed.
                                    DownloadManager.getInstance().deletePaper(StringUtils.toInt((Object) item.getItem().getIssueId()));
                                    if (AppConfig2.loginType == 1) {
                                        DownloadDatabase.getInstance().deleteUserDownload(item.getItem(), "paper");
                                    } else {
                                        DownloadDatabase.getInstance().deleteOrgDownload(item.getItem(), "paper");
                                    }
                                    // Same catalog key as in loadCatalog; without a cached catalog
                                    // there are no article entries to find and remove.
                                    final String cacheKey = "{username}_{issueid}_catalogInfo".replace("{username}", AppConfig2.getUserName() + "_" + AppConfig2.getInstanceId())
                                            .replace("{issueid}", item.item.getIssueId());
                                    CacheManager aCache = CacheManager.get(new File(AppContext.getRootPath() + "/.bookan/paper"));
                                    String catalogJson = aCache.getAsString(cacheKey);
                                    if (!StringUtils.isEmpty(catalogJson)) {
                                        List<Category> tmpList = (List<Category>) JsonUtils.fromJson(catalogJson, new TypeToken<List<Category>>() {
                                        }.getType());
                                        if (tmpList != null && tmpList.size() > 0) {
                                            for (Category category : flattenCategories(tmpList)) {
                                                // Article keys use each flattened article's
                                                // getCategory(), e.g. user "u1", org 7 and article
                                                // "55" give "u1_7_55_aritclecontent". The spelling
                                                // is part of the key and must match wherever it is
                                                // written.
                                                final String articleCacheKey = "{username}_{articleid}_aritclecontent".replace("{username}", AppConfig2.getUserName() + "_" + AppConfig2.getInstanceId())
                                                        .replace("{articleid}", category.getCategory());
                                                CacheManager.get(new File(AppContext.getRootPath() + "/.bookan/paper")).remove(articleCacheKey);
                                            }
                                        }
                                    }

                                }
                            }
                            // The UI reset is posted to the handler rather than run on this worker
                            // thread. The reload is then started from the worker.
                            if (mUiHandler != null) {
                                mUiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showLoading(false);
                                        exitEditMode();
                                    }
                                });
                            }
                            loadDownloadItems();
                            // Tracking uses the id string copied before the worker started, with 1
                            // as the second argument where the cancel button passes 0.
                            EventTracker.trackSelectIds(selectedIds, 1, 20005);
                        }
                    }).start();
                    // The dialog closes right after the worker starts; the loading dialog shows
                    // that the delete is still running.
                    DeleteConfirmDialog.this.dismiss();
                }
            });

            // Cancel and close are null-checked, and each only dismisses the dialog without
            // touching the selection.
            if (cancel != null) {
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DeleteConfirmDialog.this.dismiss();
                    }
                });
            }

            if (close != null) {
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DeleteConfirmDialog.this.dismiss();
                    }
                });
            }
        }
    }
}
