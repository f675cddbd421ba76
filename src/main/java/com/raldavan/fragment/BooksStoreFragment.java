/*
 * Shows a two-pane store screen for resource type 3: a ListView of categories and a RecyclerView
 * grid of issue covers for the selected category. Each resume or lazy load runs initContent, which
 * sizes the cells, builds the grid and refresh listeners, and after 10 ms calls loadCategories(3).
 * Categories come from the SparseArray in memory, then the CacheManager disk cache, then the API.
 * showCategoryList then schedules loadIssues, which checks the static issue map, the disk cache
 * and the API in the same order, and ends in showIssueList. AppFlags.needRefresh forces the
 * network path for categories and is cleared there, and selectedCategoryIndex is shared by both
 * adapters and the refresh and retry handlers.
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

import com.badoo.mobile.util.WeakHandler;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

public class BooksStoreFragment extends BaseLazyFragment {
    @BindView(R.id.bookstore_fragment_content_container)
    LinearLayout mContentContainer;
    @BindView(R.id.bookstore_fragment_content)
    FrameLayout mFrameLayoutContainer;
    @BindView(R.id.bookstore_listview)
    ListView mListView;

    @BindView(R.id.bookstore_swiperefresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.bookstore_recycleview)
    RecyclerView mRecyclerView;

    /**
     * 分类列表
     */
    private CategoryAdapter categoryAdapter;
    /**
     * Replaced by a new adapter on every successful showIssueList, so it always wraps the list
     * currently in issueCache for the shown key.
     */
    private IssueAdapter issueAdapter;
    /**
     * Rebuilt on each setupRecyclerView call: 3 columns in portrait, 4 in landscape.
     */
    private GridLayoutManager gridLayoutManager;
    /**
     * 选中的分类
     */
    private int selectedCategoryIndex = 0;

    /**
     * 配置信息
     */
    private InstanceInfo.InstanceInfoBean.BaseBean baseInfo = null;
    /**
     * 期刊Item的宽度
     */
    private float itemWidth;
    /**
     * 期刊Item的高度
     */
    private float itemHeight;
    /**
     * Posts the delayed category and issue loads, so they run after the current call returns
     * rather than inside it.
     */
    private WeakHandler worker = new WeakHandler();
    /**
     * Created lazily by the first toggleLoadingDialog call and reused afterwards.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * 分类列表缓存数据<reType,List>
     */
    private SparseArray<List<Category>> categoryCache = new SparseArray<>(3);

    public BooksStoreFragment() {
    }

    public static BooksStoreFragment newInstance() {
        BooksStoreFragment fragment = new BooksStoreFragment();
        return fragment;
    }

    /**
     * Stores morePosition in the arguments under the key "more_position"; newInstance sets no
     * arguments.
     */
    public static BooksStoreFragment newInstanceAt(int morePosition) {
        BooksStoreFragment fragment = new BooksStoreFragment();
        Bundle args = new Bundle();
        args.putInt("more_position", morePosition);
        fragment.setArguments(args);
        return fragment;
    }

    protected void onFirstInvisible() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store_common;
    }

    /**
     * Every resume reruns the whole initContent, so the layout manager and listeners are rebuilt
     * and the category load is rescheduled; without needRefresh that load is normally served from
     * memory.
     */
    @Override
    public void onResume() {
        super.onResume();
        initContent();
    }

    /**
     * The lazy first load goes through the same initContent path as a resume.
     */
    @Override
    public void onLazyLoad() {
        initContent();
    }

    /**
     * baseInfo is read first because getTypeCount and loadIssues read it. The grid is set up
     * before loading so the adapter set later already has a layout manager.
     */
    public void initContent() {
        baseInfo = AppConfig2.getInstanceBase();
        initItemSize();
        setupRecyclerView();
        setupSwipeRefresh();
        setupRefreshListener();
        loadInitialData();
    }

    @Override
    public void onVisible() {
        refreshContent();
    }

    /**
     * Rebuilds only when AppFlags.needRefresh is set; loadCategories clears the flag once it takes
     * the network path.
     */
    public void refreshContent() {
        baseInfo = AppConfig2.getInstanceBase();
        if (AppFlags.needRefresh) {
            initContent();
        }
    }

    @Override
    public void onInvisible() {

    }

    @Override
    protected View getCustomView() {
        // Returns the frame that setContentVisible(true) shows while loading.
        return mFrameLayoutContainer;
    }

    @Override
    protected void setupViews() {
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    protected void initData() {
    }


    /**
     * 初始化期刊列表Item的尺寸
     */
    private void initItemSize() {
        // Example with assumed values: screen 1080 px, space_4 = 8 px, typeCount 3. Then emptyWid
        // = 16, 1080*3/4 = 810, 810-16-12 = 782, itemWidth = 782/3 ≈ 260.7 and itemHeight ≈
        // 260.7*1.38 ≈ 359.7.
        int typeCount = getResources().getInteger(R.integer.main_fragment_type_weight);
        final float emptyWid = getResources().getDimension(R.dimen.space_4) * 2;
        final int itemDes = 12; //最小间距
        itemWidth = (AppContext.getScreenWidth(getActivity()) * 3 / 4 - emptyWid - itemDes) / typeCount;
        // Cover height is fixed at 1.38 times the width, so every cover keeps the same aspect
        // ratio.
        itemHeight = itemWidth * 1.38f;
    }

    private void setupRecyclerView() {
        // Any orientation other than portrait or landscape leaves gridLayoutManager at whatever it
        // held before.
        if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT){
            gridLayoutManager=new GridLayoutManager(getActivity(),3);
        }else if (getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
            gridLayoutManager=new GridLayoutManager(getActivity(),4);
        }
        // 1 is the vertical orientation constant, so rows stack and scroll vertically.
        gridLayoutManager.setOrientation(1);

        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Glide requests are paused while the list is dragged or settling and resumed at idle, so
        // covers load only after scrolling stops.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Logger.v("newState=" + newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Glide.with(BooksStoreFragment.this).pauseRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Glide.with(BooksStoreFragment.this).resumeRequests();
                }
            }
        });
    }

    /**
     * 设置 刷新控件
     */
    private void setupSwipeRefresh() {
        mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_colorPrimary, R.color.theme_colorPrimary,
                R.color.theme_colorPrimary, R.color.theme_colorPrimary);
        mRecyclerView.setHasFixedSize(true);
    }

    /**
     * 刷新期刊列表
     */
    private void setupRefreshListener() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline: a toast is shown, and setContentVisible(false) hides the loader and
                // stops the spinner without reloading.
                if (!NetworkUtils.isConnected(getActivity())) {//无网络
                    ToastUtils.makeText(getActivity(), getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    setContentVisible(false);
                }else{
                    // Online but with no cached type-3 categories, the spinner is only stopped;
                    // nothing is requested.
                    if(categoryCache.get(3) == null || categoryCache.get(3).size()<=0){//有网络 且 无缓存数据
                        setContentVisible(false);
                    }else{//有网络 且 存在缓存
                        worker.post(new Runnable() {
                            @Override
                            public void run() {
                                // useCache is false, so both caches are skipped and the selected
                                // category's issues are fetched again. categoryCache is read when
                                // the runnable runs, not when it is posted.
                                loadIssues(3, categoryCache.get(3).get(selectedCategoryIndex).getId(), false);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 第一次加载
     */
    private void loadInitialData() {
        scheduleTypeLoad();
    }

    /**
     * 延迟加载书籍分类
     */
    private void scheduleTypeLoad() {
        // The 10 ms delay defers the category load until after initContent has returned.
        worker.postDelayed(new Runnable() {
            @Override
            public void run() {
               loadCategories(3);
            }
        }, 10);
    }

    /**
     * 初始化书架类型
     *
     * @param resType
     */
    private void loadCategories(final int resType) {
        // Without needRefresh the memory cache is tried, then the disk cache, and only then the
        // network. With needRefresh both caches are skipped.
        if (!AppFlags.needRefresh) {
            if (categoryCache.size()>0 && categoryCache.get(resType) != null && categoryCache.get(resType).size() > 0) {//如果已缓存, 则读取缓存
                showCategoryList(resType);
                return;
            } else {//1.  从缓存读取分类列表
                // Example key for user "u", id "7", type 3: "u_7_3_categoryList". The network
                // path saves under the same key.
                String cacheKey = "{username}_{restype}_categoryList".replace("{username}", AppConfig2.getUserName() + "_" + AppConfig2.getUserId()).replace("{restype}", resType + "");
                // A missing or empty disk entry falls through to the network request.
                String json = CacheManager.from(getActivity()).read(cacheKey);
                if (!StringUtils.isEmpty(json)) {
                    List<Category> categories = JsonUtils.fromJson(json, new TypeToken<List<Category>>() {
                    }.getType());
                    // A parsed disk list fills the memory cache, so the next call takes the first
                    // branch.
                    categoryCache.put(resType, categories);
                    showCategoryList(resType);
                    return;
                }
            }
        } else {
            // The flag is cleared before the request is made, so a failed request does not force
            // the network again on the next call.
            AppFlags.needRefresh = false;
        }
        // true shows the loading frame and dialog; showCategoryList or showIssueList later hides
        // them.
        setContentVisible(true);
        // Count is 0 when baseInfo is null or resType is not 1, 2 or 3.
        int count = getTypeCount(resType);
        // Results are delivered on the main thread, so the callbacks below touch views directly.
        addSubscription(ApiClient.getService().getCategoryList("Resource.categoryList", resType, String.valueOf(count), "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<List<Category>>>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On failure, whatever the memory cache already holds is shown; if it
                        // holds nothing, the error view appears.
                        showCategoryList(resType);
                    }

                    @Override
                    public void onNext(final BaseResponse<List<Category>> response) {
                        Logger.i("initTypeMagazine %s", JsonUtils.toJson(response));
                        // Only a non-empty response replaces the memory entry and rewrites disk;
                        // an empty one keeps the previous data.
                        if (response != null && response.data != null && response.data.size() > 0) {
                            categoryCache.put(resType, response.data);
                            // The context is captured on the main thread before the background
                            // save starts. The key is built the same way as in the read path.
                            final Context cacheContext = getActivity();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String cacheKey = "{username}_{restype}_categoryList".replace("{username}", AppConfig2.getUserName() + "_" + AppConfig2.getUserId()).replace("{restype}", resType + "");
                                    CacheManager.from(cacheContext).save(cacheKey, JsonUtils.toJson(response.data), 86400);
                                }
                            }).start();
                        }
                        // Runs for empty responses too, so an earlier memory entry is still shown,
                        // or the error view if there is none.
                        showCategoryList(resType);
                    }
                }));
    }

    /**
     * 返回要显示的期刊分类的资源数
     *
     * @param resType
     * @return
     */
    private int getTypeCount(int resType) {
        // Maps resType 1, 2 and 3 to the magazine, paper and book counts from baseInfo; any other
        // value yields 0.
        int count = 0;
        if (baseInfo != null) {
            switch (resType) {
                case 1:
                    count = baseInfo.getMagazine();
                    break;
                case 2:
                    count = baseInfo.getPaper();
                    break;
                case 3:
                    count = baseInfo.getBook();
                    break;
            }
        }
        return count;
    }

    /**
     * 展示最新的分类列表
     *
     * @param resType 资源类型
     */
    private void showCategoryList(final int resType) {
        // With no list for this type, the error view's retry always calls loadCategories(3),
        // whatever resType was passed.
        if (categoryCache.get(resType) == null) {
            setContentVisible(false);
            showErrorView(true, "没有任何数据, 点击屏幕重试！", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   loadCategories(3);
                }
            }, 0);
        } else {
            // Keeps the index in range when the list shrinks: a saved index of 5 with a 3-item
            // list becomes 0.
            if (selectedCategoryIndex >= categoryCache.get(resType).size()) {
                selectedCategoryIndex = 0;
            }
            // The adapter is rebuilt on the UI thread each time, so selection styling is redrawn
            // from selectedCategoryIndex.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    categoryAdapter = new CategoryAdapter(getActivity(), categoryCache.get(resType), resType);
                    mListView.setAdapter(categoryAdapter);
                }
            });
            // The index is copied now, so the delayed load uses the category selected at
            // scheduling time even if a tap changes the field before it runs.
            final int categoryIndex = selectedCategoryIndex;
            worker.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadIssues(resType, categoryCache.get(resType).get(categoryIndex).getId(), true);
                }
            }, 10);
        }
    }

    /**
     * 期刊列表缓存数据<key,List>
     */
    private static HashMap<String, List<IssueInfo>> issueCache = new HashMap<>();

    /**
     * 根据"{username}_{restype}_{categoryid}_categoryIssueList"加载期刊列表
     *
     * @param resType
     */
    private void loadIssues(final int resType, @NonNull final String categoryId, boolean useCache) {
        // Shows the loader first; every path below ends in showIssueList, which hides it again.
        setContentVisible(true);
        // Example key: "u_7_3_12_categoryIssueList" for category id "12".
        final String key = "{username}_{restype}_{categoryid}_categoryIssueList"
                .replace("{username}", AppConfig2.getUserName() + "_" + AppConfig2.getUserId())
                .replace("{restype}", resType + "")
                .replace("{categoryid}", categoryId);
        // The static map outlives this fragment, so another instance for the same user and
        // category can hit it.
        if (useCache && issueCache.size()>0 && issueCache.get(key) != null) {//从内存中读取
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showIssueList(key);//  直接加载
                }
            });
        } else {
            // The disk entry is read even when useCache is false, but it is only used when
            // useCache is true.
            String json = CacheManager.from(getActivity()).read(key);//  从缓存中读取
            if (useCache && !StringUtils.isEmpty(json)) {
                List<IssueInfo> cacheList = JsonUtils.fromJson(json, new TypeToken<List<IssueInfo>>() {
                }.getType());
                issueCache.put(key, cacheList);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showIssueList(key);//  显示从缓存中读取的期刊列表
                    }
                });
            } else {//  从服务端加载
                // With no baseInfo there is no instance id, so no request is made and only an
                // existing memory entry or the error view is shown.
                final InstanceInfo.InstanceInfoBean.BaseBean instanceInfo = baseInfo;
                if (null == instanceInfo) {
                    Logger.e("instanceInfo is null");
                    showIssueList(key);//显示空列表
                    return;
                }
                // The request sends the type as a string, the category id, the instance id, and
                // two zero arguments; results arrive on the main thread.
                addSubscription(ApiClient.getService().getCategoryIssueList("Resource.categoryIssues",
                        String.valueOf(resType), categoryId, String.valueOf(instanceInfo.getId()), 0, 0)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ApiSubscriber<BaseResponse<List<IssueInfo>>>() {
                            @Override
                            protected void onSuccess(final BaseResponse<List<IssueInfo>> response) {
                                // Same rule as for categories: only a non-empty list updates
                                // memory and disk.
                                if (response != null && response.data != null && response.data.size() > 0) {
                                    issueCache.put(key, response.data);//保存到内存
                                    //保存到缓存
                                    final Context cacheContext = getActivity();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CacheManager.from(cacheContext).save(key, JsonUtils.toJson(response.data), 86400);
                                        }
                                    }).start();
                                }
                                // After an empty response with no earlier entry for this key,
                                // issueCache has nothing and the error view is shown.
                                showIssueList(key);
                            }

                            @Override
                            protected void onError(String msg) {
                                Logger.i("getCategoryIssueList %s", msg);
                                // A failed request falls back to whatever is already cached in
                                // memory for this key.
                                showIssueList(key);
                            }
                        }));
            }
        }
    }

    private void showIssueList(final String key) {
        // Hides the loader and any old error view first, so the error view set below is the one
        // left showing.
        setContentVisible(false);
        if (issueCache.get(key) == null) {
            showErrorView(true, "没有任何数据, 点击屏幕重试！", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry always reloads type 3 for the current selectedCategoryIndex, with
                    // cache allowed.
                    loadIssues(3, categoryCache.get(3).get(selectedCategoryIndex).getId(), true);
                }
            }, 0);
        } else {

            issueAdapter = new IssueAdapter(getActivity(), issueCache.get(key));
            mRecyclerView.setAdapter(issueAdapter);
            // A new list always starts at the top, whatever the previous scroll position was.
            mRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * 设置期刊列表内容 显示/隐藏
     *
     * @param gone
     */
    private void setContentVisible(boolean gone) {
        // true shows the loading frame and dialog and hides the list; false hides the frame and
        // error view, shows the list, and stops any running refresh spinner.
        if (gone) {
            mFrameLayoutContainer.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setVisibility(View.GONE);
            toggleLoadingDialog(true);
        } else {
            mFrameLayoutContainer.setVisibility(View.GONE);
            showErrorView(false, null, null, 0);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            toggleLoadingDialog(false);
            if (mSwipeRefreshLayout.isRefreshing()) {
                // The spinner is stopped in a runnable posted to the layout rather than
                // immediately.
                mSwipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        }
    }

    /**
     * 显示或隐藏 LoadingDialog
     *
     * @param visible
     */
    private void toggleLoadingDialog(boolean visible) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(getActivity(), LoadingDialog.LoadingStyle.CIRCLE);
            loadingDialog.setMessage(getString(R.string.loading));
        }
        // The dialog opens only while the fragment is visible to the user; every other call
        // dismisses it.
        if (visible && isVisibleToUser) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }


    /**
     * Binds each category name into an item_year row and starts an issue load when a row is
     * tapped.
     */
    private class CategoryAdapter extends SuperAdapter<Category> {
        private int resType = 1;

        CategoryAdapter(Context c, List<Category> categories, int resType) {
            super(c, categories, R.layout.item_year);
            this.resType = resType;
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, final int position, Category category) {
            //获取当前已选中项
            if (selectedCategoryIndex == position) {
                // Rows are recycled, so each bind applies either the selected or the normal style,
                // never leaving an old one in place.
                applySelectedStyle(holder);
            } else {
                applyNormalStyle(holder);
            }
            holder.setText(R.id.item_year_context, category.getName());
            holder.setOnClickListener(R.id.item_year_container, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The shared index is updated before the delayed load, so the load and any
                    // later retry or refresh use the tapped category.
                    selectedCategoryIndex = position;
                    mListView.setItemChecked(selectedCategoryIndex,true);
                    worker.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Always loads type 3 from categoryCache; the size check only guards
                            // against an empty list.
                            if (categoryCache.get(3).size() > 0) {
                                loadIssues(3, categoryCache.get(3).get(selectedCategoryIndex).getId(), true);
                            }
                        }

                    }, 1);
                    Logger.v("mRecyclerView:" + position+",mListViewCurrentPoint:"+selectedCategoryIndex);
                }
            });
        }
    }


    /**
     * Binds each issue's name and cover into a grid cell sized from itemWidth and itemHeight.
     */
    private class IssueAdapter extends SuperAdapter<IssueInfo> {
        IssueAdapter(Context context, List<IssueInfo> datas) {
            super(context, datas, R.layout.item_issue_bookan);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, int position, final IssueInfo issue) {
            final TextView issueName = (TextView) holder.findViewById(R.id.item_year_context);
            issueName.setText(issue.getResourceName());
            // The name is capped at the cover width so long titles do not widen the cell.
            issueName.setMaxWidth((int) itemWidth);
            final TextView issueDate = (TextView) holder.findViewById(R.id.item_year_issuename);
            issueDate.setMaxWidth((int) itemWidth);
            // The second text line is always hidden in this grid.
            holder.setVisibility(R.id.item_year_issuename, View.GONE);
            final ImageView issueCover = (ImageView) holder.findViewById(R.id.item_year_cover);
            // Fresh LayoutParams replace any RelativeLayout rules the item layout declared for the
            // cover.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) itemWidth, (int) itemHeight);
            issueCover.setLayoutParams(layoutParams);
            String url = UrlFactory.getPageUrl(issue);


            // The same drawable serves as placeholder while loading and as the image on load
            // failure.
            GlideUtils.with2(BooksStoreFragment.this).load(url).placeholderResource(R.drawable.temp)
                    .errorResource(R.drawable.temp).into(issueCover);
            // Without network, shows a toast and opens nothing. Available issues open directly;
            // others open only while the organisation's valid time is above 0.
            holder.setOnClickListener(R.id.item_issue_cardview, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!NetworkUtils.isConnected(getActivity())) {
                        ToastUtils.makeText(getActivity(), "请打开网络！", Toast.LENGTH_SHORT).show();
                    } else {
                        // Routing: type 2 opens the paper reader; HTML resources open the EPUB
                        // reader; all others open the magazine reader, or its landscape variant
                        // when the screen is landscape and landscape is enabled.
                        if (AppConfig2.hasReadPermission(issue.getIssueId())) {
                            if (issue.getResourceType() == 2) {
                                openActivity(PaperReaderSimpleActivity.class, PaperReaderSimpleActivity.createBundle(issue));
                            } else if (UrlFactory.isHtmlResource(issue) && NetworkUtils.isConnected(getActivity())) {
                                openActivity(EpubReaderActivity.class, EpubReaderActivity.createBundle(issue));
                            } else {
                                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && AppConfig2.isLandscapeEnabled())
                                    openActivity(MagazineReaderLandscapeActivity.class, MagazineReaderLandscapeActivity.createBundle(issue));
                                else
                                    openActivity(MagazineReaderActivity.class, MagazineReaderActivity.createBundle(issue));
                            }
                        } else {
                            // With no valid time left, only the expiry dialog is shown.
                            if (AppConfig2.getValidTime() <= 0) {
                                AppConfig2.showExpiredDialog(getActivity());
                            } else {
                                // Same routing as the permitted branch above.
                                if (issue.getResourceType() == 2) {
                                    openActivity(PaperReaderSimpleActivity.class, PaperReaderSimpleActivity.createBundle(issue));
                                } else if (UrlFactory.isHtmlResource(issue) && NetworkUtils.isConnected(getActivity())) {
                                    openActivity(EpubReaderActivity.class, EpubReaderActivity.createBundle(issue));
                                } else {
                                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && AppConfig2.isLandscapeEnabled())
                                        openActivity(MagazineReaderLandscapeActivity.class, MagazineReaderLandscapeActivity.createBundle(issue));
                                    else
                                        openActivity(MagazineReaderActivity.class, MagazineReaderActivity.createBundle(issue));
                                }
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * 应用被选中的样式
     *
     * @param holder
     */
    private void applySelectedStyle(SuperViewHolder holder) {
        // Marks the selected category with a translucent background, theme-colored text and a
        // visible underline.
        holder.setBackgroundColor(R.id.item_year_container, getResources().getColor(R.color.translucent));
        holder.setTextColor(R.id.item_year_context, getResources().getColor(R.color.theme_colorPrimary));
        holder.setVisibility(R.id.item_year_line, View.VISIBLE);
    }

    /**
     * 应用正常的样式
     *
     * @param holder
     */
    private void applyNormalStyle(SuperViewHolder holder) {
        // Restores the white background, black text and hidden underline for unselected rows.
        holder.setBackgroundColor(R.id.item_year_container, getResources().getColor(R.color.white));
        holder.setTextColor(R.id.item_year_context, getResources().getColor(R.color.black));
        holder.setVisibility(R.id.item_year_line, View.GONE);
    }
}
