/*
 * Shows the book store as a vertical list of book categories (resource type 3), where each
 * category is a title row followed by a horizontal row of issue covers. loadCategories looks for
 * the category list in categoryMap, then in the disk cache, then on the network. loadTileIssues
 * then calls loadIssues once per category, and each call looks for its issue list in the static
 * issueCache, then the disk cache, then the network. The tile adapter is set only when
 * allIssuesLoaded finds an issue list for every category. AppFlags.needRefresh forces the network
 * path and clears issueCache and scrollPositions. Each row's horizontal offset is kept per
 * category key so that a rebound row can scroll back to it.
 */
package com.raldavan.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.annotation.x;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import c.n;

import cn.com.teldadex.R;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.raldavan.activity.BookStoreMoreActivity;
import com.raldavan.activity.EpubReaderActivity;
import com.raldavan.activity.MagazineReaderActivity;
import com.raldavan.activity.MagazineReaderLandscapeActivity;
import com.raldavan.activity.PaperReaderSimpleActivity;
import com.raldavan.api.ApiClient;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.IssueHelper;
import com.raldavan.base.BaseLazyFragment;
import com.raldavan.config.AppConfig;
import com.raldavan.config.AppFlags;
import com.raldavan.config.ScreenUtils;
import com.raldavan.model.BaseResponse;
import com.raldavan.model.Category;
import com.raldavan.model.InstanceInfo;
import com.raldavan.model.IssueInfo;
import com.raldavan.utils.CacheManager;
import com.raldavan.utils.DensityUtils;
import com.raldavan.utils.JsonUtils;
import com.raldavan.utils.Logger;
import com.raldavan.utils.StringUtils;
import com.raldavan.utils.network.NetworkUtils;
import com.raldavan.widget.LoadingDialog;
import com.raldavan.widget.ToastUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 书店图块数据
 */

public class BookStoreTileFragment extends BaseLazyFragment {
    @BindView(R.id.rv_bookstore_tile)
    RecyclerView mRecyclerView;
    @BindView(R.id.base_shelf_error_container)
    LinearLayout mErrorContainer;
    @BindView(R.id.base_shelf_takeview)
    RelativeLayout mErrorLayout;
    /**
     * Read again from AppConfig on every load and refresh. When it is null, getTypeCount returns 0
     * and loadIssues shows the error state instead of sending a request.
     */
    private InstanceInfo.InstanceInfoBean.BaseBean baseInfo = null;
    /**
     * Set by calculateTileSize. Both tile values size the cover images, cap the text widths and
     * set the height of each horizontal row.
     */
    private float tileWidth;
    private float tileHeight;
    private com.b.a.a.b_2 subscriptions = new com.b.a.a.b_2();
    /**
     * Created on the first showLoading call and reused by every later call.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * Keyed by resource type. Every caller in this class passes 3, and key 3 is the only key that
     * is read back.
     */
    private SparseArray<List<Category>> categoryMap = new SparseArray<>(3);
    /**
     * Static, so it outlives this fragment instance. Keys have the form
     * user_tag_restype_categoryid_categoryIssueList, and the map is only cleared on a forced
     * network reload of the categories.
     */
    private static HashMap<String, List<IssueInfo>> issueCache = new HashMap<>();
    /**
     * Horizontal offset of each row in pixels, written by saveScroll under the row's cacheKey.
     */
    private HashMap<String, Integer> scrollPositions = new HashMap<>();
    /**
     * Records whether a row scrolled between bind and saveScroll. restoreScroll scrolls only when
     * this is true, so an untouched row keeps its start position.
     */
    private HashMap<String, Boolean> scrollRestored = new HashMap<>();
    /**
     * List that already carries the scroll listener added by initRecyclerView.
     */
    private RecyclerView scrollListenerTarget = null;

    public static BookStoreTileFragment newInstance() {
        return new BookStoreTileFragment();
    }

    @Override
    protected int getContentViewLayoutId() {
        // Turned on here so that onOptionsItemSelected receives the home and search items.
        setHasOptionsMenu(true);
        return R.layout.fragment_store_tile_common;
    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected View getLoadingTargetView() {
        return mErrorLayout;
    }

    @Override
    protected void initViewsAndEvents() {
    }

    @Override
    protected void onFirstUserVisible() {
        loadData();
    }

    @Override
    public void loadData() {
        super.loadData();

        baseInfo = AppConfig.getBaseInfo();
        calculateTileSize();
        initEmptyView();
        initRecyclerView();
        loadInitialData();
    }

    @Override
    public void onUserVisible() {
        refreshData();
    }

    @Override
    public void refreshData() {
        super.refreshData();
        baseInfo = AppConfig.getBaseInfo();
        if (AppFlags.needRefresh) {
            loadData();
        }
    }

    /**
     * Takes three quarters of the window width, subtracts twice space_4 and 12, and divides by the
     * column count. Example: width 1080, space_4 = 16 px and 3 columns give (810 − 32 − 12) / 3 ≈
     * 255.3 px wide and about 352.4 px tall, at a 1.38 ratio.
     */
    private void calculateTileSize() {
        int columnCount = getResources().getInteger(R.integer.main_fragment_type_weight);
        tileWidth = (ScreenUtils.getWindowWidth(getActivity()) * 3 / 4 - 2 * getResources().getDimension(R.dimen.space_4) - 12) / columnCount;
        tileHeight = tileWidth * 1.38f;
    }

    private void initEmptyView() {
    }

    private void initRecyclerView() {
        // The layout manager is replaced on every call. The listener is attached only once per
        // RecyclerView instance, so repeated loads do not stack listeners, while a recreated view
        // gets its own listener.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        if (scrollListenerTarget == mRecyclerView) {
            return;
        }
        scrollListenerTarget = mRecyclerView;
        mRecyclerView.a(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Logger.debug("newState=" + newState);
                // Calls one Glide request-manager method while the list is dragging or settling,
                // and another when it becomes idle.
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState || RecyclerView.SCROLL_STATE_SETTLING == newState) {
                    Glide.with(BookStoreTileFragment.this).c();
                } else if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                    Glide.with(BookStoreTileFragment.this).e();
                }
            }
        });
    }

    private void loadInitialData() {
        // Only the book categories (type 3) are loaded in this fragment.
        loadBookCategories();
    }

    private void loadBookCategories() {
        loadCategories(3);
    }

    private void loadCategories(final int resType) {
        // The dialog shown here is dismissed by the loadIssues paths once every category has its
        // issues, or by the error handlers.
        showLoading(true);
        if (!AppFlags.needRefresh) {
            // First source: categories already held in memory, used when no forced refresh is
            // pending.
            if (categoryMap.size() > 0 && categoryMap.get(resType) != null && categoryMap.get(resType).size() > 0) {
                mRecyclerView.setVisibility(View.VISIBLE);
                mErrorContainer.setVisibility(View.GONE);
                loadTileIssues();
                return;
            }
            // Second source: the disk cache. Example key for user "user1", tag "t" and type 3:
            // "user1_t_3_categoryList".
            String key = "{username}_{restype}_categoryList"
                    .replace("{username}", AppConfig.getUserName() + "_" + AppConfig.getUserTag())
                    .replace("{restype}", "" + resType);
            String jsonData = CacheManager.get(getActivity()).getString(key);
            if (!StringUtils.isEmpty(jsonData)) {
                List<Category> categories = (List<Category>) JsonUtils.fromJson(jsonData, new TypeToken<List<Category>>() {
                }.getType());
                categoryMap.put(resType, categories);
                mRecyclerView.setVisibility(View.VISIBLE);
                mErrorContainer.setVisibility(View.GONE);
                loadTileIssues();
                return;
            }
        }
        // The flag is reset before the request, so one forced refresh triggers one network reload.
        // Clearing the in-memory issue lists and saved offsets makes them rebuild for the new
        // categories, although loadIssues may still read issue lists from the disk cache.
        AppFlags.needRefresh = false;
        issueCache.clear();
        scrollPositions.clear();

        // Sends the resource type and, as a string, the count that getTypeCount takes from
        // baseInfo for that type, along with "0".
        addSubscription(ApiClient.getApi().getCategoryList("Resource.categoryList", resType, String.valueOf(getTypeCount(resType)), "0")
                .d(c.i.c_2.e())
                .a(c.a.b.a_2.a())
                .b(new n<Object>() {
                    @Override
                    public void onStart() {
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onNext(Object o) {
                        // The subscriber is untyped, so the response is cast to the expected
                        // category list here.
                        BaseResponse<List<Category>> response = (BaseResponse<List<Category>>) o;
                        handleCategories(response);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request shows the error view, and its retry button reloads the
                        // categories.
                        showErrorState();
                        showLoading(false);
                    }


                    public void handleCategories(final BaseResponse<List<Category>> response) {
                        Logger.debugFormat("initTypeMagazine %s", JsonUtils.toJson(response));
                        // A null or empty list counts as a failure. A non-empty list replaces the
                        // memory entry and is written to the disk cache on a background thread,
                        // using the same lifetime value (86400) as the issue lists use (24 *
                        // 3600).
                        if (response != null && response.data != null && response.data.size() > 0) {
                            categoryMap.put(resType, response.data);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String key = "{username}_{restype}_categoryList"
                                            .replace("{username}", AppConfig.getUserName() + "_" + AppConfig.getUserTag())
                                            .replace("{restype}", "" + resType);
                                    CacheManager.get(getActivity()).put(key, JsonUtils.toJson(response.data), 86400);
                                }
                            }).start();
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mErrorContainer.setVisibility(View.GONE);
                            // The dialog is hidden here, but loadTileIssues shows it again through
                            // loadIssues until the tiles are ready.
                            showLoading(false);
                            loadTileIssues();
                        } else {
                            showLoading(false);
                            showErrorState();
                        }
                    }

                }));
    }

    private void showErrorState() {
        mRecyclerView.setVisibility(View.GONE);
        mErrorContainer.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.VISIBLE);
        // The retry button goes through loadCategories again, so while no refresh is pending it
        // may be served from a cache rather than the network.
        showError(getString(R.string.load_data_fail_msg), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCategories(3);
            }
        });
    }

    private void loadTileIssues() {
        // Starts one loadIssues call per category, with caching allowed. The calls can finish in
        // any order, and each one that finds allIssuesLoaded true sets a fresh TileAdapter. This
        // needs categoryMap to hold key 3, which every caller has stored beforehand.
        for (int i = 0; i < categoryMap.get(3).size(); i++) {
            loadIssues(3, categoryMap.get(3).get(i).getId(), true);
        }
    }

    /**
     * Maps type 1 to the magazine count, 2 to the paper count and 3 to the book count. Any other
     * type, or a null baseInfo, gives 0. Example: type 3 with getBook() = 12 returns 12.
     */
    private int getTypeCount(int resType) {
        int count = 0;
        if (baseInfo == null) {
            return count;
        }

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
            default:
                break;
        }
        return count;
    }

    /**
     * The tile list is only built when there is one cached issue list per category. Entries left
     * over from other categories are not counted.
     */
    private boolean allIssuesLoaded() {
        for (Category category : categoryMap.get(3)) {
            String key = "{username}_{restype}_{categoryid}_categoryIssueList"
                    .replace("{username}", AppConfig.getUserName() + "_" + AppConfig.getUserTag())
                    .replace("{restype}", "3").replace("{categoryid}", category.getId());
            if (issueCache.get(key) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Issue lists come from three sources in order: the static issueCache, the disk cache under
     * the same key, and the network. With useCache false both caches are skipped. Every caller in
     * this class passes true.
     */
    private void loadIssues(final int resType, @x final String cateId, boolean useCache) {
        showLoading(true);

        final String cacheKey = "{username}_{restype}_{categoryid}_categoryIssueList"
                .replace("{username}", AppConfig.getUserName() + "_" + AppConfig.getUserTag())
                .replace("{restype}", "" + resType).replace("{categoryid}", cateId);
        if (useCache && issueCache.size() > 0 && issueCache.get(cacheKey) != null) {
            // Memory hit. The UI update is posted to the main thread, and the adapter is set only
            // if every other category is also ready.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (allIssuesLoaded()) {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mErrorContainer.setVisibility(View.GONE);
                        showLoading(false);
                        mRecyclerView.setAdapter(new TileAdapter());
                    }
                }
            });

        } else {
            // The disk read runs on the calling thread. A hit is copied into issueCache before the
            // readiness check, so this category counts as loaded.
            String jsonData = CacheManager.get(getActivity()).getString(cacheKey);
            if (useCache && !StringUtils.isEmpty(jsonData)) {
                final List<IssueInfo> issues = (List<IssueInfo>) JsonUtils.fromJson(jsonData, new TypeToken<List<IssueInfo>>() {
                }.getType());
                issueCache.put(cacheKey, issues);

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (allIssuesLoaded()) {
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mErrorContainer.setVisibility(View.GONE);
                            showLoading(false);
                            mRecyclerView.setAdapter(new TileAdapter());
                        }
                    }
                });

            } else {
                // The request needs the instance id from baseInfo, so without it the whole list
                // falls back to the error state.
                if (baseInfo == null) {
                    Logger.error("instanceInfo is null");
                    showLoading(false);
                    showErrorState();
                    return;
                }

                addSubscription(ApiClient.getApi().getCategoryIssueList("Resource.categoryIssues", String.valueOf(resType)
                        , cateId, String.valueOf(baseInfo.getId()), 0, 0)
                        .d(c.i.c_2.e())
                        .a(c.a.b.a_2.a())
                        .b(new ApiSubscriber<BaseResponse<List<IssueInfo>>>() {
                            @Override
                            protected void onSuccess(final BaseResponse<List<IssueInfo>> response) {
                                // Any category whose response is null or empty turns the whole
                                // tile list into the error state, even if other categories have
                                // already loaded.
                                if (response != null && response.data != null && response.data.size() > 0) {
                                    issueCache.put(cacheKey, response.data);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The disk write runs off the main thread. The
                                            // in-memory put just above it has already made this
                                            // category count as loaded.
                                            CacheManager.get(getActivity()).put(cacheKey, JsonUtils.toJson(response.data), 24 * 3600);
                                        }
                                    }).start();

                                    if (allIssuesLoaded()) {
                                        mRecyclerView.setVisibility(View.VISIBLE);
                                        mErrorContainer.setVisibility(View.GONE);
                                        showLoading(false);
                                        mRecyclerView.setAdapter(new TileAdapter());
                                    }
                                } else {
                                    showLoading(false);
                                    showErrorState();
                                }
                            }

                            @Override
                            protected void onFailure(String msg) {
                                Logger.debugFormat("getCategoryIssueList %s", msg);
                                showLoading(false);
                                showErrorState();
                            }
                        }));
            }
        }
    }

    /**
     * The dialog is created lazily, and cancelling it shows the error view with its retry button.
     * It is shown only when both isShow and the isVisible field are true. Every other case
     * dismisses it, so a show request made while the fragment is invisible hides the dialog.
     */
    private void showLoading(boolean isShow) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(getActivity(), LoadingDialog.LoadingStyle.CIRCLE);
            loadingDialog.setLoadingText(getString(R.string.loading));
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    showErrorState();
                }
            });
        }

        if (isShow && isVisible) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Casts the parent fragment to BookStoreContainerFragment, so this fragment must be hosted
        // by one. Search needs a connection and opens with type 3. The method returns true for
        // every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                ((BookStoreContainerFragment) getParentFragment()).onHomeSelected();
                break;
            case R.id.search:
                if (!NetworkUtils.isConnected(getActivity())) {
                    ToastUtils.makeText(getActivity(), "请打开网络！", Toast.LENGTH_SHORT).show();
                } else {
                    ((BookStoreContainerFragment) getParentFragment()).openSearch(3);
                }
                break;
            default:
        }
        return true;
    }

    /**
     * Lays out two rows per category: even positions are titles and odd positions are covers, and
     * the category index is position / 2. Example: with 4 categories there are 8 items, and
     * position 5 shows the covers of category 2.
     */
    private class TileAdapter extends RecyclerView.Adapter {
        private static final int TYPE_TITLE = 1000;
        private static final int TYPE_CONTENT = 1001;

        @Override
        public int getItemViewType(int position) {
            return (position % 2 == 0) ? TYPE_TITLE : TYPE_CONTENT;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            return (viewType == TYPE_TITLE) ?
                    new TitleViewHolder(LayoutInflater.from(getActivity())
                            .inflate(R.layout.item_bookstore_tile_title, parent, false))
                    : new HorizontalRowViewHolder(LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_bookstore_tile_ry, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof TitleViewHolder) {
                ((TitleViewHolder) holder).bind(position);
                ((TitleViewHolder) holder).moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), BookStoreMoreActivity.class);
                        // Passes the category index, not the adapter position, to the "more"
                        // screen.
                        intent.putExtra("more_position", position / 2);
                        startActivity(intent);
                    }
                });
            } else {
                // Builds the same key that loadIssues used. If that category has no cached list,
                // bind leaves the row unchanged.
                String cateId = categoryMap.get(3).get(position / 2).getId();
                String key = "{username}_{restype}_{categoryid}_categoryIssueList"
                        .replace("{username}", AppConfig.getUserName() + "_" + AppConfig.getUserTag())
                        .replace("{restype}", "3").replace("{categoryid}", cateId);
                ((HorizontalRowViewHolder) holder).bind(position, issueCache.get(key));
            }
        }

        @Override
        public int getItemCount() {
            return categoryMap.get(3).size() * 2;
        }

        @Override
        public void d(RecyclerView.ViewHolder holder) {
            super.d(holder);
            if (holder instanceof HorizontalRowViewHolder) {
                ((HorizontalRowViewHolder) holder).saveScroll();
                Logger.error("Detached-------");
            }
        }

        @Override
        public void c(RecyclerView.ViewHolder holder) {
            super.c(holder);
            if (holder instanceof HorizontalRowViewHolder) {
                ((HorizontalRowViewHolder) holder).restoreScroll();
            }
        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView moreView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_bookstore_tail_title);
            moreView = (TextView) itemView.findViewById(R.id.tv_bookstore_tail_more);
        }

        public void bind(int position) {
            // The title row shows the name of the category at index position / 2.
            titleView.setText(categoryMap.get(3).get(position / 2).getName());
        }
    }

    class HorizontalRowViewHolder extends RecyclerView.ViewHolder {
        /**
         * The largest extra scale added to a cover: 1.1 at most, 1.0 away from the centre.
         */
        private static final float SCALE_STEP = 0.1f;
        RecyclerView recyclerView;
        List<IssueInfo> issues;
        String categoryId;
        String cacheKey;
        boolean scrolled;
        private int scrollOffset;
        private int savedOffset = 0;

        public HorizontalRowViewHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_bookstore_tail_content);
            //手动累计水平滑动距离，供 scrollBy() 恢复位置
            recyclerView.a(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Accumulates the signed horizontal distance since the last saveScroll, and
                    // marks the row as scrolled.
                    scrollOffset += dx;
                    scrolled = true;
                    int childCount = recyclerView.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = recyclerView.getChildAt(i);
                        final int left = child.getLeft();
                        final int screenWidth = DensityUtils.getScreenWidth(getActivity());
                        final int childWidth = child.getWidth();
                        // Each child grows linearly from scale 1.0 to 1.1 as its left edge moves
                        // towards the point where the child is centred on the screen, then shrinks
                        // back. Example: screen 1080 and child width 200 give 240, 440, 540 and
                        // 640 as the four bounds. A left edge of 340 gives 1.05, 440 gives 1.1,
                        // 540 gives 1.05 and 640 or more gives 1.0.
                        final int rightStart = screenWidth / 2 - childWidth - childWidth / 2;
                        final int middleStart = screenWidth / 2 - childWidth / 2;
                        final int middleEnd = screenWidth / 2;
                        final int rightEnd = childWidth / 2 + middleEnd;
                        float scale = 0f;
                        if (left >= rightStart && left <= middleStart) {
                            scale = (left - rightStart) * SCALE_STEP / childWidth;
                        } else if (left >= middleStart && left <= rightEnd) {
                            scale = SCALE_STEP - (left - middleStart) * SCALE_STEP / childWidth;
                        }
                        scale += 1;
                        child.setScaleX(scale);
                        child.setScaleY(scale);
                    }
                }
            });
        }

        public void restoreScroll() {
            // A missing entry means offset 0 and nothing to restore. bind has just given the row a
            // new adapter starting at the first item, so scrolling by the saved total puts it
            // back. When the list actually moves, onScrolled adds the same dx to scrollOffset for
            // the next save.
            int dx = scrollPositions.get(cacheKey) == null ? 0 : scrollPositions.get(cacheKey);
            boolean restore = scrollRestored.get(cacheKey) == null ? false : scrollRestored.get(cacheKey);
            if (restore) {
                recyclerView.scrollBy(dx, 0);
            }
        }

        public void saveScroll() {
            // Moves the running state into the shared maps and resets it for the next bind.
            // Example: scrolls of +300 and then −100 store 200 with scrolled = true. savedOffset
            // only holds the value in between.
            savedOffset = scrollOffset;
            Logger.error("Detached HORIZONTAL_VIEW_X: " + savedOffset);
            Logger.error("detailJson save: " + cacheKey);
            scrollOffset = 0;
            scrollRestored.put(cacheKey, scrolled);
            scrolled = false;
            scrollPositions.put(cacheKey, savedOffset);
            savedOffset = 0;
        }

        public void bind(int parentPosition, List<IssueInfo> issues) {
            // With a null list the holder keeps its previous key and adapter.
            if (issues == null) {
                return;
            }
            categoryId = categoryMap.get(3).get(parentPosition / 2).getId();
            cacheKey = "{username}_{restype}_{categoryid}_categoryIssueList"
                    .replace("{username}", AppConfig.getUserName() + "_" + AppConfig.getUserTag())
                    .replace("{restype}", "3").replace("{categoryid}", categoryId);
            this.issues = issues;

            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            // The row height is the tile height plus 65 dp for the text under each cover.
            params.height = (int) tileHeight + DensityUtils.dp2px(getActivity(), 65);
            recyclerView.setLayoutParams(params);
            // A new layout manager and a new adapter on every bind reset the row to its first
            // item, and restoreScroll moves it afterwards.
            recyclerView.setLayoutManager(
                    new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(new IssueAdapter(issues));
        }
    }

    private class IssueAdapter extends RecyclerView.Adapter {
        List<IssueInfo> issues;

        public IssueAdapter(List<IssueInfo> issues) {
            this.issues = issues;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new IssueViewHolder(LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_issue_bookan_tile, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Fills both text lines, fixes the cover to the tile size, and starts the cover load
            // with the tile size and R.drawable.temp given to two calls on the Glide request.
            final IssueInfo issueInfo = issues.get(position);
            ((IssueViewHolder) holder).context.setText(issues.get(position).getResourceName());
            ((IssueViewHolder) holder).issueName.setText(issues.get(position).getIssueName());

            ((IssueViewHolder) holder).cover
                    .setLayoutParams(new FrameLayout.LayoutParams((int) tileWidth, (int) tileHeight));

            String coverUrl = IssueHelper.getCoverUrl(issueInfo);
            Glide.with(BookStoreTileFragment.this).load(coverUrl)
                    .d(R.drawable.temp)
                    .j(R.drawable.temp)
                    .e((int) tileWidth, (int) tileHeight)
                    .into(((IssueViewHolder) holder).cover);

            ((IssueViewHolder) holder).bindClick(R.id.item_issue_cardview, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.isConnected(getActivity())) {
                        ToastUtils.makeText(getActivity(), "请打开网络！", Toast.LENGTH_SHORT).show();
                    } else {
                        //可直接阅读时打开阅读器
                        if (AppConfig.canRead(issueInfo.getIssueId())) {
                            if (issueInfo.getResourceType() == 2) {
                                openActivity(PaperReaderSimpleActivity.class, PaperReaderSimpleActivity.buildPaperArgs(issueInfo));
                            } else if (IssueHelper.isEpub(issueInfo) && NetworkUtils.isConnected(getActivity())) {
                                openActivity(EpubReaderActivity.class, EpubReaderActivity.buildEpubArgs(issueInfo));
                            } else {
                                boolean shouldFullScreen = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                                        && AppConfig.isLandscapeEnabled();
                                if (shouldFullScreen) {
                                    openActivity(MagazineReaderLandscapeActivity.class, MagazineReaderLandscapeActivity.buildLandscapeArgs(issueInfo));
                                } else {
                                    openActivity(MagazineReaderActivity.class, MagazineReaderActivity.buildMagazineArgs(issueInfo));
                                }
                            }
                        } else {
                            if (AppConfig.getUserId() <= 0) {
                                AppConfig.showLogin(getActivity());
                            } else {
                                if (issueInfo.getResourceType() == 2) {
                                    openActivity(PaperReaderSimpleActivity.class, PaperReaderSimpleActivity.buildPaperArgs(issueInfo));
                                } else if (IssueHelper.isEpub(issueInfo) && NetworkUtils.isConnected(getActivity())) {
                                    openActivity(EpubReaderActivity.class, EpubReaderActivity.buildEpubArgs(issueInfo));
                                } else {
                                    boolean shouldFullScreen = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                                            && AppConfig.isLandscapeEnabled();
                                    if (shouldFullScreen) {
                                        openActivity(MagazineReaderLandscapeActivity.class, MagazineReaderLandscapeActivity.buildLandscapeArgs(issueInfo));
                                    } else {
                                        openActivity(MagazineReaderActivity.class, MagazineReaderActivity.buildMagazineArgs(issueInfo));
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return issues.size();
        }
    }

    private class IssueViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView issueName;
        public TextView context;

        public IssueViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.item_year_cover);
            context = (TextView) itemView.findViewById(R.id.item_year_context);
            issueName = (TextView) itemView.findViewById(R.id.item_year_issuename);

            // The caps use the tile size as it was when the holder was created.
            cover.setMaxHeight((int) tileHeight);
            cover.setMaxWidth((int) tileWidth);
            context.setMaxWidth((int) tileWidth);
            issueName.setMaxWidth((int) tileWidth);
        }

        public void bindClick(int viewId, View.OnClickListener listener) {
            // Each bind replaces the click listener on the child view with the given id, so a
            // recycled holder never keeps the previous issue's click.
            itemView.findViewById(viewId).setOnClickListener(listener);
        }
    }
}
