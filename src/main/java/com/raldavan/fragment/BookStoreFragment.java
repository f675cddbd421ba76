/*
 * Runs the book-store tab: a row of resource-type tabs (magazine, paper, book, listener book), a
 * category list for the chosen type, and a grid of issue cards for the chosen category. A tab tap
 * sets currentType and the per-type category index, then the chain loadCategoryList or
 * loadListenerCategories → showCategoryList or showListenerCategories → loadCategoryIssues →
 * showIssueList → loadUserSubscriptions → bindIssueList runs. Each stage tries an in-memory cache,
 * then CacheManager, then the network. Subscription state is read from
 * AppConfig.subscribedIssueMap and copied onto each IssueInfo's isSubscribe flag before cards are
 * bound. Logged-in users may also get a one-time recommendation dialog whose confirm starts a bulk
 * subscribe.
 */
package com.raldavan.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.x;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.au;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.teldadex.R;

import com.bumptech.glide.l;
import com.dd.processbutton.iml.ActionProcessButton;
import com.google.gson.reflect.TypeToken;
import com.raldavan.activity.AboutActivity;
import com.raldavan.activity.ActiveOrgToPersonV2Activity;
import com.raldavan.activity.EpubReaderActivity;
import com.raldavan.activity.HomeActivity;
import com.raldavan.activity.MagazineReaderActivity;
import com.raldavan.activity.MagazineReaderLandscapeActivity;
import com.raldavan.activity.PaperReaderSimpleActivity;
import com.raldavan.activity.ResetOrgActivity;
import com.raldavan.activity.SearchV2Activity;
import com.raldavan.activity.loginv2.LoginV2Activity;
import com.raldavan.api.ApiClient;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.IssueHelper;
import com.raldavan.base.BaseLazyFragment;
import com.raldavan.base.BaseWebActivity;
import com.raldavan.config.AppConfig;
import com.raldavan.config.Constants;
import com.raldavan.config.ScreenUtils;
import com.raldavan.config.TtsSupport;
import com.raldavan.model.BaseResponse;
import com.raldavan.model.Category;
import com.raldavan.model.InstanceInfo;
import com.raldavan.model.IssueInfo;
import com.raldavan.model.ResourceListModel;
import com.raldavan.model.Result;
import com.raldavan.store.SubscribeStore;
import com.raldavan.utils.CacheManager;
import com.raldavan.utils.DensityUtils;
import com.raldavan.utils.ExecutorUtils;
import com.raldavan.utils.HistoryRecorder;
import com.raldavan.utils.JsonUtils;
import com.raldavan.utils.Logger;
import com.raldavan.utils.SpUtils;
import com.raldavan.utils.StatisticsUtils;
import com.raldavan.utils.StringUtils;
import com.raldavan.utils.UserInfoHelper;
import com.raldavan.utils.network.NetworkUtils;
import com.raldavan.widget.LoadingDialog;
import com.raldavan.widget.SubscribeDialogFragment;
import com.raldavan.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.a.a.o;
import org.a.a.p;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.j;

/**
 * Fragment for the store tab. It implements SubscribeListener so the recommendation dialog shown
 * by showSubscribeDialog can report back through onSubscribeConfirm and onSubscribeDismiss.
 */
public final class BookStoreFragment extends BaseLazyFragment implements SubscribeDialogFragment.SubscribeListener {
    /**
     * Public and static, so code outside this class can set it. refreshOnVisible reads it, does a
     * full rebuild when it is true, and resets it to false.
     */
    public static boolean needReload = false;
    /**
     * Resource type codes used as keys in categoryCache, in cache keys and in API calls. The
     * listener-book type is 5; no type here uses 4.
     */
    private static final int TYPE_MAGAZINE_CODE = 1;
    private static final int TYPE_PAPER_CODE = 2;
    private static final int TYPE_BOOK_CODE = 3;
    private static final int TYPE_LISTENER_CODE = 5;
    /**
     * Also 2. It serves as the handler's message code for the post-subscribe reset call, and as
     * the paper resource type in IssueSubscribeAdapter.
     */
    private static final int TYPE_PAPER_VALUE = 2;

    /**
     * These views are bound by ButterKnife from fragment_bookstore. They are only usable once the
     * base class has inflated and bound the layout, which is why setup runs from onFirstVisible.
     */
    @BindView(R.id.bookstore_swiperefresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.bookstore_recycleview)
    RecyclerView mRecyclerView;
    @BindView(R.id.bookstore_fragment_type_paper)
    TextView mTvTypePaper;
    @BindView(R.id.bookstore_fragment_type_magazine)
    TextView mTvTypeMagazine;
    @BindView(R.id.bookstore_fragment_type_book)
    TextView mTvTypeBook;
    @BindView(R.id.bookstore_fragment_type_listenerbook)
    TextView mTvTypeListenerBook;
    @BindView(R.id.bookstore_fragment_type_container)
    LinearLayout mLinearTypeContainer;
    @BindView(R.id.bookstore_listview)
    ListView mListView;
    @BindView(R.id.bookstore_more)
    TextView mMoreTv;
    @BindView(R.id.bookstore_fragment_content)
    FrameLayout mFrameLayoutContainer;
    @BindView(R.id.bookstore_fragment_null_container)
    RelativeLayout mNullContainer;
    @BindView(R.id.bookstore_fragment_content_container)
    LinearLayout mContentContainer;
    @BindView(R.id.rv_bookstore_listenerbook)
    RecyclerView mListenerBookRv;

    /**
     * Rebuilt by showCategoryList and showListenerCategories each time a category list is shown.
     * refreshAdapters uses a null value to detect that nothing has loaded yet.
     */
    private CategoryAdapter categoryAdapter;
    /**
     * Rebuilt by bindIssueList for every issue list it shows. Other methods call f_() on whichever
     * instance is current.
     */
    private IssueCardAdapter issueAdapter;
    /**
     * Replaced by setupRecyclerLayout on each call, with 3 columns in portrait and 4 in landscape.
     */
    private GridLayoutManager gridLayoutManager;
    /**
     * Selected type code, starting at magazine. Loaders, refresh and the card click handlers all
     * read it, so it must be set before a load starts.
     */
    private int currentType = 1;
    /**
     * Copy of the index for the current type. It is set in selectType, handleTypeListenerBookClick
     * and CategoryAdapter clicks, and used by refresh and the empty-state retry.
     */
    private int currentCategoryIndex = 0;
    /**
     * Category index remembered per type. Switching from paper back to magazine reselects the
     * magazine category picked earlier instead of resetting to 0.
     */
    private int magazineCategoryIndex = 0;
    private int paperCategoryIndex = 0;
    private int bookCategoryIndex = 0;
    private int listenerCategoryIndex = 0;
    /**
     * Category lists keyed by type code (1, 2, 3 or 5). A missing entry makes showCategoryList and
     * showListenerCategories show the empty state.
     */
    private SparseArray<List<Category>> categoryCache = new SparseArray<>(3);
    /**
     * Handles the two message codes this fragment uses: 1 updates the bulk-subscribe button label,
     * and TYPE_PAPER_VALUE sends a reset request. Any other code returns false so it is left
     * unhandled.
     */
    private com.b.a.a.b_2 delayedHandler = new com.b.a.a.b_2(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            boolean result = true;
            if (message.what == 1) {
                // IssueSubscribeAdapter puts the number of checked recommendations in arg1. For
                // example, 3 checked items make the label 一键订阅(3).
                int count = message.arg1;
                subscribeButton.setText("一键订阅(" + count + ")");
            } else if (message.what == TYPE_PAPER_VALUE) {
                // Sends the user id, accountId and 1 to resetDataForSubscribe. Success only logs
                // the response and failure is ignored, so the UI does not depend on this call.
                addSubscription(ApiClient.getInstance().resetDataForSubscribe("User.resetUserInfo", AppConfig.userInfo.getUserId() + "", AppConfig.accountId, 1)
                        .d(c.i.c_2.e())
                        .a(c.a.b.a_2.a())
                        .b(new ApiSubscriber<BaseResponse<Result>>() {
                            @Override
                            protected void onSuccess(BaseResponse<Result> resultBaseResponse) {
                                if (resultBaseResponse != null) {
                                    Logger.error("subscribe_" + resultBaseResponse.toString());
                                }
                            }

                            @Override
                            protected void onFailure(String message) {

                            }
                        }));
            } else {
                result = false;
            }
            return result;
        }
    });

    /**
     * 基础信息
     */
    private InstanceInfo.InstanceInfoBean.BaseBean instanceBase = null;
    /**
     * Set to 1 by onResetOrg. The loader for each type reads its flag and clears it, so the next
     * load of that type skips both caches once.
     */
    private int refreshMagazineCategory = 0;
    private int refreshPaperCategory = 0;
    private int refreshBookCategory = 0;
    private int refreshListenerCategory = 0;
    /**
     * Static, so cached issue lists outlive a single fragment instance. The key comes from user,
     * type and category, so lists of different users or categories don't mix.
     */
    private static HashMap<String, List<IssueInfo>> issueListCache = new HashMap<>();
    /**
     * Holds the user's subscriptions from loadUserSubscriptions, which is the only place that
     * fills it. showIssueList treats a non-empty list as already fetched.
     */
    private ArrayList<IssueInfo> subscribedIssues = new ArrayList<>();
    public static class SubscribeEvent {
    }
    private LoadingDialog loadingDialog = null;
    /**
     * Records whether the loading dialog was last requested while the user could see it, so
     * onStart can bring it back after onStop dismissed it.
     */
    private boolean loadingShowing = false;
    /**
     * Recommendation list passed to SubscribeDialogFragment. onSubscribeConfirm reads each item's
     * isChecked from it.
     */
    private ArrayList<IssueInfo> recommendIssueList = new ArrayList<>();
    /**
     * Set while the recommendation request runs and cleared in showSubscribeDialog, so repeated
     * bindIssueList calls start only one request.
     */
    private boolean subscribeRecommendLoading;
    SubscribeDialogFragment subscribeDialog;
    private PopupWindow typePopup;

    private String recommendIssues;

    ActionProcessButton subscribeButton;

    public static BookStoreFragment newInstance() {
        return new BookStoreFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bookstore;
    }

    /**
     * Setup runs the first time the tab becomes visible, not when the view is created.
     */
    @Override
    protected void onFirstVisible() {
        StatisticsUtils.recordPage(9999, 20006);
        this.initView();
    }


    /**
     * Order matters: type visibility must be known before initDefaultType picks a tab, and the
     * item size and grid layout must exist before any adapter binds cards.
     */
    @Override
    public void initView() {
        super.initView();
        instanceBase = AppConfig.loadInstanceBase();
        updateTypeVisibility();
        computeItemSize();
        setupRecyclerLayout();
        setupViews();
        setupRefresh();
        initDefaultType();
    }

    @Override
    public void onVisible() {
        StatisticsUtils.recordPage(9999, 20006);
        refreshOnVisible();
    }

    /**
     * Reloads the instance info every time. When needReload is set, it drops the user's
     * subscriptions and rebuilds views and data for the current type. Then it always syncs
     * isSubscribe on every cached issue with the subscription map.
     */
    @Override
    public void refreshOnVisible() {
        super.refreshOnVisible();
        instanceBase = AppConfig.loadInstanceBase();
        if (needReload) {
            // Clearing both the list and the map forces showIssueList to fetch subscriptions again
            // before the next bind.
            subscribedIssues.clear();
            AppConfig.subscribedIssueMap.clear();
            needReload = false;
            updateTypeVisibility();
            computeItemSize();
            setupRecyclerLayout();
            setupViews();
            // The listener type has its own loader, because loadCategoryList uses the generic
            // category request.
            if (currentType == TYPE_LISTENER_CODE) {
                loadListenerCategories();
            } else {
                loadCategoryList(currentType);
            }
            refreshAdapters();
        }
        // Runs on every visit, so a subscription made on another screen shows on cards here. For
        // example, an issue present in the map gets isSubscribe 1, and any other issue gets 0.
        if (issueListCache != null) {
            for (String key : issueListCache.keySet()) {
                for (IssueInfo issue : issueListCache.get(key)) {
                    int index = AppConfig.subscribedIssueMap.indexOfKey(StringUtils.toKey(issue.getIssueId()));
                    if (index < 0) {
                        issue.setIsSubscribe(0);
                    } else {
                        issue.setIsSubscribe(1);
                    }
                }
            }
            if (issueAdapter != null) {
                issueAdapter.f_();
            }
        }
    }

    /**
     * Called with ThreadMode.MAIN when an org reset event arrives. It only marks all four category
     * lists stale; the reload happens the next time each type is loaded.
     */
    @j(a = ThreadMode.MAIN, b = true)
    public void onResetOrg(ResetOrgActivity.ResetOrgEvent event) {
        refreshMagazineCategory = 1;
        refreshPaperCategory = 1;
        refreshBookCategory = 1;
        refreshListenerCategory = 1;
    }


    @Override
    protected void onHidden() {
        StatisticsUtils.recordPage(9998, 20006);
    }

    @Override
    protected View getLazyView() {
        return this.mFrameLayoutContainer;
    }

    @Override
    protected void onLazyDestroy() {
    }


	/**
	 * Creates the loading dialog on first use. It shows the dialog only when the caller asks for
	 * it and isVisibleToUser is true, and dismisses it in every other case.
	 */
	private void showLoading(boolean flag) {
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog
					.create(getActivity(), LoadingDialog.LoadingStyle.CIRCLE);
			loadingDialog.setMessage(getString(R.string.loading));
		}
		// Saved so onStart can reshow the dialog; a request made while the tab was hidden is
		// stored as false.
		loadingShowing = flag && isVisibleToUser;
		if (flag && isVisibleToUser) {
			loadingDialog.show();
		} else {
			loadingDialog.dismiss();
		}

	}

    /**
     * Dismisses and drops the loading dialog, including the shared LoadingDialog.instance, so
     * showLoading creates a fresh one for the next Activity context.
     */
    @Override
    public void onStop() {
        super.onStop();
        org.greenrobot.eventbus.c_2.a().c(this);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        LoadingDialog.instance = null;
    }


	/**
	 * 显示列表
	 */
	private void setListVisible(boolean flag) {
		if (flag) {
			mFrameLayoutContainer.setVisibility(View.VISIBLE);
			mSwipeRefreshLayout.setVisibility(View.GONE);
			showLoading(true);
		} else {
			mFrameLayoutContainer.setVisibility(View.GONE);
            toggleShowError(false, null, null);
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            showLoading(false);
			// Stops the pull-to-refresh indicator in a posted Runnable, which runs after the
			// layout's current work on the UI thread.
			if (mSwipeRefreshLayout.b()) {
				mSwipeRefreshLayout.post(new Runnable() {
					@Override
					public void run() {
						mSwipeRefreshLayout.setRefreshing(false);
					}
				});
			}
		}
	}

    private void setupViews() {
        // Only for org id 20393 does an underlined "more" link appear that opens AboutActivity;
        // for every other org it is hidden.
        if (AppConfig.getOrgId() == 20393){
            mMoreTv.setVisibility(View.VISIBLE);
            mMoreTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            mMoreTv.getPaint().setAntiAlias(true);
            mMoreTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(AboutActivity.class);
                }
            });
        }else {
            mMoreTv.setVisibility(View.GONE);
        }
        mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_colorPrimary,
                R.color.material_red_500, R.color.mg_bg_green,
                R.color.material_indigo_blue);
        // Tells the RecyclerView that item changes do not alter its size.
        mRecyclerView.setHasFixedSize(true);
    }

    /**
     * 根据本地配置确定可以显示的模块
     */
    private void updateTypeVisibility() {
        // A type id of -1 from AppConfig hides that type's tab.
        if (AppConfig.getMagazineTypeId() == -1) {
            mTvTypeMagazine.setVisibility(View.GONE);
        } else {
            mTvTypeMagazine.setVisibility(View.VISIBLE);
        }

        if (AppConfig.getPaperTypeId() == -1) {
            mTvTypePaper.setVisibility(View.GONE);
        } else {
            mTvTypePaper.setVisibility(View.VISIBLE);
        }

        if (AppConfig.getBookTypeId() == -1) {
            mTvTypeBook.setVisibility(View.GONE);
        } else {
            mTvTypeBook.setVisibility(View.VISIBLE);
        }

        if (AppConfig.getListenerTypeId() == -1) {
            mTvTypeListenerBook.setVisibility(View.GONE);
        } else {
            mTvTypeListenerBook.setVisibility(View.VISIBLE);
        }


        // With all four ids at -1, the tab row and content are hidden and the null container is
        // shown; tapping it calls onNullClick. This method never makes those two containers
        // visible again, though selectType shows the content container.
        if (AppConfig.getMagazineTypeId() == -1 &&
                AppConfig.getPaperTypeId() == -1 &&
                AppConfig.getBookTypeId() == -1 && AppConfig.getListenerTypeId() == -1) {
            mLinearTypeContainer.setVisibility(View.GONE);
            mContentContainer.setVisibility(View.GONE);
            mNullContainer.setVisibility(View.VISIBLE);
        }
    }

    private void setupRefresh() {
        // Pull-to-refresh reloads the current category from the network.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.b_2() {
            @Override
            public void a() {
                // When offline, it shows a toast and restores the list, which also stops the
                // refresh indicator.
                if (!NetworkUtils.isConnected(getActivity())) {
                    ToastUtils.makeText(getActivity(), getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    setListVisible(false);
                } else if (categoryCache.get(currentType) == null || categoryCache.get(currentType).size() <= 0) {
                    setListVisible(false);
                } else {
                    delayedHandler.a(new Runnable() {
                        @Override
                        public void run() {
                            // The listener path passes false, so showListenerCategories skips both
                            // caches and asks the network. Other types do the same through
                            // loadCategoryIssues with the current category's id.
                            if (currentType == TYPE_LISTENER_CODE){
                                showListenerCategories(false);
                            }else {
                                loadCategoryIssues(
                                        currentType,
                                        categoryCache.get(currentType).get(currentCategoryIndex).getId(),
                                        false);
                            }
                        }
                    });
                }
            }
        });
    }

    private void initDefaultType() {
        selectFirstAvailableType();
    }

    /**
     * Picks the first configured type in the order magazine, book, paper. For example, with the
     * magazine id at -1 and the book id at 4, the book tab is chosen. If none of these three is
     * configured, it always falls through to the listener-book tab.
     */
    private void selectFirstAvailableType() {
        if (AppConfig.getMagazineTypeId() > -1) {
            handleTypeMagazineClick();
        } else if (AppConfig.getBookTypeId() > -1) {
            handleTypeBookClick();
        } else if (AppConfig.getPaperTypeId() > -1) {
            handleTypePaperClick();
        } else {
            handleTypeListenerBookClick();
        }
    }

    /**
     * The grid is rebuilt first for the new column count. The size is then recomputed for the new
     * screen width, and refreshAdapters rebinds cards with the new size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupRecyclerLayout();
        computeItemSize();
        refreshAdapters();
    }

    /**
     * Only portrait and landscape assign a new manager; any other orientation keeps the previous
     * one.
     */
    private void setupRecyclerLayout() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        }
        gridLayoutManager.b(1);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        au animator = (au) mRecyclerView.getItemAnimator();
        animator.a(false);
        // Scroll states drive image loading: while dragging or settling l.a(this).c() is called,
        // and on idle l.a(this).e() is called, so the two calls alternate as scrolling starts and
        // stops.
        mRecyclerView.setOnScrollListener(new RecyclerView.l() {
            @Override
            public void a(RecyclerView recyclerView, int newState) {
                super.a(recyclerView, newState);
                Logger.debug("newState=" + newState);
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState || RecyclerView.SCROLL_STATE_SETTLING == newState) {
                    l.a(BookStoreFragment.this).c();
                } else {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        l.a(BookStoreFragment.this).e();
                    }

                }
            }
        });
    }

    private float itemWidth;
    private float itemHeight;

    /**
     * Card width is three quarters of the screen width, minus twice space_4 through dp2px and 12
     * more, divided by the type weight integer; height is width × 1.38. For example, width 1080
     * gives 810; with 48 from dp2px and weight 3, (810 − 48 − 12) / 3 = 250, and the height is
     * 345.
     */
    private void computeItemSize() {
        int typeWeights = getResources().getInteger(R.integer.main_fragment_type_weight);
        itemWidth = (ScreenUtils.getScreenWidth(getActivity()) * 3 / 4 -
                DensityUtils.dp2px(getActivity(),
                        2 * getResources().getDimension(R.dimen.space_4)) - 12)
                / typeWeights;
        itemHeight = itemWidth * 1.38f;
    }

    /**
     * If either adapter is still null, no list has been shown yet, so it restarts from the default
     * type. Otherwise it only rebinds the existing adapters.
     */
    private void refreshAdapters() {
        if (categoryAdapter == null || issueAdapter == null) {
            selectFirstAvailableType();
        } else {
            categoryAdapter.f_();
            if (issueAdapter != null) {
                issueAdapter.f_();
            }
        }
    }

    /**
     * Loads the category list for a non-listener type. It checks the stale flag, then the memory
     * cache, then the CacheManager entry, then the network. It ends by calling showCategoryList,
     * which also handles the no-data case.
     */
    private void loadCategoryList(final int type) {
        Logger.error("BookStore_loadCategoryList.......");
        // Reads and clears the type's stale flag in one step, so an org reset forces exactly one
        // network load per type.
        int refreshFlag = 0;
        switch (type) {
            case TYPE_MAGAZINE_CODE:
                refreshFlag = refreshMagazineCategory;
                refreshMagazineCategory = 0;
                break;
            case TYPE_PAPER_CODE:
                refreshFlag = refreshPaperCategory;
                refreshPaperCategory = 0;
                break;
            case TYPE_BOOK_CODE:
                refreshFlag = refreshBookCategory;
                refreshBookCategory = 0;
                break;
            case TYPE_LISTENER_CODE:
                refreshFlag = refreshListenerCategory;
                refreshListenerCategory = 0;
                break;
            default:
                break;
        }
        // Caches are consulted only when the type is not marked stale.
        if (refreshFlag == 0) {
            if (categoryCache.size() > 0
                    && categoryCache.get(type) != null
                    && categoryCache.get(type).size() > 0) {
                showCategoryList(type);
                return;
            }
            // The key joins user name, user key and type. For example, user "reader" with key 42
            // and type 1 gives "reader_42_1_categoryList".
            String cacheKey = "{username}_{restype}_categoryList"
                    .replace("{username}", AppConfig.getUserName() + "_" + AppConfig.getUserKey())
                    .replace("{restype}", type + "");
            String cacheJson = CacheManager.getInstance(getActivity()).getAsString(cacheKey);
            if (!StringUtils.isEmpty(cacheJson)) {
                // Parses the cached JSON through a Gson TypeToken so the list elements come back
                // as Category objects.
                List<Category> categories = (List<Category>) JsonUtils.fromJson(
                        cacheJson,
                        new TypeToken<List<Category>>() {
                        }.getType()
                );
                categoryCache.put(type, categories);
                showCategoryList(type);
                return;
            }
        }
        // Shows the loading state before the request; showCategoryList or the later stages restore
        // the list.
        setListVisible(true);
        addSubscription(ApiClient.getInstance()
                .getCategoryList("Resource.categoryList", type, String.valueOf(getTypeCount(type)), "0")
                .d(c.i.c_2.e())
                .a(c.a.b.a_2.a())
                .b(new c.n<BaseResponse<List<Category>>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    // On error, any cached list for the type is kept, and showCategoryList shows
                    // either that list or the empty state.
                    @Override
                    public void onError(Throwable e) {
                        showCategoryList(type);
                    }

                    @Override
                    public void onNext(BaseResponse<List<Category>> response) {
                        handleResponse(response);
                    }

                    // An empty or null response leaves any earlier cached list in place. A
                    // non-empty response replaces the memory entry and is also written to
                    // CacheManager.
                    public void handleResponse(final BaseResponse<List<Category>> response) {
                        Logger.warn("initTypeMagazine %s", JsonUtils.toJson(response));
                        if (response != null) {
                            if (response.data != null && response.data.size() > 0) {
                                categoryCache.put(type, response.data);
                                // The JSON serialisation and cache write run on a new thread so
                                // the response handler does not wait for them.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String cacheKey = "{username}_{restype}_categoryList"
                                                .replace("{username}", AppConfig.getUserName() + "_" + AppConfig.getUserKey())
                                                .replace("{restype}", type + "");
                                        CacheManager.getInstance(getActivity()).put(cacheKey, JsonUtils.toJson(response.data), 86400);
                                    }
                                }).start();
                            }
                        }
                        showCategoryList(type);
                    }
                })
        );
    }

    /**
     * Fills the category list for the type, then loads the issues of that type's remembered
     * category with caches allowed.
     */
    private void showCategoryList(final int type) {
        Logger.error("BookStore_refreshCategoryList.......");
        // No list for this type: it shows the empty state, and a tap retries loadCategoryList for
        // the current type.
        if (categoryCache.get(type) == null) {
            setListVisible(false);
            showEmpty("没有任何数据, 点击屏幕重试！", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCategoryList(currentType);
                }
            });
        } else {
            // The adapter is built and set inside runOnUiThread, because this method is also
            // reached from response callbacks.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    categoryAdapter = new CategoryAdapter(getActivity(), categoryCache.get(type), type);
                    mListView.setAdapter(categoryAdapter);
                }
            });

            // Any type other than 1, 2 or 3 uses listenerCategoryIndex.
            final int index;
            if (type == TYPE_MAGAZINE_CODE) {
                index = magazineCategoryIndex;
            } else if (type == TYPE_PAPER_CODE) {
                index = paperCategoryIndex;
            } else if (type == TYPE_BOOK_CODE) {
                index = bookCategoryIndex;
            } else {
                index = listenerCategoryIndex;
            }
            // The issue load is passed to delayedHandler.b with 10L instead of being run directly
            // here.
            delayedHandler.b(new Runnable() {
                @Override
                public void run() {
                    loadCategoryIssues(type, categoryCache.get(type).get(index).getId(), true);
                }
            }, 10L);
        }
    }

    /**
     * Loads the issue list for one category. With useCache it tries the static memory cache, then
     * CacheManager, then the network; without it, both caches are skipped. Every path ends in
     * showIssueList with the same key.
     */
    private void loadCategoryIssues(final int type, @x final String categoryId, final boolean useCache) {
        Logger.error("BookStore_loadCategoryIssueList.......");
        setListVisible(true);
        // Users in login state 2 get an empty name part. For example, user "reader", key 42, type
        // 1 and category "c7" give "reader_42_1_c7_categoryIssueList", or
        // "_42_1_c7_categoryIssueList" in state 2.
        final String key = "{username}_{restype}_{categoryid}_categoryIssueList"
                .replace("{username}", AppConfig.loginState == 2 ?
                        "_" + AppConfig.getUserKey() :
                        AppConfig.getUserName() + "_" + AppConfig.getUserKey())
                .replace("{restype}", type + "")
                .replace("{categoryid}", categoryId);

        if (useCache &&
                issueListCache.size() > 0 &&
                issueListCache.get(key) != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showIssueList(key);
                }
            });
        } else {
            // The CacheManager read happens even when useCache is false, but its result is then
            // ignored.
            String cacheJson = CacheManager.getInstance(getActivity()).getAsString(key);
            if (useCache && !StringUtils.isEmpty(cacheJson)) {
                List<IssueInfo> issueInfoList = (List<IssueInfo>) JsonUtils.fromJson(
                        cacheJson,
                        new TypeToken<List<IssueInfo>>() {
                        }.getType()
                );
                issueListCache.put(key, issueInfoList);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showIssueList(key);
                    }
                });
            } else if (instanceBase == null) {
                Logger.error("instanceInfo is null");
                showIssueList(key);
            } else {
                addSubscription(ApiClient.getInstance()
                        .getCategoryIssueList(
                                "Resource.categoryIssues",
                                String.valueOf(type),
                                categoryId,
                                String.valueOf(instanceBase.getId()),
                                0, 0)
                        .d(c.i.c_2.e())
                        .a(c.a.b.a_2.a())
                        .b(new ApiSubscriber<BaseResponse<List<IssueInfo>>>() {

                            @Override
                            protected void onSuccess(final BaseResponse<List<IssueInfo>> response) {
                                // Only a non-empty list replaces the cache, so a failed or empty
                                // reply still lets an older cached list be shown.
                                if (response != null) {
                                    if (response.data != null && response.data.size() > 0) {
                                        issueListCache.put(key, response.data);
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                CacheManager.getInstance(getActivity()).put(key, JsonUtils.toJson(response.data), 86400);
                                            }
                                        }).start();
                                    }
                                }
                                showIssueList(key);
                            }

                            // Failure still calls showIssueList so the loading state ends and the
                            // cached list or the empty state appears.
                            @Override
                            protected void onFailure(String message) {
                                Logger.warn("getCategoryIssueList %s", message);
                                showIssueList(key);
                            }
                        }));
            }
        }
    }

    /**
     * Fetches the user's subscriptions, then rebuilds AppConfig.subscribedIssueMap from them and
     * binds the issue list for the key.
     */
    private void loadUserSubscriptions(final String key) {
        addSubscription(ApiClient.getPersonApi()
                .getPersonData("User.userInfoList", AppConfig.accountId, "1,2,3,4", AppConfig.getOrgId(), 1)
                .d(c.i.c_2.e())
                .a(c.a.b.a_2.a())
                .b(new ApiSubscriber<BaseResponse<ResourceListModel>>() {

                    @Override
                    protected void onSuccess(BaseResponse<ResourceListModel> response) {
                        subscribedIssues.clear();
                        // Status 2 ends the session: loading is dismissed, loginState becomes 2
                        // and the login screen opens. No card list is bound in this case.
                        if (response.status == 2) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            AppConfig.loginState = 2;
                            ToastUtils.makeText(getActivity().getApplication(), "登入过期，请重新登入", Toast.LENGTH_SHORT).show();
                            startActivity(LoginV2Activity.class);
                        } else {
                            if (response.status == 0) {
                                List<IssueInfo> qklist = response.data.getMagazines();
                                List<IssueInfo> papers = response.data.getPapers();
                                List<IssueInfo> books = response.data.getBooks();
                                List<IssueInfo> audios = response.data.getArticles();
                                // The four lists are merged in the order audio, books, papers,
                                // magazines.
                                subscribedIssues.addAll(audios);
                                subscribedIssues.addAll(books);
                                subscribedIssues.addAll(papers);
                                subscribedIssues.addAll(qklist);

                                // The map is rebuilt from scratch with one entry per issue id; if
                                // an id appears twice, the first issue keeps its slot.
                                AppConfig.subscribedIssueMap.clear();
                                for (IssueInfo info : subscribedIssues) {
                                    int index = AppConfig.subscribedIssueMap.indexOfKey(StringUtils.toKey(info.getIssueId()));
                                    if (index < 0) {
                                        AppConfig.subscribedIssueMap.put(StringUtils.toKey(info.getIssueId()), info);
                                    }
                                }
                                bindIssueList(key);
                            } else {
                                bindIssueList(key);
                            }
                        }
                    }

                    @Override
                    protected void onFailure(String message) {
                        bindIssueList(key);
                    }
                })
        );
    }

    /**
     * Makes sure subscription state is known before binding. A user with no subscriptions leaves
     * subscribedIssues empty, so the fetch repeats on each display, while login state 2 skips the
     * fetch entirely.
     */
    private void showIssueList(final String key) {
        Logger.error("BookStore_refreshCategoryIssueList.......");

        if (subscribedIssues.size() > 0 || AppConfig.loginState == 2) {
            bindIssueList(key);
        } else {
            loadUserSubscriptions(key);
        }
    }

    /**
     * Shows the cached list for the key as cards, or the empty state with a retry when nothing is
     * cached. For a logged-in user who has not yet seen the recommendation, it also starts
     * loadRecommend.
     */
    private void bindIssueList(final String key) {
        if (issueListCache.get(key) == null) {
            setListVisible(false);
            showEmpty("没有任何数据, 点击屏幕重试！", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry reloads the current type's current category with caches allowed,
                    // not necessarily the key that was missing.
                    loadCategoryIssues(currentType,
                            categoryCache.get(currentType).get(currentCategoryIndex).getId(),
                            true);
                }
            });
        } else {
            List<IssueInfo> issuelist = issueListCache.get(key);

            // Sets each card's subscribed flag from the map before the adapter is built, so the
            // button text matches the server state.
            for (IssueInfo info : issuelist) {
                int index = AppConfig.subscribedIssueMap.indexOfKey(StringUtils.toKey(info.getIssueId()));
                if (index > -1) {
                    info.setIsSubscribe(1);
                } else {
                    info.setIsSubscribe(0);
                }
            }

            // A new adapter per list; mRecyclerView.a(0) is then called on the grid with position
            // 0.
            issueAdapter = new IssueCardAdapter(getActivity(), issuelist);
            mRecyclerView.setAdapter(issueAdapter);
            mRecyclerView.a(0);

            if (AppConfig.loginState == 2) {
                setListVisible(false);
            } else if (AppConfig.loginState == 1) {
                // Reads a per-user flag whose key comes from SUBSCRIBE_KEY_TEMPLATE with the user
                // key in place of {useid}. showSubscribeDialog sets it to true, so the
                // recommendation comes once per user.
                boolean isNewOne = SpUtils.getBoolean(Constants.SUBSCRIBE_KEY_TEMPLATE.replace("{useid}", AppConfig.getUserKey() + ""), false);
                setListVisible(false);
                // The recommendation only starts when AppConfig.getRecommendCount() is 0 as well.
                if (!isNewOne && AppConfig.getRecommendCount() == 0) {
                    loadRecommend(key);

                }
            } else {
                setListVisible(false);
            }
        }
    }

    /**
     * 拼接多个刊物ID成为一个String
     */
    private String joinIssueIds(List<IssueInfo> issueInfos) {
        // Joins issue ids with a trailing comma after each one; for example, ids 7 and 9 give
        // "7,9,". A null or empty list gives an empty string.
        String ids = "";
        if (issueInfos != null && issueInfos.size() > 0) {
            for (IssueInfo info : issueInfos) {
                ids = ids + info.getIssueId() + ",";
            }
        }
        return ids;
    }

    /**
     * Bulk-subscribes AppConfig.pendingIssues. It adds them to the subscription map first and
     * remembers only the newly added ones in addedIssues, so a failure can remove exactly those
     * without touching subscriptions that already existed.
     */
    private void subscribeIssues(final boolean showCover, final String key) {
        final List<IssueInfo> addedIssues = new ArrayList<>();
        for (IssueInfo info : AppConfig.pendingIssues) {
            int index = AppConfig.subscribedIssueMap.indexOfKey(StringUtils.toKey(info.getIssueId()));
            if (index < 0) {
                AppConfig.subscribedIssueMap.put(StringUtils.toKey(info.getIssueId()), info);
                addedIssues.add(info);
            }
        }

        // The four fields are read right after UserInfoHelper.load() and sent to User.infoAdd.
        UserInfoHelper.load();
        final String fieldA = UserInfoHelper.fieldA;
        String fieldB = UserInfoHelper.fieldB;
        String fieldC = UserInfoHelper.fieldC;
        String fieldD = UserInfoHelper.fieldD;
        // The ids string covers every pending issue, including ones that were already subscribed,
        // and is used only for the statistics record.
        final String ids = joinIssueIds(AppConfig.pendingIssues);

        addSubscription(ApiClient.getPersonApi().
                addPersonData("User.infoAdd", AppConfig.accountId, AppConfig.getOrgId(), 1, fieldA, fieldB, fieldC, fieldD)
                .d(c.i.c_2.e())
                .a(c.a.b.a_2.a())
                .b(new ApiSubscriber<BaseResponse<Result>>() {
                    // onStart shows the loading state, and both result callbacks restore the list.
                    @Override
                    public void onStart() {
                        super.onStart();
                        setListVisible(true);
                    }

                    @Override
                    protected void onSuccess(BaseResponse<Result> resu) {
                        setListVisible(false);
                        // The recommendation dialog is dismissed and dropped once the server
                        // answers, whatever the status.
                        subscribeDialog.dismiss();
                        subscribeDialog = null;
                        // Any status other than 0 counts as failure. The rollback removes every
                        // pending id added above, the toast reports the failure, and result 0 is
                        // recorded for the joined ids.
                        if (resu.status != 0) {
                            for (IssueInfo info : addedIssues) {
                                int index = AppConfig.subscribedIssueMap.indexOfKey(StringUtils.toKey(info.getIssueId()));
                                if (index >= 0) {
                                    AppConfig.subscribedIssueMap.remove(StringUtils.toKey(info.getIssueId()));
                                }
                            }
                            Toast.makeText(getActivity().getApplicationContext(), "一键订阅失败", Toast.LENGTH_SHORT).show();
                            StatisticsUtils.recordSubscribeResult(ids, 0);
                        } else {
                            StatisticsUtils.recordSubscribeResult(ids, 1);
                            // Only the current category's cached list is updated here; other
                            // cached lists catch up in refreshOnVisible.
                            List<IssueInfo> infoList = issueListCache.get(key);
                            for (IssueInfo issue : infoList) {
                                int index = AppConfig.subscribedIssueMap.indexOfKey(StringUtils.toKey(issue.getIssueId()));
                                if (index > -1) {
                                    issue.setIsSubscribe(1);
                                }
                            }
                            issueAdapter.f_();
                            // The success dialog is built once and kept in subscribeSuccessDialog.
                            // Both of its buttons post a SubscribeEvent and clear the field, and
                            // confirm also switches HomeActivity's pager to page 0.
                            if (subscribeSuccessDialog == null) {
                                android.support.v7.app.c_2.a_2 builder = new android.support.v7.app.c_2.a_2(getActivity());
                                View view = View.inflate(getActivity(), R.layout.dialog_no_login_has_closeimg, null);
                                ((TextView) view.findViewById(R.id.tv_dialog_title)).setText("恭喜您！");
                                ((TextView) view.findViewById(R.id.tv_dialog_content)).setText("您一键订阅成功！");
                                view.findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        org.greenrobot.eventbus.c_2.a().d(new BookStoreFragment.SubscribeEvent());
                                        ((HomeActivity) getActivity()).mViewPager.setCurrentItem(0);
                                        subscribeSuccessDialog.dismiss();
                                        subscribeSuccessDialog = null;

                                    }
                                });
                                view.findViewById(R.id.iv_dialog_close).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        org.greenrobot.eventbus.c_2.a().d(new BookStoreFragment.SubscribeEvent());
                                        subscribeSuccessDialog.dismiss();
                                        subscribeSuccessDialog = null;
                                    }
                                });

                                builder.b(view);
                                builder.a(true);
                                subscribeSuccessDialog = builder.b();
                                subscribeSuccessDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                                if (!subscribeSuccessDialog.isShowing()) {
                                    subscribeSuccessDialog.show();
                                }
                            } else {
                                if (!subscribeSuccessDialog.isShowing()) {
                                    subscribeSuccessDialog.show();
                                }
                            }
                            // Calls delayedHandler.a with 2, the same code as TYPE_PAPER_VALUE
                            // that handleMessage answers with the reset request.
                            delayedHandler.a(2);

                        }

                    }

                    // Transport failure takes the same path as a non-zero status: it removes the
                    // newly added ids, shows the failure toast and records result 0.
                    @Override
                    protected void onFailure(String message) {
                        for (IssueInfo info : addedIssues) {
                            int index = AppConfig.subscribedIssueMap.indexOfKey(StringUtils.toKey(info.getIssueId()));
                            if (index >= 0) {
                                AppConfig.subscribedIssueMap.remove(StringUtils.toKey(info.getIssueId()));
                            }
                        }
                        Toast.makeText(getActivity().getApplication(), "一键订阅失败", Toast.LENGTH_SHORT).show();
                        setListVisible(false);
                        StatisticsUtils.recordSubscribeResult(ids, 0);
                    }
                })
        );
    }

    /**
     * Success dialog reused across bulk subscribes until one of its buttons clears it.
     */
    android.support.v7.app.c_2 subscribeSuccessDialog;

    /**
     * Requests the org's recommended issues and always ends by opening the subscribe dialog. The
     * loading flag stops overlapping requests from opening the dialog twice.
     */
    private void loadRecommend(final String key) {
        if (!subscribeRecommendLoading) {
            subscribeRecommendLoading = true;
            addSubscription(ApiClient.getInstance()
                    .getSubscribeRecommend("Organization.subscribeRecommend", AppConfig.getOrgId())
                    .d(c.i.c_2.e())
                    .a(c.a.b.a_2.a())
                    .b(new ApiSubscriber<BaseResponse<List<IssueInfo>>>() {

                        @Override
                        protected void onSuccess(BaseResponse<List<IssueInfo>> response) {
                            // A non-zero status still opens the dialog, with whatever list was
                            // loaded before, which may be empty.
                            if (response.status != 0) {
                                showSubscribeDialog(key);
                            } else {
                                recommendIssueList.clear();
                                recommendIssueList.addAll(response.data);
                                showSubscribeDialog(key);
                            }

                        }

                        @Override
                        protected void onFailure(String message) {
                            showSubscribeDialog(key);

                        }
                    }));

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported under pageName, paired with onPause.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    /**
     * Flips the type tab row between visible and gone.
     */
    private void toggleTypeContainer() {
        if (mLinearTypeContainer.getVisibility() == View.VISIBLE) {
            mLinearTypeContainer.setVisibility(View.GONE);
        } else {
            mLinearTypeContainer.setVisibility(View.VISIBLE);
        }
    }

    void clearTypeSelection() {
        mTvTypePaper.setSelected(false);
        mTvTypeMagazine.setSelected(false);
        mTvTypeBook.setSelected(false);
        mTvTypeListenerBook.setSelected(false);
    }

    /**
     * Marks one tab as selected and sets currentType and currentCategoryIndex from that type's
     * remembered index. For non-listener types it then hands a category load to delayedHandler.b
     * with 10L.
     */
    void selectType(int type) {
        mContentContainer.setVisibility(View.VISIBLE);
        mListenerBookRv.setVisibility(View.GONE);
        clearTypeSelection();
        switch (type) {
            case TYPE_MAGAZINE_CODE:
                mTvTypeMagazine.setSelected(true);
                currentType = TYPE_MAGAZINE_CODE;
                currentCategoryIndex = magazineCategoryIndex;
                break;

            case TYPE_PAPER_CODE:
                mTvTypePaper.setSelected(true);
                currentType = TYPE_PAPER_CODE;
                currentCategoryIndex = paperCategoryIndex;
                break;

            case TYPE_BOOK_CODE:
                mTvTypeBook.setSelected(true);
                currentType = TYPE_BOOK_CODE;
                currentCategoryIndex = bookCategoryIndex;
                break;

            case TYPE_LISTENER_CODE:
                mTvTypeListenerBook.setSelected(true);
                currentType = TYPE_LISTENER_CODE;
                currentCategoryIndex = listenerCategoryIndex;
                break;
        }
        // The listener type is loaded by handleTypeListenerBookClick itself, so selectType starts
        // no load for it.
        if (currentType != TYPE_LISTENER_CODE){
            delayedHandler.b(new Runnable() {
                @Override
                public void run() {
                    loadCategoryList(currentType);
                }
            }, 10L);
        }
    }

    @OnClick(R.id.bookstore_fragment_type_paper)
    void handleTypePaperClick() {
        // The statistics tap codes differ from the type codes: paper is recorded as 3 while its
        // type code is 2.
        StatisticsUtils.recordTypeTap(3);
        selectType(TYPE_PAPER_CODE);
    }

    @OnClick(R.id.bookstore_fragment_type_magazine)
    void handleTypeMagazineClick() {
        StatisticsUtils.recordTypeTap(1);
        selectType(TYPE_MAGAZINE_CODE);
    }

    @OnClick(R.id.bookstore_fragment_type_book)
    void handleTypeBookClick() {
        StatisticsUtils.recordTypeTap(2);
        selectType(TYPE_BOOK_CODE);
    }

    @OnClick(R.id.bookstore_fragment_type_listenerbook)
    void handleTypeListenerBookClick(){
        StatisticsUtils.recordTypeTap(4);
        mContentContainer.setVisibility(View.VISIBLE);
        mListenerBookRv.setVisibility(View.GONE);
        clearTypeSelection();
        mTvTypeListenerBook.setSelected(true);
        currentType = TYPE_LISTENER_CODE;
        currentCategoryIndex = listenerCategoryIndex;
        loadListenerCategories();
    }

    /**
     * The listener-book counterpart of loadCategoryList: it uses the same stale-flag, memory,
     * CacheManager and network order, but calls the industry category request and ends in
     * showListenerCategories(true).
     */
    private void loadListenerCategories() {
        int refreshFlag = 0;
        refreshFlag = refreshListenerCategory;
        refreshListenerCategory = 0;
        if (refreshFlag == 0) {
            if (categoryCache.size() > 0
                    && categoryCache.get(TYPE_LISTENER_CODE) != null
                    && categoryCache.get(TYPE_LISTENER_CODE).size() > 0) {
                showListenerCategories(true);
                return;
            }
            String cacheKey = "{username}_{restype}_categoryList"
                    .replace("{username}", AppConfig.getUserName() + "_" + AppConfig.getUserKey())
                    .replace("{restype}", TYPE_LISTENER_CODE + "");
            String cacheJson = CacheManager.getInstance(getActivity()).getAsString(cacheKey);
            if (!StringUtils.isEmpty(cacheJson)) {
                List<Category> categories = (List<Category>) JsonUtils.fromJson(
                        cacheJson,
                        new TypeToken<List<Category>>() {
                        }.getType()
                );
                categoryCache.put(TYPE_LISTENER_CODE, categories);
                showListenerCategories(true);
                return;
            }
        }
        setListVisible(true);
        addSubscription(ApiClient.getInstance()
                .getListenerBookCategoryList("Resource.industryCategoryList", 1)
                .d(c.i.c_2.e())
                .a(c.a.b.a_2.a())
                .b(new c.n<BaseResponse<List<Category>>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error, any cached listener categories are shown, and
                        // showListenerCategories falls back to the empty state if there are none.
                        showListenerCategories(true);
                    }

                    @Override
                    public void onNext(BaseResponse<List<Category>> response) {
                        handleResponse(response);
                    }

                    public void handleResponse(final BaseResponse<List<Category>> response) {
                        Logger.warn("initTypeMagazine %s", JsonUtils.toJson(response));
                        if (response != null) {
                            if (response.data != null && response.data.size() > 0) {
                                categoryCache.put(TYPE_LISTENER_CODE, response.data);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String cacheKey = "{username}_{restype}_categoryList"
                                                .replace("{username}", AppConfig.getUserName() + "_" + AppConfig.getUserKey())
                                                .replace("{restype}", TYPE_LISTENER_CODE + "");
                                        CacheManager.getInstance(getActivity()).put(cacheKey, JsonUtils.toJson(response.data), 86400);
                                    }
                                }).start();
                            }
                        }
                        showListenerCategories(true);
                    }
                })
        );
    }

    /**
     * Fills the category list with listener categories, then loads issues for the category at
     * listenerCategoryIndex. It runs the same cache order as loadCategoryIssues, but calls the
     * industry issue request. With useCache false both caches are skipped.
     */
    private void showListenerCategories(final boolean useCache) {
        if (categoryCache.get(TYPE_LISTENER_CODE) == null) {
            setListVisible(false);
            // The empty-state tap retries the listener category load rather than the issue load.
            showEmpty("没有任何数据, 点击屏幕重试！", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadListenerCategories();
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    categoryAdapter = new CategoryAdapter(getActivity(), categoryCache.get(TYPE_LISTENER_CODE), TYPE_LISTENER_CODE);
                    mListView.setAdapter(categoryAdapter);
                }
            });

            // The issue load is handed to delayedHandler.b with 10L and turns on the loading state
            // inside the Runnable.
            delayedHandler.b(new Runnable() {
                @Override
                public void run() {
                    setListVisible(true);
                    // Same key layout as loadCategoryIssues with type 5. For example,
                    // "reader_42_5_c3_categoryIssueList" for category "c3".
                    final String key = "{username}_{restype}_{categoryid}_categoryIssueList"
                            .replace("{username}", AppConfig.loginState == 2 ?
                                    "_" + AppConfig.getUserKey() :
                                    AppConfig.getUserName() + "_" + AppConfig.getUserKey())
                            .replace("{restype}", TYPE_LISTENER_CODE + "")
                            .replace("{categoryid}", categoryCache.get(TYPE_LISTENER_CODE).get(listenerCategoryIndex).getId());

                    if (useCache &&
                            issueListCache.size() > 0 &&
                            issueListCache.get(key) != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showIssueList(key);
                            }
                        });
                    } else {
                        String cacheJson = CacheManager.getInstance(getActivity()).getAsString(key);
                        if (useCache && !StringUtils.isEmpty(cacheJson)) {
                            List<IssueInfo> issueInfoList = (List<IssueInfo>) JsonUtils.fromJson(
                                    cacheJson,
                                    new TypeToken<List<IssueInfo>>() {
                                    }.getType()
                            );
                            issueListCache.put(key, issueInfoList);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showIssueList(key);
                                }
                            });
                        } else if (instanceBase == null) {
                            Logger.error("instanceInfo is null");
                            showIssueList(key);
                        } else {
                            addSubscription(ApiClient.getInstance()
                                    .getListenerBookCategoryIssueList(
                                            "Resource.industryIssueList",
                                            1,
                                            categoryCache.get(TYPE_LISTENER_CODE).get(listenerCategoryIndex).getId(),
                                            String.valueOf(instanceBase.getId()),
                                            0, 0)
                                    .d(c.i.c_2.e())
                                    .a(c.a.b.a_2.a())
                                    .b(new ApiSubscriber<BaseResponse<List<IssueInfo>>>() {

                                        @Override
                                        protected void onSuccess(final BaseResponse<List<IssueInfo>> response) {
                                            if (response != null) {
                                                if (response.data != null && response.data.size() > 0) {
                                                    issueListCache.put(key, response.data);
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            CacheManager.getInstance(getActivity()).put(key, JsonUtils.toJson(response.data), 86400);
                                                        }
                                                    }).start();
                                                }
                                            }
                                            showIssueList(key);
                                        }

                                        @Override
                                        protected void onFailure(String message) {
                                            Logger.warn("getCategoryIssueList %s", message);
                                            showIssueList(key);
                                        }
                                    }));
                        }
                    }
                }
            }, 10L);
        }
    }


    /**
     * Category list adapter. listType decides which per-type index is drawn as selected, while a
     * click updates the index of currentType.
     */
    private class CategoryAdapter extends o<Category> {
        private int listType = TYPE_MAGAZINE_CODE;

        CategoryAdapter(Context context, List<Category> data, int type) {
            super(context, data, R.layout.item_year);
            this.listType = type;
        }

        @Override
        public void a(p helper, int type, final int index, Category category) {
            // The selected row gets the selected text state and the underline view; other rows
            // lose both. For example, with bookCategoryIndex 2, only row 2 of a book list is
            // marked.
            switch (listType) {
                case TYPE_MAGAZINE_CODE:
                    if (magazineCategoryIndex == index) {
                        markYearSelected(helper);
                    } else {
                        markYearUnselected(helper);
                    }
                    break;
                case TYPE_PAPER_CODE:
                    if (paperCategoryIndex == index) {
                        markYearSelected(helper);
                    } else {
                        markYearUnselected(helper);
                    }
                    break;
                case TYPE_BOOK_CODE:
                    if (bookCategoryIndex == index) {
                        markYearSelected(helper);
                    } else {
                        markYearUnselected(helper);
                    }
                    break;
                case TYPE_LISTENER_CODE:
                    if (listenerCategoryIndex == index){
                        markYearSelected(helper);
                    }else {
                        markYearUnselected(helper);
                    }
                    break;
                default:
                    break;
            }
            helper.b(R.id.item_year_context, category.getName());
            helper.b(R.id.item_year_container, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the tapped row as the current type's remembered category, so
                    // switching tabs and coming back keeps it.
                    switch (currentType) {
                        case TYPE_MAGAZINE_CODE:
                            magazineCategoryIndex = index;
                            currentCategoryIndex = magazineCategoryIndex;
                            break;
                        case TYPE_PAPER_CODE:
                            paperCategoryIndex = index;
                            currentCategoryIndex = paperCategoryIndex;
                            break;
                        case TYPE_BOOK_CODE:
                            bookCategoryIndex = index;
                            currentCategoryIndex = bookCategoryIndex;
                            break;
                        case TYPE_LISTENER_CODE:
                            listenerCategoryIndex = index;
                            currentCategoryIndex = listenerCategoryIndex;
                            break;
                        default:
                            break;
                    }
                    // The list row is marked checked at once, before the issue reload runs.
                    mListView.setItemChecked(currentCategoryIndex, true);
                    // The Runnable is handed to delayedHandler.b with 1L. It skips everything when
                    // the current type's category list is empty, and otherwise reloads issues with
                    // caches allowed and records a category-click statistic.
                    delayedHandler.b(new Runnable() {
                        @Override
                        public void run() {
                            if (categoryCache.get(currentType).size() > 0) {
                                if (listType == TYPE_LISTENER_CODE){
                                    // For listener books the whole category adapter is rebuilt,
                                    // which redraws the new selection as well.
                                    showListenerCategories(true);
                                }else {
                                    loadCategoryIssues(currentType, categoryCache.get(currentType).get(currentCategoryIndex).getId(), true);
                                }
                                Category category = categoryCache.get(currentType).get(currentCategoryIndex);
                                StatisticsUtils.recordCategoryClick(category.getId(), category.getName(), currentType);
                            }
                        }
                    }, 1L);
                    Logger.debug("mRecyclerView:" + index + ",mListViewCurrentPoint:" + magazineCategoryIndex);
                }
            });
        }
    }

    /**
     * Tapping the "no modules" area opens a web page in BaseWebActivity with a title and no bottom
     * bar.
     */
    @OnClick(R.id.bookstore_fragment_null_container)
    void onNullClick(View view){
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_TITLE", "示例书城售后服务");
        bundle.putString("BUNDLE_KEY_URL", "http://m.bookstore.example/club/forum/VxhVc-jp732G28Yo");
        bundle.putBoolean("BUNDLE_KEY_SHOW_BOTTOM_BAR", false);
        startActivity(BaseWebActivity.class, bundle);
    }

    float coverWidth;
    float coverHeight;

    /**
     * Grid card adapter. Each card shows cover, names, subscribe button and badges sized from
     * itemWidth and itemHeight. Clicks either subscribe or open the matching reader.
     */
    private class IssueCardAdapter extends o<IssueInfo> {

        IssueCardAdapter(Context context, List<IssueInfo> data) {
            super(context, data, R.layout.item_issue_bookan_subscribe);

        }


        @Override
        public void a(p helper, int type, int index, final IssueInfo issue) {
            TextView years = (TextView) helper.d(R.id.item_year_context);
            years.setText(issue.getResourceName());
            years.setMaxWidth((int) itemWidth);

            final TextView issueName = (TextView) helper.d(R.id.item_year_issuename);
            issueName.setMaxWidth((int) itemWidth);

            final TextView subscribe = (TextView) helper.d(R.id.item_subscribe);
            subscribe.setMaxWidth((int) itemWidth);

            // isSubscribe 0 draws the active subscribe button; any other value draws the
            // subscribed style.
            if (issue.getIsSubscribe() == 0) {
                subscribe.setText(getString(R.string.collect));
                subscribe.setTextColor(getResources().getColor(R.color.white));
                subscribe.setBackgroundResource(R.drawable.btn_round_shape_subscribe);

            } else {
                subscribe.setText(getString(R.string.collected));
                subscribe.setBackgroundResource(R.drawable.btn_round_shape_subscribed);
                subscribe.setTextColor(getResources().getColor(R.color.secondary_text));
            }

            // Runs on every bind, so scrolling a card back into view records it again.
            HistoryRecorder.record(issue);
            ImageView newTag = (ImageView) helper.d(R.id.iv_bookan_newtag);
            ImageView sell = (ImageView) helper.d(R.id.iv_bookan_sellwell);
            ImageView tts = (ImageView) helper.d(R.id.iv_bookan_tts);

            if (TtsSupport.isTtsAvailable(issue)) {
                tts.setVisibility(View.VISIBLE);
            } else {
                tts.setVisibility(View.GONE);
            }

            if (issue.getIsNew() == 1) {
                newTag.setVisibility(View.VISIBLE);
            } else {
                newTag.setVisibility(View.GONE);
            }
            if (issue.getIsSellWell() == 1) {
                sell.setVisibility(View.VISIBLE);
            } else {
                sell.setVisibility(View.GONE);
            }

            // The new-issue and best-seller badges are half the card width and the TTS badge a
            // third. For example, with itemWidth 250 they are 125×125 and 83×83 (int division).
            FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
            newParams.gravity = Gravity.LEFT | Gravity.TOP;
            newParams.topMargin = 0;
            newTag.setLayoutParams(newParams);

            FrameLayout.LayoutParams sellParams = new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
            sellParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            sell.setLayoutParams(sellParams);

            FrameLayout.LayoutParams ttsParams = new FrameLayout.LayoutParams((int) itemWidth / 3, (int) itemWidth / 3);
            ttsParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            tts.setLayoutParams(ttsParams);


            // Issue names show for magazine, paper and listener types; book cards hide them.
            if (currentType == TYPE_MAGAZINE_CODE || currentType == TYPE_PAPER_CODE || currentType == TYPE_LISTENER_CODE) {
                helper.n(R.id.item_year_issuename, View.VISIBLE);
                issueName.setText(issue.getIssueName());
            } else {
                helper.n(R.id.item_year_issuename, View.GONE);
            }
            ImageView imageCover = (ImageView) helper.d(R.id.item_year_cover);
            // The cover uses the computed card size, e.g. 250×345. The request shows
            // R.drawable.temp through its d and j calls.
            imageCover.setLayoutParams(new FrameLayout.LayoutParams((int) itemWidth, (int) itemHeight));
            String imgUrl = IssueHelper.getCoverUrl(issue);
            l.a(BookStoreFragment.this)
                    .a(imgUrl)
                    .d(R.drawable.temp)
                    .j(R.drawable.temp)
                    .a(imageCover);
            helper.b(R.id.item_subscribe, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login state 2 gets a prompt instead of a subscribe: confirm opens login and
                    // finishes the host Activity, and close only dismisses the prompt.
                    if (AppConfig.loginState == 2) {

                        android.support.v7.app.c_2.a_2 builder = new android.support.v7.app.c_2.a_2(getActivity());
                        View view = View.inflate(getActivity(), R.layout.dialog_no_login_has_closeimg, null);
                        ((TextView) view.findViewById(R.id.tv_dialog_content)).setText("您还未登录，无法订阅！");
                        view.findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(LoginV2Activity.class);
                                getActivity().finish();
                            }
                        });

                        builder.b(view);
                        builder.a(false);
                        final android.support.v7.app.c_2 dialog = builder.b();
                        view.findViewById(R.id.iv_dialog_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        dialog.show();
                        StatisticsUtils.recordSubscribeClick(false, issue, 20006);

                    } else if (issue.getIsSubscribe() == 1) {
                        StatisticsUtils.recordSubscribeClick(false, issue, 20006);
                    } else {
                        StatisticsUtils.recordSubscribeClick(true, issue, 20006);
                        // In login state 0 the subscription is kept only on the device, in
                        // SubscribeStore and AppConfig.setSubscribed, with no server call.
                        if (AppConfig.loginState == 0) {
                            subscribe.setText(getString(R.string.collected));
                            subscribe.setBackgroundResource(R.drawable.btn_round_shape_subscribed);
                            subscribe.setTextColor(getResources().getColor(R.color.secondary_text));
                            issue.setIsSubscribe(1);
                            SubscribeStore.getInstance().add(issue.getIssueId());
                            SubscribeStore.getInstance().add(JsonUtils.toJson(issue), issue.getIssueId());
                            AppConfig.setSubscribed(issue.getIssueId(), true);
                        } else {
                            subscribe.setText(getString(R.string.collected));
                            subscribe.setBackgroundResource(R.drawable.btn_round_shape_subscribed);
                            subscribe.setTextColor(getResources().getColor(R.color.secondary_text));
                            issue.setIsSubscribe(1);
                            SubscribeStore.getInstance().remove(issue.getIssueId());
                            SubscribeStore.getInstance().remove(JsonUtils.toJson(issue), issue.getIssueId());

                            AppConfig.setUserSubscribed(AppConfig.userInfo.getUserId() + "_" + issue.getIssueId(), true);
                            UserInfoHelper.record(issue);
                            addSubscription(ApiClient.getPersonApi().
                                    addPersonData("User.infoAdd", AppConfig.accountId, AppConfig.getOrgId(), 1, UserInfoHelper.fieldA, UserInfoHelper.fieldB, UserInfoHelper.fieldC, UserInfoHelper.fieldD)
                                    .d(c.i.c_2.e())
                                    .a(c.a.b.a_2.a())
                                    .b(new ApiSubscriber<BaseResponse<Result>>() {
                                        @Override
                                        protected void onSuccess(BaseResponse<Result> resu) {
                                            // Status 2 marks the session expired and opens login;
                                            // the optimistic UI is left as it is.
                                            if (resu.status == 2) {
                                                AppConfig.loginState = 2;
                                                ToastUtils.makeText(getActivity().getApplication(), "登入过期，请重新登入", Toast.LENGTH_SHORT).show();
                                                startActivity(LoginV2Activity.class);
                                            } else {
                                                // Any other non-zero status shows the server's
                                                // errorCode, then calls onError to undo the
                                                // optimistic change.
                                                if (resu.status != 0) {
                                                    ToastUtils.makeText(getActivity().getApplication(), resu.errorCode, Toast.LENGTH_SHORT).show();
                                                    onError(resu.errorCode);
                                                }
                                            }

                                        }

                                        @Override
                                        protected void onError(String message) {
                                            issue.setIsSubscribe(0);
                                            AppConfig.setUserSubscribed(AppConfig.userInfo.getUserId() + "_" + issue.getIssueId(), false);
                                            IssueCardAdapter.this.f_();
                                        }
                                    })
                            );
                        }
                    }
                }
            });


            // Opening a card records the open against the current category, then checks network,
            // login state and ownership before picking a reader.
            helper.b(R.id.item_issue_cardview, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final int index;
                    // Picks the current type's remembered category index; anything other than 1, 2
                    // or 3 uses the listener index.
                    index = currentType == TYPE_MAGAZINE_CODE ? magazineCategoryIndex : currentType == TYPE_PAPER_CODE ? paperCategoryIndex : currentType == TYPE_BOOK_CODE ?
                            bookCategoryIndex : listenerCategoryIndex;
                    final String categoryId = categoryCache.get(currentType).get(index).getId();

                    StatisticsUtils.recordIssueOpen(issue, categoryId);
                    if (!NetworkUtils.isConnected(getActivity())) {
                        ToastUtils.makeText(getActivity(), "请打开网络！", Toast.LENGTH_SHORT).show();
                    } else if (AppConfig.loginState == 0 && AppConfig.getLoginType() == 1) {
                        startActivity(ActiveOrgToPersonV2Activity.class);
                    } else {
                        if (AppConfig.loginState == 2) {
                            android.support.v7.app.c_2.a_2 builder = new android.support.v7.app.c_2.a_2(getActivity());
                            View view = View.inflate(getActivity(), R.layout.dialog_no_login_has_closeimg, null);
                            ((TextView) view.findViewById(R.id.tv_dialog_content)).setText("您还未登录，无法阅读！");
                            view.findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(LoginV2Activity.class);
                                    getActivity().finish();
                                }
                            });

                            builder.b(view);
                            builder.a(false);
                            final android.support.v7.app.c_2 dialog = builder.b();
                            view.findViewById(R.id.iv_dialog_close).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                            dialog.show();


                        } else {
                            // Reader choice: resource type 2 opens the paper reader. EPUB issues
                            // open the EPUB reader only while online. Landscape with landscape
                            // enabled opens the landscape magazine reader, and every other case
                            // opens the portrait magazine reader.
                            if (AppConfig.isIssueOwned(issue.getIssueId())) {
                                if (issue.getResourceType() == 2) {
                                    startActivity(PaperReaderSimpleActivity.class, PaperReaderSimpleActivity.buildBundle(issue));
                                } else if (IssueHelper.isEpubIssue(issue) && NetworkUtils.isConnected(getActivity())) {
                                    startActivity(EpubReaderActivity.class, EpubReaderActivity.buildBundle(issue));
                                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                                        && AppConfig.isLandscapeEnabled()) {
                                    startActivity(MagazineReaderLandscapeActivity.class, MagazineReaderLandscapeActivity.buildBundle(issue));
                                } else {
                                    startActivity(MagazineReaderActivity.class, MagazineReaderActivity.buildBundle(issue));
                                }
                            } else {
                                // An issue that is not owned needs a coin count above 0; at 0 or
                                // below, the no-coin dialog shows instead.
                                if (AppConfig.getCoinCount() <= 0) {
                                    AppConfig.showNoCoinDialog(getActivity());
                                } else {
                                    if (issue.getResourceType() == 2) {
                                        startActivity(PaperReaderSimpleActivity.class, PaperReaderSimpleActivity.buildBundle(issue));
                                    } else if (IssueHelper.isEpubIssue(issue) && NetworkUtils.isConnected(getActivity())) {
                                        startActivity(EpubReaderActivity.class, EpubReaderActivity.buildBundle(issue));
                                    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                                            && AppConfig.isLandscapeEnabled()) {
                                        startActivity(MagazineReaderLandscapeActivity.class, MagazineReaderLandscapeActivity.buildBundle(issue));
                                    } else {
                                        startActivity(MagazineReaderActivity.class, MagazineReaderActivity.buildBundle(issue));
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
     * Adapter for checkable recommendation cards. An isChecked of 0 means checked here, matching
     * the filter in onSubscribeConfirm.
     */
    private class IssueSubscribeAdapter extends o<IssueInfo> {

        IssueSubscribeAdapter(Context context, List<IssueInfo> data) {
            super(context, data, R.layout.item_issue_subscribe_bookan);
        }

        @Override
        public void a(p helper, int type, int index, final IssueInfo issue) {
            TextView years = (TextView) helper.d(R.id.item_year_context);
            years.setText(issue.getResourceName());
            years.setMaxWidth((int) coverWidth);
            TextView issueName = (TextView) helper.d(R.id.item_year_issuename);
            issueName.setMaxWidth((int) coverWidth);
            final CheckBox cb = (CheckBox) helper.d(R.id.item_subscribe_cb);
            // isChecked 0 draws a ticked box and any other value an empty one.
            if (issue.getIsChecked() == 0) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
            // The issue name is shown from the issue's own resource type, 1 or TYPE_PAPER_VALUE,
            // not from currentType.
            if (issue.getResourceType() == 1 || issue.getResourceType() == TYPE_PAPER_VALUE) {
                helper.n(R.id.item_year_issuename, View.VISIBLE);
                issueName.setText(issue.getIssueName());
            } else {
                helper.n(R.id.item_year_issuename, View.GONE);
            }

            ImageView imageCover = (ImageView) helper.d(R.id.item_year_cover);
            imageCover.setLayoutParams(new RelativeLayout.LayoutParams((int) coverWidth, (int) coverHeight));
            String imgUrl = IssueHelper.getCoverUrl(issue);
            l.a(BookStoreFragment.this)
                    .a(imgUrl)
                    .d(R.drawable.temp)
                    .j(R.drawable.temp)
                    .a(imageCover);
            helper.b(R.id.item_issue_cardview, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the box, stores the new state with 0 as checked, counts items in d
                    // with isChecked 0, and sends that count as message 1 to delayedHandler.a. For
                    // example, ticking a third item sends arg1 3.
                    cb.setChecked(cb.isChecked() ? false : true);
                    issue.setIsChecked(cb.isChecked() ? 0 : 1);
                    int selectedSize = 0;
                    for (IssueInfo info : IssueSubscribeAdapter.this.d) {
                        if (info.getIsChecked() == 0) {
                            selectedSize += 1;
                        }
                    }
                    Message message = Message.obtain();
                    message.what = 1;
                    message.arg1 = selectedSize;
                    delayedHandler.a(message);
                }
            });
        }


    }

    /**
     * Search opens with the current type code, so it starts on the type the user is browsing.
     */
    private void openSearch() {
        Bundle bundle = new Bundle();
        bundle.putInt("searchType", currentType);
        startActivity(SearchV2Activity.class, bundle);
    }

    private void openHomeMenu() {
        ((HomeActivity) getActivity()).openMenu();
    }

    /**
     * Returns the resource count of the type from the instance info. It returns 0 when the info is
     * missing and for the listener type, which has no case.
     */
    private int getTypeCount(int type) {
        int count = 0;
        if (instanceBase == null) return count;
        switch (type) {
            case TYPE_MAGAZINE_CODE:
                count = instanceBase.getMagazine();
                break;

            case TYPE_PAPER_CODE:
                count = instanceBase.getPaper();
                break;

            case TYPE_BOOK_CODE:
                count = instanceBase.getBook();
                break;
        }
        return count;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_bookstore, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Search needs a network connection, and the home item opens HomeActivity's menu. Every item,
     * handled or not, returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                if (NetworkUtils.isConnected(getActivity())) {
                    openSearch();
                } else {
                    ToastUtils.makeText(getActivity(), "请打开网络！", Toast.LENGTH_SHORT).show();
                }

                break;
            case android.R.id.home:
                openHomeMenu();
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * Marks a category row as selected by setting the text's selected state and showing the
     * underline view; markYearUnselected undoes both.
     */
    private void markYearSelected(p helper) {
        TextView context = (TextView) helper.d(R.id.item_year_context);
        context.setSelected(true);
        helper.n(R.id.item_year_line, View.VISIBLE);
    }

    private void markYearUnselected(p helper) {
        TextView context = (TextView) helper.d(R.id.item_year_context);
        context.setSelected(false);
        helper.n(R.id.item_year_line, View.GONE);
    }

    /**
     * onStart pairs with onStop, and reshows the loading dialog if a load was in progress when the
     * fragment stopped.
     */
    @Override
    public void onStart() {
        super.onStart();
        org.greenrobot.eventbus.c_2.a().a(this);
        if (loadingShowing) {
            showLoading(true);
        }
    }

    /**
     * 显示订阅推荐
     */

    private void showSubscribeDialog(final String key) {
        // Setting the per-user flag first means bindIssueList will not offer the recommendation
        // again, even if this dialog is dismissed without subscribing.
        SpUtils.putBoolean(Constants.SUBSCRIBE_KEY_TEMPLATE.replace("{useid}", AppConfig.getUserKey() + ""), true);
        subscribeRecommendLoading = false;
        subscribeDialog = SubscribeDialogFragment.newInstance(recommendIssueList, key);
        // Not cancelable, so it closes only through its own confirm or dismiss callbacks.
        subscribeDialog.setCancelable(false);
        subscribeDialog.show(getChildFragmentManager(), "subscribefragment");

    }

    /**
     * Copies the checked recommendations into AppConfig.pendingIssues and saves them as JSON on a
     * background executor. It then acts by login state: 2 shows a login prompt, 1 starts
     * subscribeIssues, and 0 does nothing further.
     */
    @Override
    public void onSubscribeConfirm(String key) {
        AppConfig.pendingIssues.clear();
        for (IssueInfo info : recommendIssueList) {
            if (info.getIsChecked() == 0)
                AppConfig.pendingIssues.add(info);
        }

        ExecutorUtils.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                SpUtils.putString("subscribe_issues", JsonUtils.toJson(AppConfig.pendingIssues));
            }
        });
        int loginState = AppConfig.loginState;
        if (loginState == 2) {
            android.support.v7.app.c_2.a_2 builder = new android.support.v7.app.c_2.a_2(getActivity());
            View view = View.inflate(getActivity(), R.layout.dialog_no_login_has_closeimg, null);
            // The close icon is hidden, so the only way out of this prompt is confirm, which opens
            // login and finishes the host Activity.
            view.findViewById(R.id.iv_dialog_close).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.tv_dialog_content)).setText("您还未登录，无法订阅！");
            view.findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(LoginV2Activity.class);
                    getActivity().finish();
                }
            });

            builder.b(view);
            builder.a(false);
            final android.support.v7.app.c_2 dialog = builder.b();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.show();

            // The recommendation dialog is closed here; subscribeIssues closes it for state 1 once
            // the server replies.
            subscribeDialog.dismiss();
            subscribeButton = null;
        } else if (loginState == 1) {
            subscribeIssues(true, key);
        }
    }

    @Override
    public void onSubscribeDismiss() {
        subscribeDialog.dismiss();
        subscribeButton = null;
    }
}
