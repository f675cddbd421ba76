/*
 * Shows a store of issues as a category list beside a grid of cover images, and opens a reader
 * when a cover is tapped. Loading runs in stages: refreshData leads to postInitialLoad, then
 * loadCategories, showCategories, loadIssues and showIssues. Each stage tries the in-memory cache
 * first, then the on-disk CacheManager, then the API, and shows a retry error view when nothing is
 * found. Categories are cached per fragment by resource type, and issue lists in a static map
 * keyed by user, type and category. selectedCategoryIndex comes from the arguments or a category
 * tap and picks which category's issues load; every shown path requests resource type 1.
 */
package com.raldavan.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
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

import java.util.HashMap;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

/*
 * 期刊书城
 */
public class MagazineStoreFragment extends BaseLazyFragment {
    @BindView(R.id.bookstore_fragment_content)
    FrameLayout mFrameLayoutContainer;
    @BindView(R.id.bookstore_fragment_content_container)
    LinearLayout mContentContainer;
    @BindView(R.id.bookstore_listview)
    ListView mListView;
    @BindView(R.id.bookstore_swiperefresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.bookstore_recycleview)
    RecyclerView mRecyclerView;//期刊书城
    /**
     * Grid that lays out the issue covers; setupRecyclerView rebuilds it with 3 columns in
     * portrait and 4 in landscape.
     */
    private GridLayoutManager layoutManager;//期刊书城
    private CategoryAdapter categoryAdapter;
    private IssueAdapter issueAdapter;//期刊书城的adapter
    private int selectedCategoryIndex = 0; //记录当前选择的条目位置
    /**
     * Static, so cached issue lists outlive this fragment and are shared by every instance in the
     * process; keys come from loadIssues, for example user "u", id 42, type 1 and category "7"
     * give "u_42_1_7_categoryIssueList".
     */
    private static HashMap<String, List<IssueInfo>> issueCache = new HashMap<>();
    /**
     * Refreshed from AppConfig2 on every refreshData and refreshCurrentPage; supplies the per-type
     * counts for getCategoryCount and the id sent with issue requests.
     */
    private InstanceInfo.InstanceInfoBean.BaseBean instanceBean = null;
    /**
     * Runs the delayed load steps on the main thread, so the network and cache calls they start
     * are issued from there.
     */
    private WeakHandler taskRunner = new WeakHandler();
    private LoadingDialog loadingDialog = null;

    /**
     * Cover size in pixels, computed by computeItemSize before any issue is bound and read by
     * IssueAdapter for the image and text widths.
     */
    private float itemWidth;
    private float itemHeight;

    /**
     * 3个模块：期刊，报纸，读书
     * * 1、加载各模块的分类列表
     * * 2、加载指定分类下面的期刊列表
     */
    private SparseArray<List<Category>> categoryCache = new SparseArray<List<Category>>(3);

    /**
     * Creates a fragment without arguments, so selectedCategoryIndex stays 0 and the first
     * category is loaded.
     */
    public static MagazineStoreFragment newInstance() {
        return new MagazineStoreFragment();
    }

    /**
     * Stores the position under "more_position", which initArguments reads to preselect that
     * category; it must be a valid index into the category list, since showCategories looks the
     * category up by it.
     */
    public static MagazineStoreFragment newInstanceAt(int position) {
        MagazineStoreFragment list = new MagazineStoreFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("more_position", position);
        list.setArguments(bundle);
        return list;
    }

    @Override
    protected void initArguments() {
        Bundle args = getArguments();
        if (args != null) {
            selectedCategoryIndex = args.getInt("more_position");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store_common;
    }

    /**
     * Both onResume and onLazyLoad rebuild everything, so the grid manager, listeners and initial
     * load are set up again on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    @Override
    public void onLazyLoad() {
        refreshData();
    }

    /**
     * Order matters: item sizes must exist before covers bind, and the grid and refresh listener
     * must be in place before postInitialLoad delivers data.
     */
    @Override
    public void refreshData() {
        super.refreshData();

        this.instanceBean = AppConfig2.getInstanceBase();
        /**
         * 初始化数据
         */
        computeItemSize();
        setupRecyclerView();
        setupSwipeRefresh();
        setupRefreshListener();
        scheduleInitialLoad();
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
    protected View getCustomView() {
        return mFrameLayoutContainer;
    }

    /**
     * Becoming visible only re-reads the instance data and reloads fully when AppFlags.needRefresh
     * is set; otherwise the current page stays as it is.
     */
    @Override
    public void onVisible() {
        refreshCurrentPage();
    }

    @Override
    public void refreshCurrentPage() {
        super.refreshCurrentPage();

        this.instanceBean = AppConfig2.getInstanceBase();

        if (AppFlags.needRefresh) {
            refreshData();
        }
    }

    private void computeItemSize() {
        Resources res = getResources();
        int columns = res.getInteger(R.integer.main_fragment_type_weight);
        // Cover width is three quarters of the screen width, minus twice space_4 (already in
        // pixels), minus 12, divided by the column count from main_fragment_type_weight. For
        // example, a width of 1080, a margin term of 24 and 3 columns give (810 - 24 - 12) / 3 =
        // 258.
        itemWidth = (AppContext.getScreenWidth(getActivity()) * 3 / 4
                - 2.0f * res.getDimension(R.dimen.space_4) - 12) / columns;
        // Height keeps a 1.38 aspect ratio, so a 258 pixel width gives a height of about 356.
        itemHeight = itemWidth * 1.38f;
    }

    private void setupRecyclerView() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(getActivity(), 4);
        }
        layoutManager.setOrientation(1); // vertical
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        // Pausing Glide while the list moves stops cover downloads for rows that scroll past, and
        // resuming when idle loads the covers that are now on screen.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Logger.debug("newState=" + newState);
                switch (newState) {
                    case 0:
                        // The RecyclerView is not currently scrolling.
                        Glide.with(MagazineStoreFragment.this).resumeRequests();
                        break;
                    case 1:
                    case 2:
                        // The RecyclerView is being dragged or is settling.
                        Glide.with(MagazineStoreFragment.this).pauseRequests();
                        break;
                }
            }
        });
    }

    private void setupSwipeRefresh() {
        // Passing the same colour four times makes the refresh spinner keep a single theme colour
        // instead of cycling.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_colorPrimary,
                R.color.theme_colorPrimary, R.color.theme_colorPrimary, R.color.theme_colorPrimary);

        mRecyclerView.setHasFixedSize(true);
    }

    private void setupRefreshListener() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, the user is told and the spinner is stopped through
                // showContent(false) without touching the shown issues.
                if (!NetworkUtils.isConnected(getActivity())) {
                    ToastUtils.makeText(getActivity(), getResources().getString(R.string.net_error),
                            Toast.LENGTH_SHORT).show();
                    showContent(false);
                    return;
                }
                // The pull-to-refresh always reloads the issues of the selected category of
                // resource type 1, and does nothing when no categories have been loaded yet.
                final int currentType = 1;
                List<Category> listCache = categoryCache.get(currentType);
                // 无数据
                if (listCache == null || listCache.size() <= 0) {
                    showContent(false);
                    return;
                }
                // Posting defers the load until the refresh callback has returned; passing false
                // skips both caches so the issues come from the API.
                taskRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        loadIssues(currentType, categoryCache.get(currentType).get(
                                        selectedCategoryIndex).getId(),
                                false // 强制刷新
                        );
                    }
                });
            }
        });
    }

    private void scheduleInitialLoad() {
        postInitialLoad();
    }

    private void postInitialLoad() {
        // The 10 ms delay lets the view setup in refreshData finish before categories start
        // loading.
        taskRunner.postDelayed(new Runnable() {
            @Override
            public void run() {
                int currentType = 1;

                loadCategories(currentType);
            }
        }, 10);
    }

    /**
     * Picks one source in order. A pending AppFlags.needRefresh forces the API and clears the
     * flag, so only one forced reload happens per raise. Otherwise a non-empty in-memory list is
     * used, then a disk entry keyed like "u_42_1_categoryList" is parsed into memory; with
     * neither, the API is called.
     */
    private void loadCategories(final int theCurrentResourceType) {
        /**
         * 决定要不要走网络加载
         */
        boolean useCached = true;
        if (AppFlags.needRefresh) {
            useCached = false;
            // useCached is false on this branch, so this assignment resets AppFlags.needRefresh to
            // false.
            AppFlags.needRefresh = useCached;
        } else if (categoryCache.size() > 0
                && categoryCache.get(theCurrentResourceType) != null
                && categoryCache.get(theCurrentResourceType).size() > 0) {
            useCached = true;
        } else {
            String cachekey = "{username}_{restype}_categoryList"
                    .replace("{username}", AppConfig2.getUserName() + "_" + AppConfig2.getUserId())
                    .replace("{restype}", "" + theCurrentResourceType);
            String json = CacheManager.get(getActivity()).getAsString(cachekey);

            if (!StringUtils.isEmpty(json)) {
                useCached = true;
                List<Category> list = (List<Category>) JsonUtils.fromJson(json,
                        new TypeToken<List<Category>>() {
                        }.getType());
                categoryCache.put(theCurrentResourceType, list);
            } else {
                useCached = false;
            }
        }

        if (useCached) {
            showCategories(theCurrentResourceType);
        } else { //网络加载。。。
            // Shows the loading frame and dialog while the request runs; showCategories later
            // hides them through the load it starts or the error view.
            showContent(true);
            // The request passes the method name, the resource type, the expected count for that
            // type from instance data as a string, and "0".
            addSubscription(ApiClient.getService().getCategoryList("Resource.categoryList",
                    theCurrentResourceType,
                    String.valueOf(getCategoryCount(theCurrentResourceType)),
                    "0")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BaseResponse<List<Category>>>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onCompleted() {
                        }

                        // On failure any older cached list for this type is still shown; the error
                        // view appears only if there is none.
                        @Override
                        public void onError(Throwable e) {
                            showCategories(theCurrentResourceType);
                        }

                        @Override
                        public void onNext(BaseResponse<List<Category>> response) {
                            handleCategories(response);
                        }

                        public void handleCategories(final BaseResponse<List<Category>> response) {
                            Logger.info("initTypeMagazine %s", JsonUtils.toJson(response));
                            // Only a non-empty result replaces the cache, so an empty reply leaves
                            // earlier data in place; showCategories is reached either way.
                            if (response != null && response.data != null
                                    && response.data.size() > 0) {
                                categoryCache.put(theCurrentResourceType, response.data);

                                final Context cacheContext = getActivity();
                                // The disk write runs on its own thread to keep JSON serialisation
                                // and file I/O off the main thread; the Context is captured first
                                // for use there.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String cachekey = "{username}_{restype}_categoryList"
                                                .replace("{username}", AppConfig2.getUserName() + "_" + AppConfig2.getUserId())
                                                .replace("{restype}", "" + theCurrentResourceType);
                                        // 缓存1天
                                        CacheManager.get(cacheContext).put(cachekey,
                                                JsonUtils.toJson(response.data), 1 * 60 * 60 * 24);
                                    }
                                }).start();
                            }
                            showCategories(theCurrentResourceType);
                        }
                    }));
        }
    }

    /**
     * 获取 报刊类型下的数量
     */
    private int getCategoryCount(final int theCurrentResourceType) {
        // Types 1, 2 and 3 map to the magazine, paper and book counts of the instance; any other
        // type, or missing instance data, gives 0.
        int meta = 0;
        if (this.instanceBean != null) {
            switch (theCurrentResourceType) {
                case 1:
                    meta = this.instanceBean.getMagazine();
                    break;
                case 2:
                    meta = this.instanceBean.getPaper();
                    break;
                case 3:
                    meta = this.instanceBean.getBook();
                    break;
                default:
                    break;
            }
        }
        return meta;
    }

    private void showCategories(final int theCurrentResourceType) {
        // No list for this type means neither cache nor network produced categories, so the error
        // view offers a retry that repeats loadCategories(1).
        if (categoryCache.get(theCurrentResourceType) == null) {
            showContent(false);
            showErrorView(true, "\u6ca1\u6709\u4efb\u4f55\u6570\u636e, \u70b9\u51fb\u5c4f\u5e55\u91cd\u8bd5\uff01",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadCategories(1);
                        }
                    }, 0);
        } else {
            //显示分类列表
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    categoryAdapter = new CategoryAdapter(getActivity(),
                            categoryCache.get(theCurrentResourceType), theCurrentResourceType);
                    mListView.setAdapter(categoryAdapter);
                }
            });

            //加载所选分类的期刊
            final int theSelectedCategoryIndex = selectedCategoryIndex;
            taskRunner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // useCached is true here, so a cached issue list is preferred over a new
                    // request.
                    loadIssues(
                            theCurrentResourceType,
                            categoryCache.get(theCurrentResourceType).get(
                                    theSelectedCategoryIndex).getId(), true);
                }
            }, 10);
        }
    }

    /**
     * 加载期刊内容
     */
    private void loadIssues(final int theCurrentResourceType,
                            @NonNull final String theCategoryId,
                            final boolean useCached) {
        // Every call shows the loading frame first, and each branch below ends in showIssues,
        // which hides it again.
        final String cachekey = "{username}_{restype}_{categoryid}_categoryIssueList"
                .replace("{username}", AppConfig2.getUserName() + "_" + AppConfig2.getUserId())
                .replace("{restype}", "" + theCurrentResourceType)
                .replace("{categoryid}", theCategoryId);
        showContent(true);
        /**
         * 优先显示内存中的缓存
         */
        if (useCached && issueCache.size() > 0
                && issueCache.get(cachekey) != null
                ) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showIssues(cachekey);
                }
            });
        } else {
            String json = CacheManager.get(getActivity()).getAsString(cachekey);

            // A disk hit is copied into the static memory map so the next visit to this category
            // skips the file read.
            if (useCached && !StringUtils.isEmpty(json)) {
                List<IssueInfo> list = (List<IssueInfo>) JsonUtils.fromJson(json,
                        new TypeToken<List<IssueInfo>>() {
                        }.getType());
                issueCache.put(cachekey, list);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showIssues(cachekey);
                    }
                });
            } else {
                // Without instance data there is no id to send, so whatever the memory cache
                // holds, or the error view, is shown instead.
                if (this.instanceBean == null) {
                    Logger.error("instanceInfo is null");
                    showIssues(cachekey);
                    return;
                }
                // Arguments are the method name, resource type and category id as strings, the
                // instance id, then two zeros.
                addSubscription(ApiClient.getService().getCategoryIssueList("Resource.categoryIssues",
                        theCurrentResourceType + "",
                        theCategoryId,
                        this.instanceBean.getId() + "",
                        0, 0
                ).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ApiSubscriber<BaseResponse<List<IssueInfo>>>() {
                            @Override
                            protected void onSuccess(BaseResponse<List<IssueInfo>> response) {
                                // As with categories, only a non-empty reply is cached, in memory
                                // and on disk for 86400 seconds (one day).
                                if (response != null && response.data != null
                                        && response.data.size() > 0) {
                                    issueCache.put(cachekey, response.data);

                                    final Context cacheContext = getActivity();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CacheManager.get(
                                                    cacheContext)
                                                    .put(cachekey,
                                                            JsonUtils.toJson(response.data),
                                                            86400
                                                    );
                                        }
                                    }).start();
                                }
                                showIssues(cachekey);
                            }

                            @Override
                            protected void onError(String message) {
                                // A failed request still calls showIssues, so older cached issues
                                // for this key stay visible when present.
                                Logger.info("getCategoryIssueList %s", message);
                                showIssues(cachekey);
                            }
                        }));
            }
        }
    }


    /**
     * Hides the loading state first, then either shows the cached list for the key or the error
     * view whose retry reloads the selected type-1 category with caches allowed.
     */
    private void showIssues(final String cachekey) {
        showContent(false);
        if (issueCache.get(cachekey) == null) {
            showErrorView(true, "\u6ca1\u6709\u4efb\u4f55\u6570\u636e, \u70b9\u51fb\u5c4f\u5e55\u91cd\u8bd5\uff01",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int currentType = 1;

                            List<Category> listCache = categoryCache.get(1);
                            loadIssues(currentType,
                                    listCache.get(
                                            selectedCategoryIndex).getId(),
                                    true);
                        }
                    }, 0);
        } else {
            // A new adapter is built on each call and the grid is returned to the top, so
            // switching categories never keeps the old scroll position.
            issueAdapter = new IssueAdapter(getActivity(), issueCache.get(cachekey));
            mRecyclerView.setAdapter(issueAdapter);
            mRecyclerView.scrollToPosition(0);//回到最顶部
        }
    }

    /**
     * true shows the loading frame and dialog and hides the refreshable content; false does the
     * reverse, clears any error view and stops a running pull-to-refresh spinner.
     */
    private void showContent(boolean netReq) {
        if (netReq) {
            mFrameLayoutContainer.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setVisibility(View.GONE);
            toggleLoading(true);
        } else {
            mFrameLayoutContainer.setVisibility(View.GONE);
            showErrorView(false, null, null, 0);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            toggleLoading(false);

            if (mSwipeRefreshLayout.isRefreshing()) {
                // Stopping the spinner is posted to the layout's queue so it runs after the
                // current refresh callback finishes.
                mSwipeRefreshLayout.post(new Runnable() {
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        }
    }

    /**
     * The dialog is created once and reused; it is shown only while the fragment is visible to the
     * user, and any other call dismisses it.
     */
    private void toggleLoading(boolean isShow) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(getActivity(),
                    LoadingDialog.LoadingStyle.CIRCLE);
            loadingDialog.setMessage(getString(R.string.loading));
        }
        if (isShow && isVisibleToUser) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    /**
     * Binds one row per category; the row whose viewType equals selectedCategoryIndex is
     * highlighted, and tapping a row makes its viewType the selected index.
     */
    private class CategoryAdapter extends SuperAdapter<Category> {
        private int resType = 1;

        CategoryAdapter(final Context context, final List<Category> data,
                        int resType) {
            super(context, data, R.layout.item_year);
            this.resType = resType;
        }

        @Override
        public void onBind(SuperViewHolder holder,
                        final int position, final int viewType,
                        final Category item) {
            if (selectedCategoryIndex == viewType) {
                highlightCategory(holder);
            } else {
                unhighlightCategory(holder);
            }
            holder.setText(R.id.item_year_context, item.getName());

            // The tap checks the row in the ListView and, 1 ms later, loads that category's issues
            // from the type-1 list with caches allowed, doing nothing if that list is empty.
            holder.setOnClickListener(R.id.item_year_container, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedCategoryIndex = viewType;
                    mListView.setItemChecked(
                            selectedCategoryIndex,
                            true); //列表项高亮显示
                    taskRunner.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            List<Category> listCache = categoryCache.get(1);
                            if (listCache.size() > 0) {
                                loadIssues(1, listCache.get(
                                        selectedCategoryIndex).getId(), true);
                            }
                        }
                    }, 1);
                    Logger.debug("mRecyclerView:" + viewType + "," + "mListViewCurrentPoint:" + selectedCategoryIndex);
                }
            });
        }
    }

    /**
     * Marks the selected row with a translucent background, the theme colour for text, and a
     * visible underline view.
     */
    private void highlightCategory(SuperViewHolder vh) {
        vh.setBackgroundColor(R.id.item_year_container, getResources()
                .getColor(R.color.translucent));
        vh.setTextColor(R.id.item_year_context, getResources()
                .getColor(R.color.theme_colorPrimary));
        vh.setVisibility(R.id.item_year_line, View.VISIBLE);
    }

    /**
     * Restores an unselected row to a white background and black text, and removes the underline
     * without leaving space for it.
     */
    private void unhighlightCategory(SuperViewHolder vh) {
        vh.setBackgroundColor(R.id.item_year_container, getResources()
                .getColor(R.color.white));
        vh.setTextColor(R.id.item_year_context, getResources()
                .getColor(R.color.black));
        vh.setVisibility(R.id.item_year_line, View.GONE);
    }

    /**
     * 期刊adapter
     */
    private class IssueAdapter extends SuperAdapter<IssueInfo> {
        /**
         * Binds each issue to a cover card sized from itemWidth and itemHeight, with its resource
         * name and issue name shown beneath.
         */
        IssueAdapter(final Context context, final List<IssueInfo> data) {
            super(context, data, R.layout.item_issue_bookan);
        }

        @Override
        public void onBind(SuperViewHolder holder, final int position, int viewType, final IssueInfo issue) {
            TextView contextTxt = (TextView) holder.findViewById(R.id.item_year_context);
            contextTxt.setText(issue.getResourceName());
            // Capping both text widths at the cover width keeps long names within their grid cell.
            contextTxt.setMaxWidth((int) itemWidth);
            TextView name = (TextView) holder.findViewById(R.id.item_year_issuename);
            name.setMaxWidth((int) itemWidth);
            holder.setVisibility(R.id.item_year_issuename, View.VISIBLE);
            name.setText(issue.getIssueName());

            int width = (int) itemWidth;
            int height = (int) itemHeight;
            ImageView img = (ImageView) holder.findViewById(R.id.item_year_cover);
            // New RelativeLayout params replace those from the layout file, fixing the cover at
            // the computed size before the image loads.
            RelativeLayout.LayoutParams imagelp = new RelativeLayout.LayoutParams(width, height);
            img.setLayoutParams(imagelp);
            String cover = UrlFactory.getPageUrl(issue);
            // The same placeholder drawable is shown while loading and on failure, so a broken URL
            // still leaves a sized cover.
            GlideUtils.with2(MagazineStoreFragment.this).load(cover).placeholderResource(R.drawable.temp).errorResource(R.drawable.temp).into(img);

            // Being offline stops any reader from opening. Otherwise the reader is chosen in
            // order: resource type 2 opens the paper reader, an HTML resource opens the EPUB
            // reader, landscape with landscape reading enabled opens the landscape magazine
            // reader, and anything else opens the portrait reader. Without read permission, only a
            // user id of 0 or less is sent to log in; other users reach the same reader choice.
            holder.setOnClickListener(R.id.item_issue_cardview, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!NetworkUtils.isConnected(getActivity())) {
                        ToastUtils.makeText(getActivity(), "\u8bf7\u6253\u5f00\u7f51\u7edc\uff01", Toast.LENGTH_SHORT).show();
                    } else if (AppConfig2.hasReadPermission(issue.getIssueId())) {
                        if (issue.getResourceType() == 2) {
                            openActivity(PaperReaderSimpleActivity.class, PaperReaderSimpleActivity.createBundle(issue));
                        } else if (UrlFactory.isHtmlResource(issue) && NetworkUtils.isConnected(getActivity())) {
                            openActivity(EpubReaderActivity.class, EpubReaderActivity.createBundle(issue));
                        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && AppConfig2.isLandscapeEnabled()) {
                            openActivity(MagazineReaderLandscapeActivity.class, MagazineReaderLandscapeActivity.createBundle(issue));
                        } else {
                            openActivity(MagazineReaderActivity.class, MagazineReaderActivity.createBundle(issue));
                        }
                    } else {
                        if (AppConfig2.getUserId() <= 0) {
                            AppContext.needLogin(getActivity(), "\u60a8\u8fd8\u672a\u767b\u5f55\uff0c\u65e0\u6cd5\u9605\u8bfb\uff01");
                        } else {
                            if (issue.getResourceType() == 2) {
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
