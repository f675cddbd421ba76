/*
 * Shows the issues of one category and its subcategories as a paged list or grid, with a toolbar
 * dropdown for switching subcategory and per-issue subscribe and open actions. initData puts the
 * root category first in subCategories, followed by its sublevels. initView then builds the
 * toolbar, the RecyclerView and load-more, and selects the root category. loadIssues asks for a
 * total count and then page 1, or for load-more the next page, and appends each page to the shared
 * issues list that IssueAdapter renders. requestSeq makes callbacks from a superseded category
 * load return early. displayMode, spanCount, itemWidth and itemHeight are shared by the menu
 * toggle, updateLayoutMetrics and the adapter's binding.
 */
package com.raldavan.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Observable;
import rx.schedulers.Schedulers;

import cn.com.teldadex.R;

import com.ajguan.library.EasyRefreshLayout;
import com.ajguan.library.LoadModel;
import com.raldavan.activity.loginv2.LoginV2Activity;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.UrlFactory;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.BaseActivity;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.config.SubscriptionStore;
import com.raldavan.db.SubscribeStore;
import com.raldavan.dialog.LoginDialog;
import com.raldavan.image.ImageLoader;
import com.raldavan.manager.DialogManager;
import com.raldavan.model.Category;
import com.raldavan.model.CategoryIssueCount;
import com.raldavan.model.IssueInfo;
import com.raldavan.model.Result;
import com.raldavan.model.instance.LibraryListModel;
import com.raldavan.model.instance.Response;
import com.raldavan.navigation.Navigator;
import com.raldavan.utils.DensityUtils;
import com.raldavan.utils.EventTracker;
import com.raldavan.utils.ItemUtils;
import com.raldavan.utils.JsonUtils;
import com.raldavan.utils.LibraryTypes;
import com.raldavan.utils.SyncParams;
import com.raldavan.utils.ViewUtils;
import com.raldavan.utils.network.NetworkUtils;
import com.raldavan.widget.SpaceItemDecoration;
import com.raldavan.widget.ToastUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.byteam.superadapter.IMulItemViewType;
import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

/**
 * 期刊分类
 */

public class BookStoreMoreActivity extends BaseActivity {

    /**
     * Bundle keys read in initData; callers must supply both parcelables, otherwise initView sets
     * up nothing and no data is loaded.
     */
    public static final String LIBRARY_MODEL_MORE_EXTRA = "librarymodel_more";
    public static final String CATEGORY_MORE_EXTRA = "category_more";
    /**
     * These values serve as both the display mode and the RecyclerView view type, because
     * getItemViewType returns displayMode directly; getLayoutId maps 1 to the list-row layout.
     */
    private static final int TYPE_LIST = 1;
    private static final int TYPE_GRID = 2;
    @BindView(R.id.rv_bookstore_more)
    RecyclerView mRecyclerView;
    @BindView(R.id.erl_refresh)
    EasyRefreshLayout pullUpRefreshView;
    @BindView(R.id.common_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.common_toolbar_title_tv)
    TextView mToolbarTitle;
    @BindView(R.id.avi)
    AVLoadingIndicatorView loadingView;
    //网络错误界面
    @BindView(R.id.base_shelf_error_container)
    LinearLayout mErrorContainer;

    @BindView(R.id.base_shelf_takeview)
    RelativeLayout mErrorLayout;

    /**
     * Created on the first title click and reused after that; onBackPressed checks it so that Back
     * closes the dropdown before closing the activity.
     */
    PopupWindow popupWindow;
    IssueAdapter issueAdapter;
    /**
     * Root category from the intent. Any entry whose id matches it, ignoring case, is labelled
     * "全部" in the title and in the dropdown, and IssueAdapter reports clicks against this id.
     */
    private Category category;
    /**
     * Backs CategoryPopupAdapter directly: the root category at index 0, followed by its sublevels
     * in their given order.
     */
    private List<Category> subCategories = new ArrayList<>();
    /**
     * Category whose issues are shown and paged. loadIssues falls back to the root category when
     * this is null.
     */
    private Category currentCategory;
    /**
     * Columns for gridLayoutManager: the integer resource in grid mode and 1 in list mode. Set
     * only by updateLayoutMetrics.
     */
    private int spanCount;
    private LibraryListModel libraryListModel;
    private int libraryType;
    private int displayMode = TYPE_LIST;
    private GridLayoutManager gridLayoutManager;
    /**
     * The same list instance is handed to IssueAdapter, so it is cleared and appended in place and
     * never reassigned; the adapter is told of changes through notifyDataSetChanged.
     */
    private List<IssueInfo> issues = new ArrayList<>();
    /**
     * Cell size computed from the grid column count even in list mode. Cover size and badge sizes
     * are derived from it.
     */
    private float itemWidth;
    private float itemHeight;
    /**
     * 1-based page most recently requested. A fresh load resets it to 1, and each load-more
     * increments it before checking it against totalPages.
     */
    private int pageIndex;
    /**
     * Page count derived from the count request; it is only overwritten when that response
     * succeeds with data.
     */
    private int totalPages;
    /**
     * Generation counter bumped by each fresh load. Callbacks compare it with the value they
     * captured so that results for an earlier category are dropped.
     */
    private int requestSeq;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_bookstore_more;
    }

    @Override
    protected void initData(Bundle extras) {
        // Both extras are read before initView runs, which depends on subCategories already being
        // filled.
        category = extras.getParcelable(CATEGORY_MORE_EXTRA);
        libraryListModel = extras.getParcelable(LIBRARY_MODEL_MORE_EXTRA);
        if (category != null && libraryListModel != null) {

            subCategories.clear();
            if (category.getSublevels() != null && category.getSublevels().size() != 0) {
                subCategories.addAll(category.getSublevels());
            }
            // The parent is inserted at index 0 after the sublevels are added, so index 0 always
            // means "all of this category". Example: sublevels [A, B] give [root, A, B].
            subCategories.add(0, category);
        }

    }

    @Override
    protected View getHeaderView() {
        return mErrorLayout;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected BackDirection getBackDirection() {
        return BackDirection.LEFT;
    }

    @Override
    protected void initView() {

        // With a missing extra the screen stays empty: no toolbar setup, no adapter and no
        // request. The blank toolbar title leaves only the custom title TextView visible.
        if (category != null && libraryListModel != null) {
            //赋值
            libraryType = LibraryTypes.getLibraryType(libraryListModel);

            //标题
            mToolbar.setTitle("");
            setSupportActionBar(mToolbar);
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            // Index 0 is the root category, so the first title reads the root name followed by
            // "全部".
            mToolbarTitle.setVisibility(View.VISIBLE);
            updateToolbarTitle(subCategories.get(0));

            //刊物列表
            setupRecyclerView();

            //toolbar点击事件
            setupToolbarTitleClick();


            //加载书籍数据
            selectCategory(subCategories.get(0));


            //上拉刷新
            pullUpRefreshView.setEnablePullToRefresh(false);
            // Pull-to-refresh is disabled, so only load-more fires. It pages currentCategory
            // through refreshCategory, and onRefreshing is intentionally a no-op.
            pullUpRefreshView.setLoadMoreModel(LoadModel.COMMON_MODEL);
            pullUpRefreshView.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
                @Override
                public void onLoadMore() {
                    refreshCategory(currentCategory);
                }

                @Override
                public void onRefreshing() {

                }


            });
        }
    }

    private void setupRecyclerView() {

        // Runs first so spanCount is set before the GridLayoutManager is built; in the initial
        // list mode that gives one column.
        updateLayoutMetrics();
        gridLayoutManager = new GridLayoutManager(this, spanCount);
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(getApplicationContext(), 0,
                (int) getResources().getDimension(R.dimen.space_3), getResources().getColor(R.color.translucent05));
        mRecyclerView.addItemDecoration(spaceItemDecoration);
        // Passing null for the multi-type support leaves the view types to this adapter's
        // offerMultiItemViewType override.
        issueAdapter = new IssueAdapter(this, issues, null);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(issueAdapter);
    }

    private void setupToolbarTitleClick() {

        mToolbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against building a PopupWindow on an activity that is finishing or
                // destroyed.
                if (!isActivityAlive(BookStoreMoreActivity.this)) {
                    return;
                }
                View contentView = LayoutInflater.from(BookStoreMoreActivity.this).inflate(R.layout.popup_bookstore_more, null);
                // The window and its size, background and touch settings are configured once;
                // later clicks reuse it and only update listeners and the adapter.
                if (popupWindow == null) {
                    popupWindow = new PopupWindow(BookStoreMoreActivity.this);
                    popupWindow.setContentView(contentView);
                    popupWindow.setWidth(-1);
                    // Width -1 is MATCH_PARENT. The height is the screen height minus the space_48
                    // dimension and the status bar height, so the dropdown fills the area below
                    // the anchor.
                    popupWindow.setHeight(AppContext.getScreenHeight(getApplication()) - (int) getResources().getDimension(R.dimen.space_48) - AppContext.getStatusBarHeight(getApplicationContext()));
                    //设置点击外部，窗口关闭
                    popupWindow.setOutsideTouchable(true);
                    // Focusable plus outside-touchable lets a tap outside the window or the Back
                    // key dismiss it, which then fires the dismiss listener.
                    popupWindow.setFocusable(true);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.viewfinder_mask)));
                }

                // Clearing the selected state when the window closes, by any route, returns the
                // title's arrow selector to its closed look.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        mToolbarTitle.setSelected(false);
                    }
                });

                contentView.findViewById(R.id.fl_pop_root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                });


                RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_pop);
                recyclerView.setLayoutManager(new LinearLayoutManager(BookStoreMoreActivity.this));
                CategoryPopupAdapter popupAdapter = new CategoryPopupAdapter(BookStoreMoreActivity.this);
                recyclerView.setAdapter(popupAdapter);
                recyclerView.addItemDecoration(new DividerItemDecoration(BookStoreMoreActivity.this, DividerItemDecoration.VERTICAL));

                // The title acts as a toggle: it shows the dropdown under the toolbar and marks
                // the title selected, or dismisses the window if it is already open.
                if (!popupWindow.isShowing()) {
                    popupWindow.showAsDropDown(mToolbar);
                    mToolbarTitle.setSelected(true);
                } else {
                    popupWindow.dismiss();
                }
            }
        });

    }

    private void updateToolbarTitle(Category category) {
        //标题
        if (category != null) {

            // Matching on the id, ignoring case, rather than on the object tells the root entry
            // apart from a subcategory. Example: root "Sports" with sub "Football" gives "Sports
            // Football".
            if (this.category.getId().equalsIgnoreCase(category.getId())) {

                mToolbarTitle.setText(this.category.getName() + "  全部");
            } else {

                mToolbarTitle.setText(this.category.getName() + "  " + category.getName());
            }
            Drawable drawable = getResources().getDrawable(R.drawable.arrow_selector);
            // setCompoundDrawables requires bounds that are already set, so the drawable is sized
            // to its intrinsic minimum before it is attached on the right.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mToolbarTitle.setCompoundDrawables(null, null, drawable, null);
            mToolbarTitle.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.space_2));
        }
    }

    private void loadIssues(boolean isRefresh) {
        Observable observable = null;
        // Covers refreshCategory or showError retries that arrive before any category is selected,
        // so the root category is used.
        if (currentCategory == null) {
            currentCategory = category;
        }

        // A fresh load bumps the generation, restarts at page 1 and empties the list before the
        // request, so the next successful page replaces what was shown.
        if (!isRefresh) {
            requestSeq++;
            pageIndex = 1;
            issues.clear();
            //获取刊物总数
            observable = RetrofitManager.getService().getCategoryIssueListCountV2("resource/categoryIssuesCount", libraryListModel.getType(),
                    currentCategory.getId(), String.valueOf(AppConfig2.getInstanceId()))
                    .flatMap(new Func1<Response<CategoryIssueCount>, Observable<Response<List<IssueInfo>>>>() {
                        @Override
                        public Observable<Response<List<IssueInfo>>> call(Response<CategoryIssueCount> categoryIssueCountResponse) {
                            if (categoryIssueCountResponse.isSuccess() && categoryIssueCountResponse.data != null) {
                                // Rounds the total up to whole pages of 60. Example: 125 issues
                                // give ceil(2.08) = 3 pages. If the count fails, the previous
                                // totalPages stays in effect.
                                totalPages = (int) Math.ceil(categoryIssueCountResponse.data.getTotalNum() / 60.0);
                            }
                            // The first page is requested after the count whether or not the count
                            // succeeded; pageIndex here is the 1 set above.
                            return RetrofitManager.getService().getCategoryIssueListV2("resource/categoryIssues", libraryListModel.getType(),
                                    currentCategory.getId(), String.valueOf(AppConfig2.getInstanceId()), pageIndex, 0);
                        }
                    });
        } else {
            pageIndex++;
            // Past the last page no request is made. Example: totalPages 3 and pageIndex 3, then a
            // pull makes it 4 > 3, so the "nothing more" state shows and the load view closes
            // after 1000 ms.
            if (pageIndex > totalPages) {
                pullUpRefreshView.loadNothing();
                pullUpRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullUpRefreshView.closeLoadView();
                    }
                }, 1000);
                return;
            }
            observable = RetrofitManager.getService().getCategoryIssueListV2("resource/categoryIssues", libraryListModel.getType(),
                    currentCategory.getId(), String.valueOf(AppConfig2.getInstanceId()), pageIndex, 0);
        }

        // Captures the generation at request time. A load-more does not bump requestSeq, so it
        // stays valid unless a new category load starts while it is in flight.
        final int seq = requestSeq;
        addSubscription(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<List<IssueInfo>>>() {
                    @Override
                    protected void onSuccess(Response<List<IssueInfo>> listResponse) {
                        if (isActivityAlive(BookStoreMoreActivity.this)) {
                            // A stale result is dropped without touching the list, but a load-more
                            // must still end its spinner or the footer would stay in the loading
                            // state.
                            if (seq != requestSeq) {
                                if (isRefresh) {
                                    pullUpRefreshView.loadMoreComplete();
                                }
                                return;
                            }
                            // An empty or missing page is handled like a failure, so showError
                            // replaces the list with the error view.
                            if (listResponse != null && listResponse.data != null && listResponse.data.size() > 0) {
                                showContent(isRefresh);
                                issues.addAll(listResponse.data);
                                if (issueAdapter != null) {
                                    issueAdapter.notifyDataSetChanged();
                                }
                            } else {
                                showError(currentCategory, isRefresh);
                            }
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        // Unlike onSuccess, this path only checks liveness for the stale load-more
                        // case; showError does its own liveness check.
                        if (seq != requestSeq) {
                            if (isRefresh && isActivityAlive(BookStoreMoreActivity.this)) {
                                pullUpRefreshView.loadMoreComplete();
                            }
                            return;
                        }
                        showError(currentCategory, isRefresh);
                    }
                }));
    }

    public void selectCategory(Category category) {

        // Sets the category before loadIssues so the count and page requests use it. It always
        // restarts at page 1 with the spinner showing.
        currentCategory = category;
        showLoading();
        loadIssues(false);

    }

    public void refreshCategory(Category category) {
        // A null category skips the request and goes straight to the failed load-more state with a
        // retry button.
        if (category == null) {
            showError(category, true);
        } else {
            loadIssues(true);
        }
    }

    private void showLoading() {
        // The list and the error view are hidden while the spinner runs, so a category switch
        // never shows the previous category's issues.
        mRecyclerView.setVisibility(View.GONE);
        mErrorContainer.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.show();
    }

    private void showContent(boolean isRefresh) {
        mRecyclerView.setVisibility(View.VISIBLE);
        mErrorContainer.setVisibility(View.GONE);
        loadingView.hide();
        loadingView.setVisibility(View.GONE);
        // Only a load-more has a footer spinner to end; fresh loads leave the load-more view
        // alone.
        if (isRefresh) {
            pullUpRefreshView.loadMoreComplete();
        }
    }


    private void showError(final Category category, final boolean isRefresh) {
        // Asynchronous callbacks can arrive after the activity is gone, so view changes are
        // skipped in that case.
        if (!isActivityAlive(this)) {
            return;
        }
        loadingView.hide();
        loadingView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mErrorContainer.setVisibility(View.VISIBLE);
        if (isRefresh) {
            pullUpRefreshView.loadMoreFail();
        }
        // Retrying calls selectCategory with the category given here, which reloads from page 1.
        // With a null category, loadIssues falls back to the root category.
        showErrorPage(true, getString(R.string.load_data_fail_msg), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCategory(category);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps repeated calls to onCreateOptionsMenu from adding the list/grid
        // item twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_list) {
            // Each tap on the menu item switches between the list and grid modes.
            if (displayMode == TYPE_LIST) {
                displayMode = TYPE_GRID;

            } else {
                displayMode = TYPE_LIST;

            }

            // The span count must change together with displayMode; notifyDataSetChanged then
            // rebinds every row so getItemViewType picks the matching layout.
            updateSpanCount();
            if (issueAdapter != null) {
                issueAdapter.notifyDataSetChanged();
            }
            updateMenuIcon(item);
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateSpanCount() {
        updateLayoutMetrics();

        if (gridLayoutManager != null) {
            gridLayoutManager.setSpanCount(spanCount);
        }
    }

    private void updateMenuIcon(MenuItem item) {

        // The icon shows the menu_list drawable while in grid mode and menu_grid while in list
        // mode.
        if (displayMode == TYPE_GRID) {
            item.setIcon(getResources().getDrawable(R.drawable.menu_list));
        } else {
            item.setIcon(getResources().getDrawable(R.drawable.menu_grid));
        }

    }

    /**
     * 更新显示参数
     */
    public void updateLayoutMetrics() {
        // The integer resource lets the grid column count vary by device configuration; it is also
        // used to size cells in list mode.
        spanCount = getResources().getInteger(R.integer.main_fragment_type_weight);
        // Cell width is the screen width less one space_16 per column, divided by the columns.
        // Example: 1080 px, 3 columns and 48 px spacing give (1080 - 144) / 3 = 312 px.
        float categoryNameMaxWidth = (AppContext.getScreenWidth(this) - (float) spanCount * getResources().getDimension(R.dimen.space_16)) / (float) spanCount;
        itemWidth = categoryNameMaxWidth;
        // The cover height keeps a 1.38 ratio to the width, so 312 px wide gives about 430 px
        // tall.
        itemHeight = categoryNameMaxWidth * 1.38f;

        // The grid count is set again only in grid mode; list mode uses one column while keeping
        // the grid-based itemWidth.
        if (displayMode == TYPE_GRID) {
            spanCount = getResources().getInteger(R.integer.main_fragment_type_weight);

        } else {
            spanCount = 1;

        }
    }

    @Override
    public void onBackPressed() {

        // An open dropdown takes the Back key first; only a second press leaves the activity.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 分类
     */
    private class CategoryPopupAdapter extends SuperAdapter<Category> {

        /**
         * Uses subCategories itself as its data, so the dropdown reflects the list built in
         * initData.
         */
        public CategoryPopupAdapter(Context context) {
            super(context, subCategories, R.layout.item_book_store_more_pop);
        }

        @Override
        public void onBind(SuperViewHolder holder, int position, int itemViewType, final Category category) {

            TextView textView = holder.findViewById(R.id.tv_book_store_more_category_name);
            // Shows "全部" for the root entry and the plain name for subcategories; the title reuses
            // this distinction in updateToolbarTitle.
            if (BookStoreMoreActivity.this.category.getId().equalsIgnoreCase(category.getId())) {

                textView.setText("全部");
            } else {

                textView.setText(category.getName());
            }

            // Title update, page-1 reload and dismissal happen in this order, then the click is
            // reported with a final flag of 1 when libraryType is 5 and 0 otherwise.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //切换
                    updateToolbarTitle(category);
                    selectCategory(category);
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }

                    //跟踪
                    EventTracker.trackCategoryClick(EventTracker.getLibraryTag(libraryListModel), libraryListModel.getId(), category.getId(), category.getName(), libraryType, libraryType == 5 ? 1 : 0);

                }
            });

        }
    }

    /**
     * 刊物列表适配
     */
    private class IssueAdapter extends SuperAdapter<IssueInfo> {

        /**
         * The list passed in is the activity's issues list, so the activity's changes to it are
         * what the adapter shows.
         */
        public IssueAdapter(Context context, List<IssueInfo> datas, IMulItemViewType<IssueInfo> itemSupport) {
            super(context, datas, itemSupport);
        }

        @Override
        public void onBind(SuperViewHolder holder, int position, int itemViewType, final IssueInfo issue) {
            TextView context = holder.findViewById(R.id.item_year_context);
            context.setText(issue.getResourceName());
            final TextView issuename = holder.findViewById(R.id.item_year_issuename);
            final ImageView cover = holder.findViewById(R.id.item_year_cover);
            final TextView subscribe = holder.findViewById(R.id.item_subscribe);

            // Fixed widths and the cover size apply only in grid mode; list rows keep whatever
            // sizes their layout defines.
            if (spanCount > 1) {
                context.setMaxWidth((int) itemWidth);
                issuename.setMaxWidth((int) itemWidth);
                subscribe.setMaxWidth((int) itemWidth);
                cover.setLayoutParams(new FrameLayout.LayoutParams((int) itemWidth, (int) itemHeight));
            }
            //刷新是否订阅UI
            if (SubscriptionStore.isSubscribed(issue)) {
                issue.setIsSubscribe(1);
            } else {
                issue.setIsSubscribe(0);
            }

            // The local SubscriptionStore overrides the flag on every bind, so the button reflects
            // subscriptions made on other screens once the row is rebound.
            if (issue.getIsSubscribe() == 0) {
                //未订阅
                subscribe.setText("+ " + getString(R.string.collect));
                // Color.parseColor throws on an unparseable theme colour; the exception is
                // swallowed and the button keeps the colours it already had, which on a recycled
                // row may be the previous item's.
                try {
                    subscribe.setTextColor(Color.parseColor(AppConfig2.getThemeColor()));
                    subscribe.setBackground(ViewUtils.createRoundBackground(Color.parseColor(AppConfig2.getThemeColor()), 2, DensityUtils.dp2px(getContext(), 5)));
                } catch (Exception e) {
                }
            } else {
                //订阅
                subscribe.setText(getString(R.string.collected));
                try {
                    subscribe.setTextColor(getResources().getColor(R.color.white));
                    subscribe.setBackground(ViewUtils.createRoundBackground(Color.parseColor(AppConfig2.getThemeColor()), 0, DensityUtils.dp2px(getContext(), 5)));
                } catch (Exception e) {
                }
            }

            // Called after the subscription flag is set and before the badge fields are read.
            ItemUtils.prepare(issue);

            ImageView imageView_newTag = holder.findViewById(R.id.iv_bookan_newtag);
            ImageView imageView_sellWell = holder.findViewById(R.id.iv_bookan_sellwell);
            ImageView imageView_tts = holder.findViewById(R.id.iv_bookan_tts);
            ImageView imageView_publishing = holder.findViewById(R.id.iv_bookan_publishing);

            //新增角标，标签含"3"时即将发行角标优先
            if (issue.getIsNew() == 1) {
                imageView_newTag.setVisibility(View.VISIBLE);
            } else {
                imageView_newTag.setVisibility(View.GONE);
            }

            // The tag string is split on commas. A token of exactly "3" shows the publishing badge
            // and hides the new badge even when isNew is 1. Example: "1,3" shows only the
            // publishing badge, while "1" with isNew 1 shows only the new badge.
            if (!TextUtils.isEmpty(issue.getTag())) {

                List<String> tags = Arrays.asList(issue.getTag().split(","));
                if (tags.contains("3")) {
                    imageView_publishing.setVisibility(View.VISIBLE);
                    imageView_newTag.setVisibility(View.GONE);
                } else {
                    if (issue.getIsNew() == 1) {
                        imageView_publishing.setVisibility(View.GONE);
                        imageView_newTag.setVisibility(View.VISIBLE);
                    } else {
                        imageView_publishing.setVisibility(View.GONE);
                        imageView_newTag.setVisibility(View.GONE);
                    }
                }
            } else {
                imageView_publishing.setVisibility(View.GONE);
            }

            //TTS朗读
            if (issue.getResourceType() == 5) {
                // When resourceType is 5 this row gets the small bottom-left badge and, further
                // down, no issue name and a different fallback cover.
                imageView_tts.setVisibility(View.VISIBLE);
            } else {
                imageView_tts.setVisibility(View.GONE);
            }

            //阅读量大
            if (issue.getIsSellWell() == 1) {
                imageView_sellWell.setVisibility(View.VISIBLE);
            } else {
                imageView_sellWell.setVisibility(View.GONE);
            }
            //刊物角标
            FrameLayout.LayoutParams newTag_layoutParams = new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
            // Badge sizes come from itemWidth: top-left and bottom-right badges are half of it and
            // the bottom-left badge a quarter. Example: 312 px gives 156 px and 78 px badges.
            newTag_layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            newTag_layoutParams.topMargin = 0;
            imageView_newTag.setLayoutParams(newTag_layoutParams);
            FrameLayout.LayoutParams publishingTag_layoutParams = new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
            publishingTag_layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            publishingTag_layoutParams.topMargin = 0;
            imageView_publishing.setLayoutParams(publishingTag_layoutParams);
            FrameLayout.LayoutParams sellNumber_layoutParams = new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
            sellNumber_layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            imageView_sellWell.setLayoutParams(sellNumber_layoutParams);
            FrameLayout.LayoutParams tts_layoutParams = new FrameLayout.LayoutParams((int) itemWidth / 4, (int) itemWidth / 4);
            tts_layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
            imageView_tts.setLayoutParams(tts_layoutParams);

            if (libraryType == 1 || libraryType == 2 || libraryType == 5) {
                // Visibility is reset to VISIBLE first because recycled holders may carry GONE
                // from a previous item. Only library types 1, 2 and 5 show the name, and even then
                // not when resourceType is 5.
                holder.setVisibility(R.id.item_year_issuename, View.VISIBLE);
                if (issue.getResourceType() == 5) {
                    holder.setVisibility(R.id.item_year_issuename, View.GONE);
                } else {
                    issuename.setText(issue.getIssueName());
                }
            } else {
                holder.setVisibility(R.id.item_year_issuename, View.GONE);
            }
            String coverUrl = UrlFactory.getPageUrl(issue);

            // Both branches use temp as the first drawable; the second is audio_cover when
            // resourceType is 5 and temp otherwise.
            if (issue.getResourceType() == 5) {
                ImageLoader.getInstance().load(BookStoreMoreActivity.this, cover, coverUrl,
                        R.drawable.temp, R.drawable.audio_cover, 1);
            } else {
                ImageLoader.getInstance().load(BookStoreMoreActivity.this, cover, coverUrl,
                        R.drawable.temp, R.drawable.temp, 1);
            }
            //收藏
            holder.setOnClickListener(R.id.item_subscribe, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When loginType is 2, the click only prompts for login and records a failed
                    // subscribe; no state changes.
                    if (AppConfig2.loginType == 2) {
                        LoginDialog loginDialog = new LoginDialog(BookStoreMoreActivity.this);
                        loginDialog.setMessage(getString(R.string.no_login_subscription));
                        DialogManager.getInstance().show(loginDialog);
                        EventTracker.trackSubscribe(false, issue, 20006);
                    } else if (issue.getIsSubscribe() == 1) {
                        // A second click on an already subscribed issue is only tracked; this
                        // handler never removes a subscription.
                        EventTracker.trackSubscribe(false, issue, 20006);
                    } else {
                        EventTracker.trackSubscribe(true, issue, 20006);
                        //未收藏
                        if (AppConfig2.loginType == 0) {
                            // The button, the issue and storage are updated before any network
                            // result arrives. Delete-then-save keeps a single stored record per
                            // issue when loginType is 0, and no server call is made.
                            subscribe.setText(getString(R.string.collected));
                            //字体颜色
                            try {
                                subscribe.setTextColor(getResources().getColor(R.color.white));
                                //背景
                                subscribe.setBackground(ViewUtils.createRoundBackground(Color.parseColor(AppConfig2.getThemeColor()), 0, DensityUtils.dp2px(getContext(), 5)));
                            } catch (Exception e) {
                            }
                            //更新本地数据
                            issue.setIsSubscribe(1);
                            SubscribeStore.getInstance().deleteLocal(issue);
                            SubscribeStore.getInstance().saveLocal(JsonUtils.toJson(issue), issue);
                            //提交收藏
                            AppConfig2.setLocalCollected(issue, true);
                        } else {
                            subscribe.setText(getString(R.string.collected));
                            //字体颜色
                            try {
                                subscribe.setTextColor(getResources().getColor(R.color.white));
                                //背景
                                subscribe.setBackground(ViewUtils.createRoundBackground(Color.parseColor(AppConfig2.getThemeColor()), 0, DensityUtils.dp2px(getContext(), 5)));
                            } catch (Exception e) {
                            }
                            //更新本地数据
                            issue.setIsSubscribe(1);
                            SubscribeStore.getInstance().deleteUser(issue);
                            SubscribeStore.getInstance().saveUser(JsonUtils.toJson(issue), issue);
                            //提交收藏
                            AppConfig2.setUserCollected(issue, true);

                            // SyncParams.fill writes shared static id lists that the request reads
                            // immediately after; calling fill right before building the request
                            // keeps another issue's ids out of it.
                            SyncParams.fill(issue);
                            addSubscription(RetrofitManager.getService().addPersonDataV2("uc/infoAdd", AppConfig2.getUserToken(),
                                    1, SyncParams.magazineIds,
                                    SyncParams.paperIds, SyncParams.bookIds,
                                    SyncParams.articleIds, SyncParams.audioIds)
                                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new ApiSubscriber<Response<Result>>() {
                                        @Override
                                        protected void onSuccess(Response<Result> resultResponse) {
                                            // A response code of 2 marks the session as loginType
                                            // 2 and opens the login screen. Other non-zero codes
                                            // only show the message and keep the local
                                            // subscription; code 0 notifies other screens.
                                            if (resultResponse.code == 2) {
                                                AppConfig2.loginType = 2;
                                                ToastUtils.makeText(getApplication(), "登入过期，请重新登入", 0).show();
                                                openActivity(LoginV2Activity.class);
                                            } else if (resultResponse.code != 0) {
                                                ToastUtils.makeText(getApplication(), resultResponse.msg, 0).show();
                                            } else {
                                                Navigator.notifyCollected(BookStoreMoreActivity.this);
                                            }
                                        }

                                        @Override
                                        protected void onFailure(String msg) {
                                            // A transport failure undoes the optimistic update:
                                            // the flag, the stored user record and the collected
                                            // marker are all reverted and the rows are rebound.
                                            issue.setIsSubscribe(0);
                                            SubscribeStore.getInstance().deleteUser(issue);
                                            AppConfig2.setUserCollected(issue, false);
                                            ToastUtils.makeText(getApplication(), msg, 0).show();
                                            if (issueAdapter != null) {
                                                issueAdapter.notifyDataSetChanged();
                                            }
                                        }

                                        @Override
                                        protected void onError(String msg) {
                                            // Errors are routed to onFailure so that they also
                                            // roll back the local subscription.
                                            onFailure(msg);
                                        }
                                    }));

                        }
                    }
                }
            });


            holder.setOnClickListener(R.id.item_issue_cardview, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // category here is the activity's root category, not currentCategory, so opens
                    // from a subcategory are reported under the root id.
                    EventTracker.trackIssueClick(issue, category.getId());
                    // The checks are ordered: network first, then org activation when loginType is
                    // 0, then the login prompt when loginType is 2. Only then is read permission
                    // checked, and without permission an expired validity blocks opening.
                    if (!NetworkUtils.isConnected(getApplicationContext())) {
                        ToastUtils.makeText(getApplicationContext(), "请打开网络！", 0).show();
                    } else if (AppConfig2.loginType == 0 && AppConfig2.getOrgState() == 1) {
                        openActivity(ActiveOrgToPersonV2Activity.class);
                    } else if (AppConfig2.loginType == 2) {
                        LoginDialog loginDialog = new LoginDialog(BookStoreMoreActivity.this);
                        DialogManager.getInstance().show(loginDialog);
                    } else if (AppConfig2.hasReadPermission(issue.getIssueId())) {
                        // The reader is picked by resourceType (5 audio, 2 paper); HTML resources
                        // go to the EPUB reader. Anything else opens the landscape magazine reader
                        // only when the device is in landscape and the setting allows it.
                        if (issue.getResourceType() == 5) {
                            openActivity(AudioActivity.class, AudioActivity.createArguments(issue));
                        } else if (issue.getResourceType() == 2) {
                            openActivity(PaperReaderSimpleActivity.class, PaperReaderSimpleActivity.createBundle(issue));
                        } else if (UrlFactory.isHtmlResource(issue) && NetworkUtils.isConnected(getApplicationContext())) {
                            openActivity(EpubReaderActivity.class, EpubReaderActivity.createBundle(issue));
                        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                                && AppConfig2.isLandscapeEnabled()) {
                            openActivity(MagazineReaderLandscapeActivity.class, MagazineReaderLandscapeActivity.createBundle(issue));
                        } else {
                            openActivity(MagazineReaderActivity.class, MagazineReaderActivity.createBundle(issue));
                        }
                    } else if (AppConfig2.getValidTime() <= 0) {
                        // With no read permission, a validity of zero or less shows the expired
                        // dialog; otherwise the same routing as above is used.
                        AppConfig2.showExpiredDialog(BookStoreMoreActivity.this);
                    } else if (issue.getResourceType() == 2) {
                        openActivity(PaperReaderSimpleActivity.class, PaperReaderSimpleActivity.createBundle(issue));
                    } else if (issue.getResourceType() == 5) {
                        openActivity(AudioActivity.class, AudioActivity.createArguments(issue));
                    } else if (UrlFactory.isHtmlResource(issue) && NetworkUtils.isConnected(getApplicationContext())) {
                        openActivity(EpubReaderActivity.class, EpubReaderActivity.createBundle(issue));
                    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                            && AppConfig2.isLandscapeEnabled()) {
                        openActivity(MagazineReaderLandscapeActivity.class, MagazineReaderLandscapeActivity.createBundle(issue));
                    } else {
                        openActivity(MagazineReaderActivity.class, MagazineReaderActivity.createBundle(issue));
                    }
                }
            });
        }

        @Override
        protected IMulItemViewType<IssueInfo> offerMultiItemViewType() {
            // Supplies the per-row view type and layout that this adapter uses in place of a
            // constructor-provided one.
            return new IMulItemViewType<IssueInfo>() {
                @Override
                public int getViewTypeCount() {
                    // Two view types match the two display modes, TYPE_LIST and TYPE_GRID.
                    return 2;
                }

                @Override
                public int getItemViewType(int position, IssueInfo issueInfo) {
                    // Every row shares the current mode, so toggling displayMode and calling
                    // notifyDataSetChanged switches all rows' layouts at once.
                    return displayMode;
                }

                @Override
                public int getLayoutId(int position) {
                    // 1 (TYPE_LIST) selects the list-row layout; any other value, such as
                    // TYPE_GRID's 2, selects the grid cell layout.
                    return position == 1 ? R.layout.item_issue_bookan_store_list_v3 :
                            R.layout.item_issue_bookan_store_v3;
                }
            };
        }
    }
}
