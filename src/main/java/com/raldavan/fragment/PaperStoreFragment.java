/*
 * Shows a store screen for resource type 2: a category list beside a grid of issue covers.
 * refreshData runs on resume and on lazy load. It sizes and configures the grid, then posts a
 * category load. loadCategories checks the in-memory SparseArray, then the disk cache, and only
 * then the API; showCategories fills the list and posts loadIssues for the selected category.
 * loadIssues follows the same memory, disk, network order with a static map, and showIssues
 * installs a new grid adapter. setLoadingState switches between the loading overlay and the swipe
 * layout, and tapping a cover picks a reader activity.
 */
package com.raldavan.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import rx.Subscriber;

import cn.com.teldadex.R;

import com.badoo.mobile.util.WeakHandler;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.raldavan.activity.EpubReaderActivity;
import com.raldavan.activity.MagazineReaderActivity;
import com.raldavan.activity.MagazineReaderLandscapeActivity;
import com.raldavan.activity.PaperReaderSimpleActivity;
import com.raldavan.api.ApiClient;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.UrlFactory;
import com.raldavan.base.BaseLazyFragment;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppFlags;
import com.raldavan.config.AppContext;
import com.raldavan.model.BaseResponse;
import com.raldavan.model.Category;
import com.raldavan.model.InstanceInfo;
import com.raldavan.model.IssueInfo;
import com.raldavan.utils.CacheManager;
import com.raldavan.utils.JsonUtils;
import com.raldavan.utils.Logger;
import com.raldavan.utils.StringUtils;
import com.raldavan.utils.network.NetworkUtils;
import com.raldavan.widget.LoadingDialog;
import com.raldavan.widget.ToastUtils;

import cn.com.teldadex.GlideUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

public class PaperStoreFragment extends BaseLazyFragment {
    /**
     * Row of the highlighted category within categoryCache.get(2). The category adapter, the
     * refresh listener and the empty-view retry all read it, and showCategories resets it to 0
     * when a newer list is shorter.
     */
    private int selectedCategoryIndex = 0;
    /**
     * Reread from AppConfig2 on every refresh. It supplies the per-type count sent with the
     * category request and the instance id sent with the issue request; while it is null, issues
     * come only from the caches.
     */
    private InstanceInfo.InstanceInfoBean.BaseBean instanceInfoBean = null;
    private CategoryAdapter categoryAdapter;
    private IssueAdapter issueAdapter;
    /**
     * Static, so issue lists outlive this fragment instance. Keys embed user name, user id,
     * resource type and category id, so lists for different users or categories never share an
     * entry.
     */
    private static HashMap<String, List<IssueInfo>> issueCache = new HashMap<String, List<IssueInfo>>();
    /**
     * Defers category and issue loads by a few milliseconds, so they run from a later message
     * rather than inside the current callback.
     */
    private WeakHandler mainHandler = new WeakHandler();
    private LoadingDialog loadingDialog = null;
    /**
     * Category lists keyed by resource type (1 magazine, 2 paper, 3 book, as in getResourceCount);
     * every call in this class uses key 2.
     */
    private SparseArray<List<Category>> categoryCache = new SparseArray<>(3);
    @BindView(R.id.bookstore_fragment_content)
    FrameLayout mFrameLayoutContainer;
    @BindView(R.id.bookstore_fragment_content_container)
    LinearLayout mContentContainer;

    @BindView(R.id.bookstore_listview)
    ListView mListView;

    @BindView(R.id.bookstore_swiperefresh)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.bookstore_recycleview)
    RecyclerView mRecyclerView;

    private GridLayoutManager gridLayoutManager;

    /**
     * Cover size in pixels, set by computeItemSize and applied to each grid cell in
     * IssueAdapter.onBind.
     */
    private float itemWidth, itemHeight;

    public static PaperStoreFragment newInstance() {
        return new PaperStoreFragment();
    }

    public static PaperStoreFragment newInstanceWithPosition(int position) {
        PaperStoreFragment fragment = new PaperStoreFragment();
        Bundle args = new Bundle();
        args.putInt("more_position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store_common;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setupViews() {
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen rebuilds the grid setup and reposts the category load; the
        // caches keep this off the network unless AppFlags.needRefresh is set.
        refreshData();
    }

    @Override
    public void onLazyLoad() {
        refreshData();
    }

    @Override
    public void refreshData() {
        super.refreshData();
        instanceInfoBean = AppConfig2.getInstanceBase();
        // Sizes are computed before any adapter can bind, and loadData runs last so the grid and
        // the refresh listener exist before results arrive.
        computeItemSize();
        setupRecyclerView();
        setupSwipeRefreshColors();
        setupRefreshListener();
        loadData();
    }

    @Override
    public void onVisible() {
        refreshCurrentPage();
    }

    @Override
    public void refreshCurrentPage() {
        super.refreshCurrentPage();
        // Without needRefresh only the instance info is refreshed; the lists on screen stay as
        // they are.
        instanceInfoBean = AppConfig2.getInstanceBase();
        if (AppFlags.needRefresh) {
            refreshData();
        }
    }

    @Override
    public void onInvisible() {

    }

    @Override
    protected View getCustomView() {
        return mFrameLayoutContainer;
    }

    private void computeItemSize() {
        int colNum = getResources().getInteger(R.integer.main_fragment_type_weight);
        // The grid gets three quarters of the screen width, minus two space_4 margins and 12 px,
        // split across colNum columns. For example, a width of 1080, space_4 of 8 and 3 columns
        // give (810 - 16 - 12) / 3, about 260 px wide and about 359 px tall.
        itemWidth = (AppContext.getScreenWidth(getActivity()) *3/4 - 2 * getResources().getDimensionPixelSize(R.dimen.space_4) - 12) / colNum;
        itemHeight = 1.38f * itemWidth;
    }

    private void setupRecyclerView() {
        // Three columns in portrait and four in landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        }
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Logger.debug("newState=" + newState);
                // Glide is paused while the user drags or flings and resumed when scrolling stops,
                // so covers load only for rows that come to rest on screen.
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState || RecyclerView.SCROLL_STATE_SETTLING == newState) {
                    Glide.with(PaperStoreFragment.this).pauseRequests();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(PaperStoreFragment.this).resumeRequests();
                }
            }
        });
    }

    private void setupSwipeRefreshColors() {
        mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_colorPrimary,
                R.color.theme_colorPrimary,
                R.color.theme_colorPrimary,
                R.color.theme_colorPrimary);
        mRecyclerView.setHasFixedSize(true);
    }

    private void setupRefreshListener() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, a toast is shown and the spinner is stopped at once, so the
                // refresh gesture never hangs.
                if (!NetworkUtils.isConnected(getActivity())) {
                    ToastUtils.makeText(getActivity(), getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    setLoadingState(false);
                    return;
                }
                // A pull refreshes only the issues of the selected type-2 category. Passing
                // useCache false skips both caches and forces a network fetch; the categories
                // themselves are not reloaded.
                if (categoryCache.get(2) != null && categoryCache.get(2).size() > 0) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadIssues(2, categoryCache.get(2).get(selectedCategoryIndex).getId(), false);
                        }
                    });
                } else {
                    setLoadingState(false);
                }
            }
        });
    }

    private void loadData() {
        scheduleCategoryLoad();
    }

    private void scheduleCategoryLoad() {
        // Posted with a 10 ms delay instead of being called directly.
        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadCategories(2);
            }

        }, 10);
    }

    /**
     * 加载分类列表，逻辑如下：
     * <ul>
     * <li>1.判断AppFlags.needRefresh是否为false，如果为false则从缓存中读取之前的分类信息</li>
     * <li>2.如果缓存中分类信息不存在则加载远程服务器信息并更新缓存</li>
     * <li>3.如果AppFlags.needRefresh为true则直接加载远程服务器并更新缓存</li>
     * </ul>
     */
    private void loadCategories(final int type) {
        if (!AppFlags.needRefresh) {
            if (categoryCache.size() > 0) {
                if (categoryCache.get(type) != null && categoryCache.get(type).size() > 0) {
                    showCategories(type);
                    return;
                }
            }
            // For user name u, id 7 and type 2 the key becomes u_7_2_categoryList; the same key is
            // rebuilt when the response is written back.
            String cacheKey = "{username}_{restype}_categoryList";
            cacheKey = cacheKey.replace("{username}", AppConfig2.getUserName() + "_" + AppConfig2.getUserId());
            cacheKey = cacheKey.replace("{restype}", "" + type);
            String categoryListJson = CacheManager.get(getActivity()).getAsString(cacheKey);
            // A disk hit is copied into categoryCache, so the next call stops at the memory check.
            if (!StringUtils.isEmpty(categoryListJson)) {
                Type cacheType = new TypeToken<List<Category>>() {
                }.getType();
                List<Category> categories = JsonUtils.fromJson(categoryListJson, cacheType);
                categoryCache.put(type, categories);
                showCategories(type);
                return;
            }
        }
        // Clearing the flag here lets needRefresh force just one network load; later calls fall
        // back to the caches.
        AppFlags.needRefresh = false;

        setLoadingState(true);

        Subscriber subscriber = new Subscriber<BaseResponse<List<Category>>>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On failure the screen still updates: showCategories displays any list already in
                // categoryCache, or the empty view.
                showCategories(type);
            }

            @Override
            public void onNext(BaseResponse<List<Category>> listBaseResponse) {
                handleResponse(listBaseResponse);
            }

            public void handleResponse(final BaseResponse<List<Category>> objectBaseResponse) {
                Logger.info("initTypeMagazine %s", JsonUtils.toJson(objectBaseResponse));
                // Only a non-empty reply replaces the cached list and is saved to disk. An empty
                // reply keeps the earlier list, and showCategories runs in both cases.
                if (objectBaseResponse != null && objectBaseResponse.data != null && objectBaseResponse.data.size() > 0) {
                    categoryCache.put(type, objectBaseResponse.data);
                    // The activity is captured on the main thread before the disk write moves to
                    // its own thread. 86400, the number of seconds in a day, is passed as the
                    // entry lifetime.
                    final Context cacheContext = getActivity();
                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            String cacheKey = "{username}_{restype}_categoryList";
                            cacheKey = cacheKey.replace("{username}", AppConfig2.getUserName() + "_" + AppConfig2.getUserId());
                            cacheKey = cacheKey.replace("{restype}", "" + type);
                            CacheManager.get(cacheContext).put(cacheKey, JsonUtils.toJson(objectBaseResponse.data), 86400);
                        }
                    });
                    thread.start();
                }
                showCategories(type);
            }
        };
        // The request carries the type and its resource count as strings, plus "0". It runs on the
        // IO scheduler and delivers on the main thread, and is registered through addSubscription.
        addSubscription(ApiClient.getService().getCategoryList("Resource.categoryList", type, String.valueOf(getResourceCount(type)), "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber));
    }

    /**
     * 获取物品数量
     */
    private int getResourceCount(int type) {
        // Returns 0 for any type other than 1, 2 or 3, and when instance info is null.
        int resourceCount = 0;
        if (instanceInfoBean != null) {
            switch (type) {
                case 1:
                    resourceCount = instanceInfoBean.getMagazine();
                    break;
                case 2:
                    resourceCount = instanceInfoBean.getPaper();
                    break;
                case 3:
                    resourceCount = instanceInfoBean.getBook();
                    break;
            }
        }
        return resourceCount;
    }

    /**
     * 显示分类
     */
    private void showCategories(final int type) {
        // A null list means neither cache nor network produced categories. The retry tap reloads
        // type 2 whatever type was asked for.
        if (categoryCache.get(type) == null) {
            setLoadingState(false);
            showEmptyView(true, "没有任何数据, 点击屏幕重试！", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCategories(2);
                }
            });
            return;
        }
        // A new adapter is built each time, so its rows pick up the current selectedCategoryIndex
        // when they bind.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                categoryAdapter = new CategoryAdapter(getActivity(), categoryCache.get(type), type);
                mListView.setAdapter(categoryAdapter);
            }
        });
        // Clamps a stale selection, e.g. index 5 against a new list of 3 categories falls back to
        // 0.
        if (selectedCategoryIndex >= categoryCache.get(type).size()) {
            selectedCategoryIndex = 0;
        }
        // The index is copied so the posted load uses the selection as it was when posted, even if
        // a tap changes the field before it runs.
        final int index = selectedCategoryIndex;
        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadIssues(type, categoryCache.get(type).get(index).getId(), true);
            }

        }, 10);
    }

    /**
     * 根据类别加载各期，逻辑如下：
     * <ul>
     * <li>1.判断缓存是否存在，如果存在，使用缓存数据构建视图</li>
     * <li>2.如果缓存不存在则加载远程服务器数据并更新缓存</li>
     * </ul>
     *
     * @param useCache   是否使用缓存
     */
    private void loadIssues(final int type, final @NonNull String categoryId, boolean useCache) {
        // The loading state is raised before the cache checks; cache hits clear it again through
        // showIssues.
        setLoadingState(true);

        // For category id c9 with user u, id 7 and type 2, the key becomes
        // u_7_2_c9_categoryIssueList. The same string keys issueCache, the disk cache and
        // showIssues.
        String cacheKey = "{username}_{restype}_{categoryid}_categoryIssueList";
        cacheKey = cacheKey.replace("{username}", AppConfig2.getUserName() + "_" + AppConfig2.getUserId());
        cacheKey = cacheKey.replace("{restype}", "" + type);
        cacheKey = cacheKey.replace("{categoryid}", categoryId);

        // Memory is checked first, then disk, and both checks apply only when useCache is true. A
        // disk hit is copied into the static map so later calls skip the disk read.
        if (useCache && issueCache.size() > 0) {
            if (issueCache.get(cacheKey) != null) {
                final String finalCacheKey = cacheKey;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showIssues(finalCacheKey);
                    }
                });
                return;
            }
        }
        String issueListJson = CacheManager.get(getActivity()).getAsString(cacheKey);
        if (useCache && !StringUtils.isEmpty(issueListJson)) {
            Type cacheType = new TypeToken<List<IssueInfo>>() {
            }.getType();
            List<IssueInfo> issues = JsonUtils.fromJson(issueListJson, cacheType);
            issueCache.put(cacheKey, issues);
            final String finalCacheKey = cacheKey;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showIssues(finalCacheKey);
                }
            });
            return;
        }

        // No request is made without an instance id. showIssues then shows any list cached for
        // this key, or the empty view.
        if (instanceInfoBean == null) {
            Logger.e("instanceInfo is null");
            showIssues(cacheKey);
            return;
        }
        final String finalCacheKey1 = cacheKey;
        // Sends type, category id and instance id as strings plus two zero arguments; the reply is
        // delivered on the main thread.
        addSubscription(ApiClient.getService().getCategoryIssueList("Resource.categoryIssues", String.valueOf(type), categoryId, String.valueOf(instanceInfoBean.getId()), 0, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<BaseResponse<List<IssueInfo>>>() {
                    @Override
                    protected void onSuccess(final BaseResponse<List<IssueInfo>> response) {
                        // As with categories, only a non-empty reply replaces the cached list and
                        // is written to disk for a day on a separate thread.
                        if (response != null && response.data != null && response.data.size() > 0) {
                            issueCache.put(finalCacheKey1, response.data);
                            final Context cacheContext = getActivity();
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    CacheManager.get(cacheContext).put(finalCacheKey1, JsonUtils.toJson(response.data), 86400);
                                }
                            });
                            thread.start();
                        }
                        showIssues(finalCacheKey1);
                    }

                    @Override
                    protected void onError(String msg) {
                        Logger.info("getCategoryIssueList %s", msg);
                        // A failed request still clears the loading state. Any list already held
                        // in memory for this key is shown, otherwise the empty view.
                        showIssues(finalCacheKey1);

                    }
                }));
    }

    /**
     * 显示期刊
     */
    private void showIssues(final String cacheKey) {
        // This must come before the empty view is shown, because setLoadingState(false) hides the
        // empty view itself.
        setLoadingState(false);
        if (issueCache.get(cacheKey) == null) {
            showEmptyView(true, "没有任何数据, 点击屏幕重试！", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retrying reads type 2 and the selected category again, with caches allowed.
                    loadIssues(2, categoryCache.get(2).get(selectedCategoryIndex).getId(), true);
                }
            });
            return;
        }
        // A new adapter plus a scroll to the top makes each category open at its first issue.
        issueAdapter = new IssueAdapter(getActivity(), issueCache.get(cacheKey));
        mRecyclerView.setAdapter(issueAdapter);
        mRecyclerView.scrollToPosition(0);
    }

    /**
     * 控制加载状态
     */
    private void setLoadingState(final boolean isLoading) {
        if (isLoading) {
            // While loading, the overlay frame is shown, the swipe layout is hidden and the dialog
            // is shown. Otherwise the overlay and empty view are hidden, the grid returns and any
            // running pull spinner is stopped.
            mFrameLayoutContainer.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setVisibility(View.GONE);
            toggleLoadingDialog(true);
        } else {
            mFrameLayoutContainer.setVisibility(View.GONE);
            showEmptyView(false, null, null);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            toggleLoadingDialog(false);
            if (mSwipeRefreshLayout.isRefreshing()) {
                // The spinner is stopped through a post on the layout, not directly.
                mSwipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        }
    }

    private void toggleLoadingDialog(boolean isShow) {
        // The dialog is created once and reused. It appears only while the fragment is visible to
        // the user, and every other call dismisses it.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(getActivity(), LoadingDialog.LoadingStyle.CIRCLE);
            loadingDialog.setMessage(getString(R.string.loading));
        }
        if (isShow && isVisibleToUser) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    private class CategoryAdapter extends SuperAdapter<Category> {
        private int layoutType = 1;

        /**
         * @param listData   列表数据源
         * @param layoutType 布局类型：1期刊 2报纸 3书籍
         */
        CategoryAdapter(Context context, List<Category> listData, int layoutType) {
            super(context, listData, R.layout.item_year);
            this.layoutType = layoutType;
        }

        @Override
        public void onBind(SuperViewHolder helper, int type, final int position, final Category entity) {
            // Both branches set the same three properties, so a recycled row never keeps the
            // highlight of the row it last showed.
            if (selectedCategoryIndex == position) {
                highlightItem(helper);
            } else {
                resetItem(helper);
            }
            helper.setText(R.id.item_year_context, entity.getName());
            helper.setOnClickListener(R.id.item_year_container, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap records the row and marks it checked in the ListView, then
                            // posts an issue load with a 1 ms delay.
                            selectedCategoryIndex = position;
                            mListView.setItemChecked(selectedCategoryIndex, true);
                            mainHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // The posted code reads selectedCategoryIndex when it runs,
                                    // not the tapped position, and always loads type 2 with caches
                                    // allowed.
                                    if (categoryCache.get(2).size() > 0) {
                                        loadIssues(2, categoryCache.get(2).get(selectedCategoryIndex).getId(), true);
                                    }
                                }

                            }, 1);
                            Logger.debug("mRecyclerView:" + position + ",mListViewCurrentPoint:" + selectedCategoryIndex);
                        }
                    });
        }

    }

    private class IssueAdapter extends SuperAdapter<IssueInfo> {

        /**
         * @param listData 列表数据源
         */
        IssueAdapter(Context context, List<IssueInfo> listData) {
            super(context, listData, R.layout.item_issue_bookan);
        }

        @Override
        public void onBind(SuperViewHolder helper, int type, final int position, final IssueInfo entity) {
            TextView contextTextView = helper.findViewById(R.id.item_year_context);
            contextTextView.setText(entity.getResourceName());
            // Both titles are capped at the cover width so text stays inside its cell. The cover
            // gets fixed RelativeLayout params of itemWidth by itemHeight.
            contextTextView.setMaxWidth((int) itemWidth);
            TextView issueNameTextView = helper.findViewById(R.id.item_year_issuename);
            issueNameTextView.setMaxWidth((int) itemWidth);
            helper.setVisibility(R.id.item_year_issuename, View.VISIBLE);
            issueNameTextView.setText(entity.getIssueName());
            ImageView coverImageView = helper.findViewById(R.id.item_year_cover);
            coverImageView.setLayoutParams(new RelativeLayout.LayoutParams((int) itemWidth, (int) itemHeight));
            String coverUrl = UrlFactory.getPageUrl(entity);
            // The same drawable is used as placeholder while loading and as the fallback on error.
            GlideUtils.with2(PaperStoreFragment.this).load(coverUrl).placeholderResource(R.drawable.temp).errorResource(R.drawable.temp).into(coverImageView);
            helper.setOnClickListener(R.id.item_issue_cardview, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The route to a reader depends on several checks. Offline, only a toast is
                    // shown. Without read permission and with no valid time left, the expiry
                    // dialog appears. Otherwise both branches route alike. Resource type 2 opens
                    // the simple paper reader. An HTML resource opens the EPUB reader. Landscape
                    // with landscape enabled opens the landscape magazine reader. Anything else
                    // opens the portrait magazine reader.
                    if (!NetworkUtils.isConnected(getActivity())) {
                        ToastUtils.makeText(getActivity(), "请打开网络！", Toast.LENGTH_SHORT).show();
                    } else {
                        if (AppConfig2.hasReadPermission(entity.getIssueId())) {
                            if(entity.getResourceType() == 2) {
                                openActivity(PaperReaderSimpleActivity.class, PaperReaderSimpleActivity.createBundle(entity));
                            }else{
                                if (UrlFactory.isHtmlResource(entity) && NetworkUtils.isConnected(getActivity())) {
                                    openActivity(EpubReaderActivity.class, EpubReaderActivity.createBundle(entity));
                                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && AppConfig2.isLandscapeEnabled()) {
                                    openActivity(MagazineReaderLandscapeActivity.class, MagazineReaderLandscapeActivity.createBundle(entity));
                                } else {
                                    openActivity(MagazineReaderActivity.class, MagazineReaderActivity.createBundle(entity));
                                }
                            }
                        } else {
                            if (AppConfig2.getValidTime() <= 0) {
                                AppConfig2.showExpiredDialog(getActivity());
                            } else {
                                if(entity.getResourceType() == 2) {
                                    openActivity(PaperReaderSimpleActivity.class, PaperReaderSimpleActivity.createBundle(entity));
                                }else {
                                    if (UrlFactory.isHtmlResource(entity) && NetworkUtils.isConnected(getActivity())) {
                                        openActivity(EpubReaderActivity.class, EpubReaderActivity.createBundle(entity));
                                    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && AppConfig2.isLandscapeEnabled()) {
                                        openActivity(MagazineReaderLandscapeActivity.class, MagazineReaderLandscapeActivity.createBundle(entity));
                                    } else {
                                        openActivity(MagazineReaderActivity.class, MagazineReaderActivity.createBundle(entity));
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    private void highlightItem(SuperViewHolder viewHolder) {
        // Selected row: translucent background, theme-coloured text and a visible underline.
        viewHolder.setBackgroundColor(R.id.item_year_container, getResources().getColor(R.color.translucent));
        viewHolder.setTextColor(R.id.item_year_context, getResources().getColor(R.color.theme_colorPrimary));
        viewHolder.setVisibility(R.id.item_year_line, View.VISIBLE);
    }

    private void resetItem(SuperViewHolder viewHolder) {
        // Unselected row: white background, black text and a hidden underline.
        viewHolder.setBackgroundColor(R.id.item_year_container, getResources().getColor(R.color.white));
        viewHolder.setTextColor(R.id.item_year_context, getResources().getColor(R.color.black));
        viewHolder.setVisibility(R.id.item_year_line, View.GONE);
    }

}
