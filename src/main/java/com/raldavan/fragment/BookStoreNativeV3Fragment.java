/*
 * Shows a vertical list of categories for one library, where each row is a horizontal strip of
 * issue covers. The category list comes from the server for the library's type. If that call fails
 * on a cache-allowed load, the list falls back to the in-memory copy and then to the disk copy.
 * Each row's issues load lazily: the first five rows load when the list is built, and the rest
 * load as they scroll into view. Each row lookup tries a static memory map, then the disk cache,
 * then the network. Separately, for a user whose loginType is 1, the user's subscriptions are
 * fetched, stored and followed by a once-per-user recommendation dialog, whose confirm callback
 * submits the chosen items in bulk.
 */
package com.raldavan.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.com.teldadex.GlideUtils;
import cn.com.teldadex.R;

import com.dd.processbutton.iml.ActionProcessButton;
import com.google.gson.reflect.TypeToken;
import com.raldavan.activity.ActiveOrgToPersonV2Activity;
import com.raldavan.activity.AudioActivity;
import com.raldavan.activity.BookStoreMoreActivity;
import com.raldavan.activity.EpubReaderActivity;
import com.raldavan.activity.HomeActivity;
import com.raldavan.activity.MagazineReaderActivity;
import com.raldavan.activity.MagazineReaderLandscapeActivity;
import com.raldavan.activity.PaperReaderSimpleActivity;
import com.raldavan.activity.ResetOrgActivity;
import com.raldavan.activity.loginv2.LoginV2Activity;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.UrlFactory;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.BaseLazyFragment;
import com.raldavan.config.Constants;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.config.SubscriptionStore;
import com.raldavan.dialog.LoginDialog;
import com.raldavan.db.SubscribeStore;
import com.raldavan.image.ImageLoader;
import com.raldavan.manager.DialogManager;
import com.raldavan.model.BookStoreTileModel;
import com.raldavan.model.Category;
import com.raldavan.model.IssueInfo;
import com.raldavan.model.ResourceListModel;
import com.raldavan.model.instance.LibraryListModel;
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
import com.raldavan.utils.ThreadPool;
import com.raldavan.utils.ViewUtils;
import com.raldavan.utils.network.NetworkUtils;
import com.raldavan.widget.SubscribeDialogFragment;
import com.raldavan.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;
import com.badoo.mobile.util.WeakHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.EventBus;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The base class drives the order initArguments, then initData. As the dialog listener, this
 * fragment receives onSubscribe and onCloseRequested from the recommendation dialog shown in
 * showSubscribeDialog.
 */
public class BookStoreNativeV3Fragment extends BaseLazyFragment implements SubscribeDialogFragment.SubscribeListener {

    /**
     * After each load, showLoadError or a successful category load leaves one of this container
     * and the recycler view visible and the other gone.
     */
    @BindView(R.id.base_shelf_error_container)
    LinearLayout mErrorContainer;
    @BindView(R.id.base_shelf_takeview)
    RelativeLayout mErrorLayout;

    /**
     * The outer vertical list, with one row per BookStoreTileModel in tileModels.
     */
    @BindView(R.id.rv_bookstore_tile)
    RecyclerView mFatherRecyclerView;
    @BindView(R.id.bookstore_swiperefresh)
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Static, so it is shared by every instance in the process. It is set right after the
     * subscription fetch is issued, so later instances skip that fetch whatever its outcome.
     */
    public static boolean initialized;
    /**
     * Cover width in pixels, computed in computeItemSize. IssueAdapter also uses it to size the
     * badge images and to cap text width.
     */
    private float itemWidth;
    private float itemHeight;
    /**
     * Read from the arguments. refreshCurrentPage does nothing while it is null.
     */
    private LibraryListModel libraryModel;
    private BookStoreTileAdapter tileAdapter;
    /**
     * Key into categoryCache and part of every cache key. applyTypeAndLoad maps it from the
     * library type, and it starts at 1.
     */
    private int resType = 1;
    /**
     * The tile adapter is constructed over this same list, so buildTiles clearing and refilling it
     * changes the adapter's data directly and only a notify is needed afterwards.
     */
    private List<BookStoreTileModel> tileModels = new ArrayList<>();
    /**
     * First-level issue cache, keyed like the disk cache. Because it is static, it outlives the
     * fragment and is shared by every instance, and it is keyed per user, resType and category.
     */
    private static HashMap<String, List<IssueInfo>> issueListCache = new HashMap<>();
    /**
     * Set when a recommendation dialog is created. Cleared after a bulk subscribe response
     * arrives.
     */
    SubscribeDialogFragment subscribeDialog;
    private boolean resumed;
    ActionProcessButton subscribeButton;
    AlertDialog successDialog;
    /**
     * Posting message 2 here happens only in submitSubscriptions after a successful bulk
     * subscribe. It fires resetDataV2 on the IO scheduler and logs the result on the main thread;
     * a failure is ignored.
     */
    private WeakHandler messageHandler = new WeakHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    addSubscription(RetrofitManager.getService()
                            .resetDataV2("uc/resetUserInfo", AppConfig2.getUserToken(), "1")
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ApiSubscriber<Response<com.raldavan.model.Result>>() {
                                @Override
                                protected void onSuccess(Response<com.raldavan.model.Result> t) {
                                    if (t != null) {
                                        Logger.info("subscribe_" + t.toString());
                                    }
                                }

                                @Override
                                protected void onFailure(String e) {

                                }
                            }));
                    // Returning true marks the message as handled; any other what value returns
                    // false so it is not consumed.
                    return true;
                default:
                    return false;
            }
        }
    });

    /**
     * Last non-empty category list per resType. The error path of fetchCategories reads it before
     * trying the disk copy.
     */
    private SparseArray<List<Category>> categoryCache = new SparseArray<>();
    /**
     * Rebuilt from scratch on each userInfoList response, because it is cleared before the code is
     * checked.
     */
    private ArrayList<IssueInfo> subscribedIssues = new ArrayList<>();
    /**
     * Filled by a successful recommendation call. It keeps its old contents when a later call
     * fails, which lets the dialog be shown again from stale data.
     */
    private ArrayList<IssueInfo> recommendedIssues = new ArrayList<>();

    /**
     * Stores the model under the key that initArguments reads back.
     */
    public static BookStoreNativeV3Fragment newInstance(LibraryListModel model) {
        BookStoreNativeV3Fragment fragment = new BookStoreNativeV3Fragment();
        Bundle args = new Bundle();
        args.putParcelable("type_librarymodel", model);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initArguments() {
        libraryModel = getArguments().getParcelable("type_librarymodel");
        // Must run before any IssueAdapter binds, since covers and badges are sized from itemWidth
        // and itemHeight.
        computeItemSize();
    }

    private void computeItemSize() {
        // The integer resource is used as the number of covers across, and one space_16 gap is
        // reserved per cover.
        int screenWeightCount = getResources().getInteger(R.integer.main_fragment_type_weight);

        float space = getResources().getDimension(R.dimen.space_16);
        // For example, a width of 1080 px, a count of 3 and a space of 48 px give (1080 - 3 * 48)
        // / 3 = 312 px per cover.
        itemWidth = (AppContext.getScreenWidth(getActivity()) - screenWeightCount * space) / screenWeightCount;
        // A fixed 1.38 height-to-width ratio, so a 312 px cover is about 430.6 px tall.
        itemHeight = itemWidth * (1.38f);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store_native_v2_common;
    }

    @Override
    protected void initData() {
        // The two requests are independent: the page loads categories while loadUserIssues may
        // fetch subscriptions and recommendations in parallel.
        refreshCurrentPage();
        loadUserIssues();
    }

    @Override
    public void refreshCurrentPage() {
        // Rebuilds the adapter and listeners and restarts the load, so each call replaces the
        // previous adapter instance.
        if (libraryModel != null) {
            setupViews();
            applyTypeAndLoad();
        }
    }

    protected void setupViews() {
        // The spinner cycles through these four colors.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_colorPrimary, R.color.material_red_500, R.color.mg_bg_green, R.color.material_indigo_blue);
        mFatherRecyclerView.setHasFixedSize(true);
        tileAdapter = new BookStoreTileAdapter(getActivity());
        mFatherRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mFatherRecyclerView.setAdapter(tileAdapter);
        // Pull-to-refresh uses hasCache false. A failure then shows the error view instead of
        // cached categories, and buildTiles(false) sends every preloaded row straight to the
        // network.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetworkUtils.isConnected(getActivity())) {
                    ToastUtils.makeText(getActivity(), getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    showRefreshing(false);
                } else {
                    fetchCategories(false);
                }
            }
        });

        // Handles two jobs on each scroll-state change: throttling image loading and lazily
        // requesting issues for rows that are now visible.
        mFatherRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Logger.debug("newState=" + newState);
                // Image requests pause while the list is dragged or settling and resume once it is
                // idle, so only covers of rows where scrolling stopped are fetched.
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState
                        || RecyclerView.SCROLL_STATE_SETTLING == newState) {
                    GlideUtils.with2(BookStoreNativeV3Fragment.this).pauseRequests();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideUtils.with2(BookStoreNativeV3Fragment.this).resumeRequests();
                }

                // Both calls return -1 when no row is visible. The loop condition stops on -1, so
                // an empty list requests nothing.
                int firstVisiblePos = (((LinearLayoutManager) mFatherRecyclerView.getLayoutManager())
                        .findFirstVisibleItemPosition());
                int lastVisiblePos = (((LinearLayoutManager) mFatherRecyclerView.getLayoutManager())
                        .findLastVisibleItemPosition());
                for (int i = firstVisiblePos; i <= lastVisiblePos && -1 != i; i++) {
                    // A row counts as unloaded while its list is null or empty, because an empty
                    // network response is never stored.
                    List<IssueInfo> infos = tileModels.get(i).getIssueInfoList();
                    if (infos == null || infos.size() == 0) {
                        // Uses hasCache true, so these rows check the memory map and the disk copy
                        // before going to the network.
                        loadTileIssues(i, true);
                    }
                }

            }
        });
        // The listener detaches itself on the first global layout pass, so its body runs at most
        // once.
        mSwipeRefreshLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mSwipeRefreshLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Library types 1, 2 and 3 keep the same number, and type 6 becomes resType 5. Any other type
     * leaves resType unchanged, which is 1 on a fresh instance. For example, a library of type 6
     * stores and reads its categories and caches under resType 5.
     */
    private void applyTypeAndLoad() {
        switch (libraryModel.getType()) {
            case 1:
                resType = 1;
                break;
            case 2:
                resType = 2;
                break;
            case 3:
                resType = 3;
                break;
            case 6:
                resType = 5;
                break;
        }
        // The initial load and reload both allow cache fallback.
        fetchCategories(true);
    }

    /**
     * Replaces all rows with one empty tile per cached category, then starts loading issues for
     * the first rows.
     */
    private void buildTiles(boolean hasCache) {
        // The categoryCache entry for resType must exist here; each caller puts it just before
        // calling this.
        List<Category> categoryList = categoryCache.get(resType);
        tileModels.clear();
        for (Category category : categoryList) {
            BookStoreTileModel model = new BookStoreTileModel();
            model.setCatalog(category);
            tileModels.add(model);
        }

        // Notify first so the rows exist and show their loading indicator before any
        // notifyItemChanged from loadTileIssues.
        if (tileAdapter != null) tileAdapter.notifyDataSetChanged();
        // Caps preloading at positions 0 through 4. Seven categories give loopCount 4 and five
        // rows; three give 2 and rows 0 to 2. Zero categories give -1, so nothing is requested.
        int loopCount = tileModels.size() <= 4 ? tileModels.size() - 1 : 4;
        for (int i = 0; i <= loopCount; i++) {
            loadTileIssues(i, hasCache);
        }
    }

    /**
     * Fills one row's issue list. With hasCache true it tries the static map, then the disk cache,
     * then the network; with false it goes straight to the network.
     */
    private void loadTileIssues(final int position, boolean hasCache) {
        if (tileAdapter != null && tileAdapter.getData() != null) {
            // Reads through the adapter's data, which is tileModels itself, so position must be a
            // valid index into that list.
            final BookStoreTileModel model = (BookStoreTileModel) tileAdapter.getData().get(position);
            final Category category = model.getCatalog();
            // For example, user name u, user id 7, resType 1 and category 12 produce the key
            // u_7_1_12_categoryIssueList. The same format is rebuilt in the adapter's onBind.
            final String key = "{username}_{restype}_{categoryid}_categoryIssueList".replace("{username}", AppConfig2.getUserName() + "_" + AppConfig2.getUserId()).replace("{restype}", resType + "").replace("{categoryid}", category.getId());
            // Level one: the static map, which is shared across fragment instances.
            if (hasCache && issueListCache.size() > 0 && issueListCache.get(key) != null) {
                model.setIssueInfoList(issueListCache.get(key));
                tileAdapter.notifyItemChanged(position);
            } else {
                // Level two: the disk cache. A hit is parsed once and promoted into the static map
                // so the next lookup stops at level one.
                String json = CacheManager.getInstance(getActivity()).get(key);
                if (hasCache && StringUtils.hasText(json)) {
                    issueListCache.put(key, (List<IssueInfo>) JsonUtils.fromJson(json, new TypeToken<List<IssueInfo>>() {
                    }.getType()));
                    model.setIssueInfoList(issueListCache.get(key));
                    tileAdapter.notifyItemChanged(position);
                } else {
                    // Level three: the server. The trailing 1 and 0 are passed through unchanged.
                    addSubscription(RetrofitManager.getService()
                            .getCategoryIssueListV2("resource/categoryIssues", libraryModel.getType(), category.getId(), String.valueOf(AppConfig2.getInstanceId()), 1, 0)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ApiSubscriber<Response<List<IssueInfo>>>() {
                                @Override
                                protected void onSuccess(final Response<List<IssueInfo>> t) {
                                    // A null or empty result stores nothing, so the row keeps its
                                    // loading indicator and can be requested again on a later
                                    // scroll.
                                    if (t != null && t.data != null && t.data.size() > 0) {
                                        issueListCache.put(key, t.data);
                                        model.setIssueInfoList(issueListCache.get(key));
                                        tileAdapter.notifyItemChanged(position);
                                        // The context is captured on the main thread and handed to
                                        // a background thread, which writes the list as JSON with
                                        // 86400 as the third argument.
                                        final Context cacheContext = getActivity();
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                CacheManager.getInstance(cacheContext).put(key, JsonUtils.toJson(t.data), 86400);
                                            }
                                        }).start();
                                    }
                                }

                                @Override
                                protected void onFailure(String e) {
                                    // On failure the row stays in its loading state.
                                    Logger.error("getCategoryIssueList %s", e);
                                }
                            }));
                }
            }
        }
    }

    /**
     * Fetches categories for the current library. hasCache decides whether an error may fall back
     * to the memory and disk copies instead of showing the error view.
     */
    private void fetchCategories(final boolean hasCache) {
        // The spinner only appears when the fragment is visible; see showRefreshing.
        showRefreshing(true);
        addSubscription(RetrofitManager.getService()
                .getCategoryListV2("resource/categoryList", AppConfig2.getInstanceId() + "", libraryModel.getType(), String.valueOf(libraryModel.getId()), "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<List<Category>>>() {
                    @Override
                    public void onNext(Response<List<Category>> t) {
                        handleCategories(t);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    // With hasCache true, an error tries categoryCache first, then the disk copy
                    // that handleCategories wrote. The first non-empty list is shown and the
                    // method returns early.
                    @Override
                    public void onError(Throwable e) {
                        if (hasCache) {
                            // In-memory list from an earlier success in this instance.
                            if (categoryCache.size() > 0 && categoryCache.get(resType) != null && categoryCache.get(resType).size() > 0) {
                                mFatherRecyclerView.setVisibility(View.VISIBLE);
                                mErrorContainer.setVisibility(View.GONE);
                                showRefreshing(false);
                                buildTiles(hasCache);
                                return;
                            } else {
                                // Uses the same key format that handleCategories writes, for
                                // example u_7_1_categoryList.
                                final String key = "{username}_{restype}_categoryList".replace("{username}", AppConfig2.getUserName() + "_" + AppConfig2.getUserId()).replace("{restype}", resType + "");
                                final String json = CacheManager.getInstance(getActivity()).get(key);
                                if (StringUtils.hasText(json)) {
                                    List<Category> cList = (List<Category>) JsonUtils.fromJson(json, new TypeToken<List<Category>>() {
                                    }.getType());
                                    if (cList != null && cList.size() > 0) {
                                        categoryCache.put(resType, cList);
                                        mFatherRecyclerView.setVisibility(View.VISIBLE);
                                        mErrorContainer.setVisibility(View.GONE);
                                        showRefreshing(false);
                                        buildTiles(hasCache);
                                        return;
                                    }
                                }
                            }
                        }
                        // Reached when hasCache is false or both fallbacks are empty.
                        showLoadError();
                        showRefreshing(false);
                    }

                    // Success path: the non-empty list is cached in memory, written to disk on a
                    // new thread and shown, and the tiles are then built with the caller's
                    // hasCache flag.
                    public void handleCategories(final Response<List<Category>> t) {
                        Logger.error("initTypeMagazine %s", JsonUtils.toJson(t));
                        // An empty or null list is treated like a failure and shows the error
                        // view.
                        if (t != null && t.data != null && t.data.size() > 0) {
                            categoryCache.put(resType, t.data);
                            final Context cacheContext = getActivity();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The key is built inside the thread, so it uses the value
                                    // resType has when the thread runs.
                                    final String key = "{username}_{restype}_categoryList".replace("{username}", AppConfig2.getUserName() + "_" + AppConfig2.getUserId()).replace("{restype}", resType + "");
                                    CacheManager.getInstance(cacheContext).put(key, JsonUtils.toJson(t.data), 86400);
                                }
                            }).start();
                            mFatherRecyclerView.setVisibility(View.VISIBLE);
                            mErrorContainer.setVisibility(View.GONE);
                            showRefreshing(false);
                            buildTiles(hasCache);
                        } else {
                            showRefreshing(false);
                            showLoadError();
                        }
                    }
                }));
    }

    /**
     * Hides the list and shows the error layout. Its retry click refetches with hasCache false, so
     * a retry never shows cached data.
     */
    private void showLoadError() {
        mFatherRecyclerView.setVisibility(View.GONE);
        mErrorContainer.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.VISIBLE);
        showErrorView(true, getString(R.string.load_data_fail_msg), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchCategories(false);
            }
        }, 0);
    }

    /**
     * Runs its request only while initialized is false and loginType is 1. On code 0 it replaces
     * the stored subscriptions and then moves on to recommendations.
     */
    private void loadUserIssues() {
        if (!initialized && AppConfig2.loginType == 1)
            addSubscription(RetrofitManager.getService()
                    .getPersonDataV2("uc/userInfoList",
                            AppConfig2.getUserToken(),
                            "1,2,3,4,5",
                            1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriber<Response<ResourceListModel>>() {
                        @Override
                        protected void onSuccess(Response<ResourceListModel> t) {
                            // Cleared before the code is checked, so a code 2 response also leaves
                            // the list empty.
                            subscribedIssues.clear();
                            // Code 2 switches loginType to 2, shows a toast and opens the login
                            // screen; recommendations are skipped.
                            if (t.code == 2) {
                                showRefreshing(false);
                                AppConfig2.loginType = 2;
                                ToastUtils.makeText(getActivity().getApplication(), "登入过期，请重新登入", Toast.LENGTH_SHORT).show();
                                openActivity(LoginV2Activity.class);
                            } else if (t.code == 0) {
                                List<IssueInfo> magazines = t.data.getMagazines();
                                List<IssueInfo> papers = t.data.getPapers();
                                List<IssueInfo> books = t.data.getBooks();
                                List<IssueInfo> articles = t.data.getArticles();
                                List<IssueInfo> audios = t.data.getAudioresourceids();
                                if (articles != null) {
                                    subscribedIssues.addAll(articles);
                                }
                                if (books != null) {
                                    subscribedIssues.addAll(books);
                                }
                                if (papers != null) {
                                    subscribedIssues.addAll(papers);
                                }
                                if (magazines != null) {
                                    subscribedIssues.addAll(magazines);
                                }
                                if (audios != null) {
                                    subscribedIssues.addAll(audios);
                                }
                                // The global id map is cleared before the merged list is saved
                                // item by item through SubscriptionStore.
                                AppConfig2.subscribeIdMap.clear();
                                for (IssueInfo info : subscribedIssues) {
                                    SubscriptionStore.save(info);
                                }
                                // Rebinding lets each cover's button read its state from
                                // SubscriptionStore.isSubscribed again.
                                refreshAdapter();
                                // Recommendations follow only code 0 or a failed call; any other
                                // code ends here.
                                loadRecommendations();
                            }
                        }

                        @Override
                        protected void onFailure(String e) {
                            loadRecommendations();
                        }
                    }));
        // Set right after the request is issued, not when it completes, so a failed fetch is not
        // retried by later instances.
        if (AppConfig2.loginType == 1) initialized = true;
    }

    /**
     * Runs only if the per-user preference is still false and getSubscribeFlag returns 0. The
     * preference key comes from SUBSCRIBE_KEY_TEMPLATE with {useid} replaced by the user id.
     */
    private void loadRecommendations() {
        boolean shown = PrefsUtils.getBoolean(Constants.SUBSCRIBE_KEY_TEMPLATE.replace("{useid}", "" + AppConfig2.getUserId()), false);
        if (!shown && AppConfig2.getSubscribeFlag() == 0) {

            addSubscription(RetrofitManager.getService()
                    .getSubscribeRecommend("org/subscribeRecommend", AppConfig2.getInstanceId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriber<Response<List<IssueInfo>>>() {
                        @Override
                        protected void onSuccess(com.raldavan.model.instance.Response<List<IssueInfo>> t) {
                            // Both outcomes lead to the dialog. When the call is not successful,
                            // recommendedIssues keeps whatever it held before, and the dialog is
                            // only shown if that list is not empty.
                            if (!t.isSuccess()) {
                                if (recommendedIssues.size() > 0) showSubscribeDialog();
                            } else {
                                recommendedIssues.clear();
                                // On success the list is fully replaced by the server's data
                                // before the dialog is built.
                                recommendedIssues.addAll(t.data);
                                showSubscribeDialog();
                            }
                        }

                        @Override
                        protected void onFailure(String e) {
                            if (recommendedIssues.size() > 0) showSubscribeDialog();
                        }
                    }));
        }
    }

    /**
     * An empty list sets the per-user preference without showing anything, so loadRecommendations
     * will not ask again. A non-empty list builds the dialog, but it is shown, and the preference
     * set, only while resumed. When paused, the preference stays false and a later call can retry.
     */
    private void showSubscribeDialog() {
        String recommendKey = Constants.SUBSCRIBE_KEY_TEMPLATE.replace("{useid}", "" + AppConfig2.getUserId());
        if (recommendedIssues.size() <= 0) {
            PrefsUtils.putBoolean(recommendKey, true);
        } else {
            subscribeDialog = SubscribeDialogFragment.newInstance(recommendedIssues, "");
            // Not cancelable, so the dialog closes only through onSubscribe or onCloseRequested.
            subscribeDialog.setCancelable(false);
            if (resumed) {
                PrefsUtils.putBoolean(recommendKey, true);
                subscribeDialog.show(getChildFragmentManager(), "subscribefragment");
            }
        }
    }

    /**
     * Collects the recommended items whose isChecked value is 0 into the global pending list and
     * writes that list to preferences as JSON on a pool thread. It then branches on loginType.
     */
    @Override
    public void onSubscribe(String actionType) {
        AppConfig2.pendingSubscribeList.clear();
        for (IssueInfo info : recommendedIssues) {
            if (info.getIsChecked() == 0) {
                AppConfig2.pendingSubscribeList.add(info);
            }
        }
        ThreadPool.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                PrefsUtils.putString("subscribe_issues", JsonUtils.toJson(AppConfig2.pendingSubscribeList));
            }
        });
        // loginType 2 shows the login dialog and closes the recommendation dialog without
        // submitting. loginType 1 submits. Any other value does nothing further.
        if (AppConfig2.loginType == 2) {
            LoginDialog mLoginDialog = new LoginDialog(getActivity());
            mLoginDialog.setMessage(getString(R.string.no_login_subscription));
            DialogManager.getInstance().show(mLoginDialog);
            if (subscribeDialog != null)
                subscribeDialog.dismiss();
            subscribeButton = null;
            return;
        } else if (AppConfig2.loginType == 1) {
            submitSubscriptions(true, actionType);
        }
    }

    /**
     * Saves each pending item through SubscriptionStore, calls SyncParams.init and reads the five
     * id strings from its static fields for the request. The isChecked parameter is not read.
     */
    private void submitSubscriptions(boolean isChecked, final String actionType) {
        for (IssueInfo info : AppConfig2.pendingSubscribeList) {
            SubscriptionStore.save(info);
        }
        SyncParams.init();
        String issueIds = SyncParams.magazineIds;
        String paperIds = SyncParams.paperIds;
        String bookIds = SyncParams.bookIds;
        String articleIds = SyncParams.articleIds;
        String audioIds = SyncParams.audioIds;
        // A comma-joined id list used only for the analytics calls in the callbacks.
        final String resourceIds = joinResourceIds(AppConfig2.pendingSubscribeList);
        addSubscription(RetrofitManager.getService()
                .addPersonDataV2("uc/infoAdd", AppConfig2.getUserToken(), 1, issueIds, paperIds, bookIds, articleIds, audioIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<com.raldavan.model.Result>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The spinner starts when the request is subscribed and stops in both
                        // outcome callbacks.
                        showRefreshing(true);
                    }

                    @Override
                    protected void onSuccess(Response<com.raldavan.model.Result> t) {
                        showRefreshing(false);
                        // The recommendation dialog closes whatever the code is.
                        if (subscribeDialog != null) subscribeDialog.dismiss();
                        subscribeDialog = null;
                        // A non-zero code undoes the id map for every pending item. The key is the
                        // resourceId for resourceType 5 and the issueId otherwise. A toast is
                        // shown and a result of 0 is tracked.
                        if (t.code != 0) {
                            for (IssueInfo info : AppConfig2.pendingSubscribeList) {
                                if (AppConfig2.subscribeIdMap.indexOfKey(info.getResourceType() == 5 ? StringUtils.toKey(info.getResourceId()) : StringUtils.toKey(info.getIssueId())) >= 0) {
                                    AppConfig2.subscribeIdMap.remove(info.getResourceType() == 5 ? StringUtils.toKey(info.getResourceId()) : StringUtils.toKey(info.getIssueId()));
                                }
                            }
                            Toast.makeText(getActivity().getApplicationContext(), "一键订阅失败", Toast.LENGTH_SHORT).show();
                            EventTracker.trackSubscribeResult(resourceIds, 0);
                        } else {
                            // Code 0 deletes and re-saves each pending item in the user store.
                            for (IssueInfo info : AppConfig2.pendingSubscribeList) {
                                SubscribeStore.getInstance().deleteUser(info);
                                SubscribeStore.getInstance().saveUser(JsonUtils.toJson(info), info);
                            }
                            Navigator.showSubscribeSuccess(getActivity(), AppConfig2.pendingSubscribeList.size());
                            EventTracker.trackSubscribeResult(resourceIds, 1);
                            //订阅刷新书架事件
                            refreshAdapter();
                            // The success dialog is created once and reused. Both of its buttons
                            // null the field, so the next success builds a new one.
                            if (successDialog == null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                View view = View.inflate(getActivity(), R.layout.dialog_no_login_has_closeimg, null);
                                TextView tv_title = (TextView) view.findViewById(R.id.tv_dialog_title);
                                Button btn_confirm = (Button) view.findViewById(R.id.btn_dialog_confirm);
                                tv_title.setText("恭喜您！");
                                ((TextView) view.findViewById(R.id.tv_dialog_content)).setText("您一键订阅成功！");
                                try {
                                    // Rounds the confirm button to a 23 dp radius; any exception
                                    // keeps the layout's own background.
                                    ViewUtils.setRadius(btn_confirm, DensityUtils.dpToPx(getActivity(), 23));
                                } catch (Exception e) {
                                }
                                view.findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Posts RefreshEvent and switches the host pager to page
                                        // 0. The cast requires the host activity to be a
                                        // HomeActivity.
                                        EventBus.getDefault().post(new RefreshEvent());
                                        ((HomeActivity) getActivity()).mViewPager.setCurrentItem(0);
                                        successDialog.dismiss();
                                        successDialog = null;
                                    }
                                });
                                view.findViewById(R.id.iv_dialog_close).setOnClickListener(new View.OnClickListener() {
                                    //关闭监听
                                    @Override
                                    public void onClick(View v) {
                                        // The close icon only posts RefreshEvent and dismisses,
                                        // without changing the pager page.
                                        EventBus.getDefault().post(new RefreshEvent());
                                        successDialog.dismiss();
                                        successDialog = null;
                                    }
                                });

                                builder.setView(view);
                                builder.setCancelable(true);
                                successDialog = builder.create();
                                // A ColorDrawable of 0 is fully transparent, so only the inflated
                                // layout's own background shows.
                                successDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                                if (!successDialog.isShowing()) {
                                    successDialog.show();
                                }
                            } else {
                                if (!successDialog.isShowing()) {
                                    successDialog.show();
                                }
                            }

                            // Queues message 2 on messageHandler, which sends resetDataV2.
                            messageHandler.sendEmptyMessage(2);
                        }
                    }

                    @Override
                    protected void onFailure(String e) {
                        // Same id-map undo as the non-zero-code branch, then a toast, the spinner
                        // stopped and a result of 0 tracked.
                        for (IssueInfo info : AppConfig2.pendingSubscribeList) {
                            if (AppConfig2.subscribeIdMap.indexOfKey(info.getResourceType() == 5 ? StringUtils.toKey(info.getResourceId()) : StringUtils.toKey(info.getIssueId())) >= 0) {
                                AppConfig2.subscribeIdMap.remove(info.getResourceType() == 5 ? StringUtils.toKey(info.getResourceId()) : StringUtils.toKey(info.getIssueId()));
                            }
                        }
                        Toast.makeText(getActivity().getApplication(), "一键订阅失败", Toast.LENGTH_SHORT).show();
                        showRefreshing(false);
                        EventTracker.trackSubscribeResult(resourceIds, 0);
                    }
                }));
    }

    /**
     * Concatenates one id per issue, each followed by a comma: resourceId for type 5 and issueId
     * otherwise. For example, issues a1 (type 1) and r9 (type 5) give "a1,r9,". A null or empty
     * list gives "".
     */
    private String joinResourceIds(List<IssueInfo> issues) {
        String result = "";
        if (issues != null && issues.size() > 0) {
            for (IssueInfo info : issues) {
                result += (info.getResourceType() == 5 ? info.getResourceId() : info.getIssueId()) + ",";
            }
            return result;
        }
        return result;
    }

    /**
     * Called when the dialog asks to close: it is dismissed and nothing is submitted.
     */
    @Override
    public void onCloseRequested() {
        if (subscribeDialog != null)
            subscribeDialog.dismiss();
        subscribeButton = null;
    }

    /**
     * Adapter for the outer vertical list. Each bind creates a new IssueAdapter for the row's
     * horizontal strip.
     */
    private class BookStoreTileAdapter extends SuperAdapter<BookStoreTileModel> {

        /**
         * Overwritten on every bind, so it holds the key of the most recently bound row.
         * restoreScroll and saveScroll read it.
         */
        private String cacheKey;
        private int scrollX;
        private int scrollOffset = 0;
        boolean scrollRestored;
        private BookStoreTileModel unusedModel;
        private int unusedIndex;

        public BookStoreTileAdapter(Context context) {
            // Backed by the fragment's tileModels list, not a copy.
            super(context, tileModels, R.layout.item_bookstore_father);
        }

        @Override
        public void onBind(SuperViewHolder helper, final int position, int viewType, final BookStoreTileModel item) {
            final Category category = item.getCatalog();
            List<IssueInfo> issueInfoList = item.getIssueInfoList();
            // Same key format as loadTileIssues, for example u_7_1_12_categoryIssueList.
            cacheKey = "{username}_{restype}_{categoryid}_categoryIssueList".replace("{username}", AppConfig2.getUserName() + "_" + AppConfig2.getUserId()).replace("{restype}", resType + "").replace("{categoryid}", category.getId());

            ((TextView) helper.findViewById(R.id.tv_bookstore_tail_title)).setText(category.getName());
            // The More link opens BookStoreMoreActivity with the library and category and records
            // the click.
            helper.setOnClickListener(R.id.tv_bookstore_tail_more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), BookStoreMoreActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("librarymodel_more", libraryModel);
                    bundle.putParcelable("category_more", category);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // The last argument is 1 when resType is 5 and 0 otherwise.
                    EventTracker.trackCategoryMore(
                            EventTracker.getLibraryTag(libraryModel),
                            libraryModel.getId(),
                            category.getId(),
                            category.getName(),
                            resType,
                            (resType == 5) ? 1 : 0
                    );
                }
            });
            RecyclerView itemIssuesRecView = (RecyclerView) helper.findViewById(R.id.rv_bookstore_tail_content);
            AVLoadingIndicatorView loadingView = (AVLoadingIndicatorView) helper.findViewById(R.id.avi);
            // A non-empty list replaces the loading indicator with a new horizontal IssueAdapter.
            // A null or empty list shows the indicator and hides the strip.
            if (issueInfoList != null && issueInfoList.size() != 0) {
                loadingView.hide();
                loadingView.setVisibility(View.GONE);
                itemIssuesRecView.setVisibility(View.VISIBLE);
                IssueAdapter issueAdapter = new IssueAdapter(getActivity(), issueInfoList, category);
                itemIssuesRecView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                itemIssuesRecView.setAdapter(issueAdapter);
            } else {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.show();
                itemIssuesRecView.setVisibility(View.GONE);
            }
        }

        /**
         * Looks up the saved horizontal offset and flag for cacheKey, defaulting to 0 and false.
         * It scrolls only when the flag is true.
         */
        public void restoreScroll(RecyclerView view) {
            int scrollX = scrollXCache.get(cacheKey) == null ? 0 : scrollXCache.get(cacheKey);
            boolean scrollRestored = scrollRestoredCache.get(cacheKey) == null ? false : scrollRestoredCache.get(cacheKey);
            if (scrollRestored) view.scrollBy(scrollX, 0);
        }

        /**
         * Moves scrollX into scrollOffset and stores it and scrollRestored under cacheKey, then
         * resets the instance fields to 0 and false.
         */
        public void saveScroll() {
            scrollOffset = scrollX;
            Logger.info("Detached HORIZONTAL_VIEW_X: " + scrollOffset);
            Logger.info("detailJson save: " + cacheKey);
            scrollX = 0;
            scrollRestoredCache.put(cacheKey, scrollRestored);
            scrollRestored = false;
            scrollXCache.put(cacheKey, scrollOffset);
            scrollOffset = 0;
        }

    }

    /**
     * Per-row offsets and flags keyed by the same string as cacheKey.
     */
    private HashMap<String, Integer> scrollXCache = new HashMap();
    private HashMap<String, Boolean> scrollRestoredCache = new HashMap();

    /**
     * Binds one cover in a row's horizontal strip, including its badges, its subscribe button and
     * the click that opens a reader.
     */
    private class IssueAdapter extends SuperAdapter<IssueInfo> {

        private Category category;

        public IssueAdapter(Context context, List<IssueInfo> datas, Category category) {
            super(context, datas, R.layout.item_issue_bookan_store_v3);
            this.category = category;
        }

        @Override
        public void onBind(final SuperViewHolder helper, int position, int viewType, final IssueInfo item) {
            TextView issueNameView = (TextView) helper.findViewById(R.id.item_year_context);
            issueNameView.setText(item.getResourceName());
            // Caps both text lines at the cover width so they wrap under the cover.
            issueNameView.setMaxWidth((int) itemWidth);
            TextView issueEditionView = (TextView) helper.findViewById(R.id.item_year_issuename);
            issueEditionView.setMaxWidth((int) itemWidth);

            final TextView subscribeView = (TextView) helper.findViewById(R.id.item_subscribe);
            // The subscribed flag is recomputed from SubscriptionStore on every bind, overriding
            // whatever value the item arrived with.
            if (SubscriptionStore.isSubscribed(item)) {
                item.setIsSubscribe(1);
            } else {
                item.setIsSubscribe(0);
            }
            if (item.getIsSubscribe() == 0) {
                subscribeView.setText("+ " + getString(R.string.collect));
                // Color.parseColor throws IllegalArgumentException on a malformed theme color; the
                // catch leaves the view's default styling.
                try {
                    subscribeView.setTextColor(Color.parseColor(AppConfig2.getThemeColor()));
                    subscribeView.setBackground(ViewUtils.createBackground(Color.parseColor(AppConfig2.getThemeColor()), 2, DensityUtils.dpToPx(getContext(), 5)));
                } catch (Exception e) {
                }
            } else {
                subscribeView.setText(getString(R.string.collected));
                try {
                    subscribeView.setTextColor(getResources().getColor(R.color.white));
                    // The subscribed branch passes 0 as the second argument to createBackground,
                    // while the unsubscribed branch passes 2.
                    subscribeView.setBackground(ViewUtils.createBackground(
                                    Color.parseColor(AppConfig2.getThemeColor()),
                                    0,
                                    DensityUtils.dpToPx(getContext(), 5)
                            )
                    );
                } catch (Exception e) {
                }
            }
            ItemUtils.prepare(item);
            ImageView tag_issue_new = (ImageView) helper.findViewById(R.id.iv_bookan_newtag);
            ImageView tag_issue_selledwell = (ImageView) helper.findViewById(R.id.iv_bookan_sellwell);
            ImageView tag_issue_tts = (ImageView) helper.findViewById(R.id.iv_bookan_tts);
            ImageView tag_issue_publishing = (ImageView) helper.findViewById(R.id.iv_bookan_publishing);
            //若isNew=1则显示new
            if (item.getIsNew() == 1) {
                tag_issue_new.setVisibility(View.VISIBLE);
            } else {
                tag_issue_new.setVisibility(View.GONE);
            }
            //如果tag包含3 显示即将发行 并且不显示new icon
            if (!TextUtils.isEmpty(item.getTag())) {
                // A tag string of "1,3" splits into ["1","3"]. Because it contains "3", the
                // publishing badge is shown and the new badge is hidden even when isNew is 1.
                String[] tags = item.getTag().split(",");
                List<String> list = Arrays.asList(tags);
                if (list.contains("3")) {
                    tag_issue_publishing.setVisibility(View.VISIBLE);
                    tag_issue_new.setVisibility(View.GONE);
                } else {
                    if (item.getIsNew() == 1) {
                        tag_issue_publishing.setVisibility(View.GONE);
                        tag_issue_new.setVisibility(View.VISIBLE);
                    } else {
                        tag_issue_publishing.setVisibility(View.GONE);
                        tag_issue_new.setVisibility(View.GONE);
                    }
                }
            } else {
                // With no tag, the new badge keeps the visibility set from isNew above.
                tag_issue_publishing.setVisibility(View.GONE);
            }
            //若resourceType=5 显示tts图标
            if (item.getResourceType() == 5) {
                tag_issue_tts.setVisibility(View.VISIBLE);
            } else {
                tag_issue_tts.setVisibility(View.GONE);
            }
            //若isSellWell=1 显示畅销图标
            if (item.getIsSellWell() == 1) {
                tag_issue_selledwell.setVisibility(View.VISIBLE);
            } else {
                tag_issue_selledwell.setVisibility(View.GONE);
            }

            // Three badges use half the cover width and the TTS badge uses a quarter. A 312 px
            // cover gives 156 px and 78 px badges, pinned to their corners.
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
            params2.gravity = Gravity.LEFT | Gravity.TOP;
            tag_issue_new.setLayoutParams(params2);

            FrameLayout.LayoutParams params5 = new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
            params5.gravity = Gravity.LEFT | Gravity.TOP;
            params5.topMargin = 0;
            tag_issue_publishing.setLayoutParams(params5);

            FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
            params3.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            tag_issue_selledwell.setLayoutParams(params3);

            FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams((int) itemWidth / 4, (int) itemWidth / 4);
            params4.gravity = Gravity.LEFT | Gravity.BOTTOM;
            tag_issue_tts.setLayoutParams(params4);

            // The edition line appears only for resType 1, 2 and 5, and even then it is hidden for
            // items with resourceType 5.
            if (resType == 1 ||
                    resType == 2 ||
                    resType == 5) {
                helper.setVisibility(R.id.item_year_issuename, View.VISIBLE);
                if (item.getResourceType() == 5) {
                    helper.setVisibility(R.id.item_year_issuename, View.GONE);
                } else {
                    issueEditionView.setText(item.getIssueName());
                }
            } else {
                helper.setVisibility(R.id.item_year_issuename, View.GONE);
            }
            ImageView issueCoverView = (ImageView) helper.findViewById(R.id.item_year_cover);
            // Every cover gets the size from computeItemSize.
            issueCoverView.setLayoutParams(new FrameLayout.LayoutParams((int) itemWidth, (int) itemHeight));

            String coverUrl = UrlFactory.getPageUrl(item);
            // Items with resourceType 5 fall back to an audio cover drawable; the others use the
            // temp drawable.
            if (item.getResourceType() == 5) {
                ImageLoader.getInstance().display(getActivity(), issueCoverView, coverUrl, R.drawable.temp, R.drawable.audio_cover, 0);
            } else {
                ImageLoader.getInstance().display(getActivity(), issueCoverView, coverUrl, R.drawable.temp, R.drawable.temp, 0);
            }

            // Adds the item: loginType 2 prompts for login; loginType 0 with org state 1 opens
            // ActiveOrgToPersonV2Activity. An already-subscribed item is only tracked. Otherwise
            // loginType 0 stores the item locally, and other types update the user store and then
            // call the server.
            helper.setOnClickListener(R.id.item_subscribe, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppConfig2.loginType == 2) {
                        LoginDialog mLoginDialog = new LoginDialog(getActivity());
                        mLoginDialog.setMessage(getString(R.string.no_login_subscription));
                        DialogManager.getInstance().show(mLoginDialog);
                        EventTracker.trackSubscribeAction(false, item, 20006);
                    } else if (AppConfig2.loginType == 0 && AppConfig2.getOrgState() == 1) {
                        openActivity(ActiveOrgToPersonV2Activity.class);
                    } else {
                        // There is no removal path here: a subscribed item's click only records a
                        // tracking event.
                        if (item.getIsSubscribe() == 1) {
                            EventTracker.trackSubscribeAction(false, item, 20006);
                        } else {
                            EventTracker.trackSubscribeAction(true, item, 20006);
                            // loginType 0 saves the item to the local store only, with no network
                            // call.
                            if (AppConfig2.loginType == 0) {
                                subscribeView.setText(getString(R.string.collected));
                                try {
                                    subscribeView.setTextColor(getResources().getColor(R.color.white));
                                    subscribeView.setBackground(ViewUtils.createBackground(
                                                    Color.parseColor(AppConfig2.getThemeColor()),
                                                    0,
                                                    DensityUtils.dpToPx(getContext(), 5)
                                            )
                                    );
                                } catch (Exception e) {
                                }
                                item.setIsSubscribe(1);
                                SubscribeStore.getInstance().deleteLocal(item);
                                SubscribeStore.getInstance().saveLocal(JsonUtils.toJson(item), item);
                                AppConfig2.setLocalCollected(item, true);
                                if (tileAdapter != null) tileAdapter.notifyDataSetChanged();
                            } else {
                                subscribeView.setText(getString(R.string.collected));
                                try {
                                    subscribeView.setTextColor(getResources().getColor(R.color.white));
                                    subscribeView.setBackground(ViewUtils.createBackground(
                                                    Color.parseColor(AppConfig2.getThemeColor()),
                                                    0,
                                                    DensityUtils.dpToPx(getContext(), 5)
                                            )
                                    );
                                } catch (Exception e) {
                                }
                                item.setIsSubscribe(1);
                                SubscribeStore.getInstance().deleteUser(item);
                                SubscribeStore.getInstance().saveUser(JsonUtils.toJson(item), item);
                                AppConfig2.setUserCollected(item, true);
                                if (tileAdapter != null) tileAdapter.notifyDataSetChanged();
                                // Fills SyncParams' static id fields from this single item before
                                // they are read for the request.
                                SyncParams.fill(item);
                                addSubscription(RetrofitManager.getService()
                                        .addPersonDataV2(
                                                "uc/infoAdd",
                                                AppConfig2.getUserToken(),
                                                1,
                                                SyncParams.magazineIds, SyncParams.paperIds, SyncParams.bookIds, SyncParams.articleIds, SyncParams.audioIds)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new ApiSubscriber<Response<com.raldavan.model.Result>>() {
                                            @Override
                                            protected void onSuccess(Response<com.raldavan.model.Result> t) {
                                                // Code 2 switches loginType to 2 and opens the login
                                                // screen. Another non-zero code shows the server
                                                // message. Code 0 calls notifyCollected. None of
                                                // these undo the local change.
                                                if (t.code == 2) {
                                                    AppConfig2.loginType = 2;
                                                    ToastUtils.makeText(getActivity().getApplication(), "登入过期，请重新登入", Toast.LENGTH_SHORT).show();
                                                    openActivity(LoginV2Activity.class);
                                                } else if (t.code != 0) {
                                                    ToastUtils.makeText(getActivity().getApplication(), t.msg, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Navigator.notifyCollected(getActivity());
                                                }
                                            }

                                            @Override
                                            protected void onFailure(String e) {
                                                // Undoes the update made before the request: flag
                                                // back to 0, removed from the user store, collected
                                                // state cleared and rows rebound.
                                                item.setIsSubscribe(0);
                                                SubscribeStore.getInstance().deleteUser(item);
                                                AppConfig2.setUserCollected(item, false);
                                                if (tileAdapter != null) tileAdapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            protected void onError(String e) {
                                                // Routes errors into the same rollback as failures.
                                                onFailure(e);
                                            }
                                        }));
                            }
                        }
                    }
                }
            });
            // Checks in order: network, org state, login state, read permission, then validity
            // time. The first match decides what opens.
            helper.setOnClickListener(R.id.item_issue_cardview, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventTracker.trackIssueClick(item, category.getId());
                    if (!NetworkUtils.isConnected(getActivity())) {
                        ToastUtils.makeText(getActivity(), "请打开网络！", Toast.LENGTH_SHORT).show();
                    } else if (AppConfig2.loginType == 0 && AppConfig2.getOrgState() == 1) {
                        openActivity(ActiveOrgToPersonV2Activity.class);
                    } else if (AppConfig2.loginType == 2) {
                        LoginDialog mLoginDialog = new LoginDialog(getActivity());
                        DialogManager.getInstance().show(mLoginDialog);
                    } else if (AppConfig2.hasReadPermission(item.getIssueId())) {
                        if (item.getResourceType() == 5) {
                            openActivity(AudioActivity.class, AudioActivity.createArguments(item));
                        } else if (item.getResourceType() == 2) {
                            openActivity(PaperReaderSimpleActivity.class, PaperReaderSimpleActivity.createBundle(item));
                        } else if (UrlFactory.isHtmlResource(item) && NetworkUtils.isConnected(getActivity())) {
                            openActivity(EpubReaderActivity.class, EpubReaderActivity.createBundle(item));
                        } else if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && AppConfig2.isLandscapeEnabled())) {
                            openActivity(MagazineReaderLandscapeActivity.class, MagazineReaderLandscapeActivity.createBundle(item));
                        } else {
                            openActivity(MagazineReaderActivity.class, MagazineReaderActivity.createBundle(item));
                        }
                    } else if (AppConfig2.getValidTime() <= 0) {
                        AppConfig2.showExpiredDialog(getActivity());
                    } else {
                        // Without read permission but with remaining validity time, items open
                        // with the same reader choice as the permitted branch.
                        if (item.getResourceType() == 2) {
                            openActivity(PaperReaderSimpleActivity.class, PaperReaderSimpleActivity.createBundle(item));
                        } else if (item.getResourceType() == 5) {
                            openActivity(AudioActivity.class, AudioActivity.createArguments(item));
                        } else if (UrlFactory.isHtmlResource(item) && NetworkUtils.isConnected(getActivity())) {
                            openActivity(EpubReaderActivity.class, EpubReaderActivity.createBundle(item));
                        } else if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && AppConfig2.isLandscapeEnabled())) {
                            openActivity(MagazineReaderLandscapeActivity.class, MagazineReaderLandscapeActivity.createBundle(item));
                        } else {
                            openActivity(MagazineReaderActivity.class, MagazineReaderActivity.createBundle(item));
                        }
                    }
                }
            });

        }

    }

    /**
     * Rebinding every row refreshes each cover's subscribe button from SubscriptionStore.
     */
    private void refreshAdapter() {
        if (tileAdapter != null) tileAdapter.notifyDataSetChanged();
    }

    private void showRefreshing(final boolean refreshing) {
        // The spinner turns on only while the fragment is visible to the user; any other call
        // turns it off.
        if (refreshing && isVisibleToUser) {
            mSwipeRefreshLayout.setRefreshing(true);
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // showSubscribeDialog checks this flag, so a recommendation dialog is shown only while
        // resumed.
        resumed = true;
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        MobclickAgent.onPageEnd(pageName);
    }

    public void onRetry() {
        reload();
    }

    /**
     * Rebinds the current rows, then remaps resType and refetches categories with cache fallback
     * allowed.
     */
    public void reload() {
        if (tileAdapter != null) tileAdapter.notifyDataSetChanged();
        applyTypeAndLoad();
    }

    @Override
    protected void setupListeners() {

    }

    @Override
    protected View getCustomView() {
        // Hands the error layout to the base class as its custom view.
        return mErrorLayout;
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onResetOrgEvent(ResetOrgActivity.ResetOrgEvent event) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so the subscription lasts for the
        // fragment's whole lifetime, not just its view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Empty marker event posted by both buttons of the bulk-subscribe success dialog.
     */
    public static class RefreshEvent {

    }
}
