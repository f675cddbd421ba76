/*
 * Shows the magazine store as a vertical list in which each category contributes a title row and a
 * horizontal strip of issue covers. The first visible call runs loadData, which reads the instance
 * info, sizes the covers, sets up the list and loads type 1 categories. Categories come from
 * memory, then the disk cache, then the network. Each category then loads its issues through
 * loadIssues in the same order, and the list adapter is attached once allIssuesLoaded finds an
 * entry for every category. AppFlags.needRefresh makes the next category load skip both caches,
 * and any network fetch of categories also empties the in-memory issue lists and scroll offsets.
 * Each strip saves and restores its horizontal offset under the same key as its issue list, and
 * tapping a cover opens a reader chosen by resource type, format, orientation and authorization.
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

import cn.com.teldadex.R;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.raldavan.activity.EpubReaderActivity;
import com.raldavan.activity.MagazineReaderActivity;
import com.raldavan.activity.MagazineReaderLandscapeActivity;
import com.raldavan.activity.MagazineStoreMoreActivity;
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

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Lifecycle hooks drive loading: onFirstUserVisible loads everything, and each later onUserVisible
 * reloads only if AppFlags.needRefresh is set.
 */
public class MagazineStoreTileFragment extends BaseLazyFragment {

    /**
     * Static, so issue lists outlive one instance of this fragment and are shared by every
     * instance. Keys look like u_7_1_42_categoryIssueList for user name u, user id 7, resource
     * type 1 and category id 42. The map is emptied only when categories are fetched from the
     * network.
     */
    private static HashMap<String, List<IssueInfo>> issueCache = new HashMap<String, List<IssueInfo>>();

    @BindView(R.id.rv_bookstore_tile)
    RecyclerView mRecyclerView;
    @BindView(R.id.base_shelf_error_container)
    LinearLayout mErrorContainer;
    @BindView(R.id.base_shelf_takeview)
    RelativeLayout mErrorLayout;
    /**
     * 每期的宽高
     */
    private float coverWidth, coverHeight;

    private InstanceInfo.InstanceInfoBean.BaseBean instanceInfo = null;
    private com.b.a.a.b_2 mainHandler = new com.b.a.a.b_2();

    private LoadingDialog loadingDialog = null;
    /**
     * 分类缓存
     */
    private SparseArray<List<Category>> categoryCache = new SparseArray<>(3);

    /**
     * Horizontal offset of each issue strip, keyed by that strip's issue cache key; written by
     * saveScroll and read by restoreScroll.
     */
    private HashMap<String, Integer> scrollOffsets = new HashMap<>();
    /**
     * Whether a strip moved before its last save; restoreScroll applies the stored offset only
     * when this is true, and a missing entry counts as false.
     */
    private HashMap<String, Boolean> scrollRestored = new HashMap<>();

    public static MagazineStoreTileFragment newInstance() {
        MagazineStoreTileFragment fragment = new MagazineStoreTileFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        // Requested here so the search and home items reach onOptionsItemSelected.
        setHasOptionsMenu(true);
        return R.layout.fragment_store_tile_common;
    }

    @Override
    protected void onFirstUserVisible() {
        loadData();
    }

    /**
     * Order matters: instanceInfo must be set before loadCategories, since getTypeCount and
     * loadIssues read it, and the cover sizes must exist before any strip is bound.
     */
    @Override
    public void loadData() {
        super.loadData();
        instanceInfo = AppConfig.getInstanceBase();
        initSizes();
        initPlaceholders();
        setupRecyclerView();
        loadCategories();
    }

    @Override
    public void onUserVisible() {
        refreshData();
    }

    /**
     * Re-reads the instance info on every call; the full loadData chain reruns only when
     * AppFlags.needRefresh is set, and then loadCategories skips both caches.
     */
    @Override
    public void refreshData() {
        super.refreshData();
        instanceInfo = AppConfig.getInstanceBase();
        if (AppFlags.needRefresh) {
            loadData();
        }
    }


    @Override
    protected void initViews() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected View getLoadingTargetView() {
        return mErrorLayout;
    }

    /**
     * 初始化成员变量
     */
    private void initSizes() {
        // Covers fill three quarters of the screen width, minus two margins and 12 more, split
        // across columnCount. For example, a 1080 px screen, an 8 px margin and 3 columns give
        // (810 − 16 − 12) / 3 ≈ 260.7 px wide and, at the 1.38 ratio, about 359.7 px high.
        int columnCount = getResources().getInteger(R.integer.main_fragment_type_weight);
        float margin = getResources().getDimension(R.dimen.space_4);
        coverWidth = (ScreenUtils.getScreenWidth(getActivity()) * 3
                / 4 - margin * 2 - 12) / columnCount;
        coverHeight = coverWidth * 1.38f;
    }


    private void initPlaceholders() {

    }

    private void setupRecyclerView() {
        // Vertical list whose items alternate between category titles and issue strips; see
        // CategoryAdapter.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        mRecyclerView.a(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Logger.debug("newState=" + newState);
                // Dragging and settling share one Glide call and the idle state takes the other;
                // any other state does nothing.
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState || RecyclerView.SCROLL_STATE_SETTLING == newState) {
                    Glide.with(MagazineStoreTileFragment.this).c();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(MagazineStoreTileFragment.this).e();
                }
            }
        });
    }

    private void loadCategories() {
        loadMagazineType();

    }

    private void loadMagazineType() {
        loadCategories(1);
    }

    /**
     * Resolves the categories of type from three sources in turn: categoryCache, then the per-user
     * disk cache, then the network. Both cache paths are skipped when AppFlags.needRefresh is set.
     * categoryCache is a SparseArray keyed by resource type, and every call in this class passes
     * 1. Cache hits call loadAllIssues(true), so issue lists may also come from caches; the
     * network path passes false, so every category's issues are refetched.
     */
    private void loadCategories(final int type) {
        showLoading(true);
        if (!AppFlags.needRefresh) {
            //不需要刷新时才加载缓存
            if (categoryCache.size() > 0 && categoryCache.get(type) != null && categoryCache.get(type).size() > 0) {
                mRecyclerView.setVisibility(View.VISIBLE);
                mErrorContainer.setVisibility(View.GONE);
                loadAllIssues(true);
                return;
            }

            // For user name u and user id 7, type 1 gives u_7_1_categoryList. The write in
            // handleResponse builds the key the same way, so the two must stay in step.
            String cacheKeyTpl = "{username}_{restype}_categoryList";
            String cacheKey = cacheKeyTpl.replace("{username}", AppConfig.getUserName() + "_" + AppConfig.getUserId())
                    .replace("{restype}", "" + type);
            String cacheJson = CacheManager.get(getActivity()).getAsString(cacheKey);
            if (!StringUtils.isEmpty(cacheJson)) {
                List<Category> categoryList = JsonUtils.fromJson(cacheJson,
                        new TypeToken<List<Category>>() {
                        }.getType());
                categoryCache.put(type, categoryList);
                mRecyclerView.setVisibility(View.VISIBLE);
                mErrorContainer.setVisibility(View.GONE);
                loadAllIssues(true);
                return;
            }
        }
        // Clearing the flag stops refreshData from reloading again. Emptying issueCache and
        // scrollOffsets keeps lists and offsets from an older category set out of the new adapter.
        AppFlags.needRefresh = false;
        issueCache.clear();
        scrollOffsets.clear();

        // getTypeCount supplies the resource count for this type, or 0 when instanceInfo is
        // missing.
        addSubscription(ApiClient.getInstance().getCategoryList(
                        "Resource.categoryList",
                        type, String.valueOf(getTypeCount(type)), "0")
                .d(Schedulers.e())
                .a(AndroidSchedulers.a())
                .b(new Subscriber<BaseResponse<List<Category>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network failures show the error view, whose retry calls
                        // loadCategories(1) again.
                        showError();
                        showLoading(false);
                    }

                    @Override
                    public void onNext(BaseResponse<List<Category>> listGsonResponse) {
                        handleResponse(listGsonResponse);
                    }

                    @Override
                    public void onStart() {
                    }

                    public void handleResponse(final BaseResponse<List<Category>> response) {
                        Logger.info("initTypeMagazine %s", JsonUtils.toJson(response));
                        // A null or empty list is treated like a failure.
                        if (response != null && response.data != null && response.data.size() > 0) {
                            categoryCache.put(type, response.data);
                            // The disk write runs off the main thread under the same key the read
                            // path uses, so the next load without needRefresh can skip the
                            // network.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String cacheKeyTpl = "{username}_{restype}_categoryList";
                                    String cacheKey = cacheKeyTpl.replace("{username}", AppConfig.getUserName() + "_" + AppConfig.getUserId())
                                            .replace("{restype}", "" + type);
                                    CacheManager.get(getActivity()).put(cacheKey, JsonUtils.toJson(response.data), 86400);
                                }
                            }).start();

                            mRecyclerView.setVisibility(View.VISIBLE);
                            mErrorContainer.setVisibility(View.GONE);
                            showLoading(false);
                            // false makes each category fetch its issues from the network even if
                            // older copies sit in the disk cache.
                            loadAllIssues(false);

                        } else {
                            showLoading(false);
                            showError();
                        }

                    }
                }));
    }

    /**
     * Retry goes back through loadCategories(1), so with needRefresh clear and categories already
     * cached it skips straight to the issue lists.
     */
    private void showError() {
        mRecyclerView.setVisibility(View.GONE);
        mErrorContainer.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.VISIBLE);
        showErrorView(getString(R.string.load_data_fail_msg), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCategories(1);
            }
        });
    }


    private void loadAllIssues(boolean useCache) {
        // Starts one loadIssues per type 1 category. The requests finish independently, and the
        // adapter is attached by whichever completion finds every list present. When all lists are
        // already in memory, each call passes that check, and the adapter is attached once per
        // category.
        for (int i = 0; i < categoryCache.get(1).size(); i++) {
            loadIssues(1, categoryCache.get(1).get(i).getId(), useCache);
        }
    }

    /**
     * 按资源类型取实例中的资源数量
     */
    private int getTypeCount(int type) {
        // Returns 0 when instanceInfo is null or type is not 1, 2 or 3; type 2, for example, reads
        // getPaper.
        int count = 0;
        if (instanceInfo != null) {
            switch (type) {
                case 1:
                    count = instanceInfo.getMagazine();
                    break;
                case 2:
                    count = instanceInfo.getPaper();
                    break;
                case 3:
                    count = instanceInfo.getBook();
                    break;
            }
        }
        return count;
    }

    /**
     * The adapter is only created when this is true. It requires an issueCache entry under the key
     * of each type 1 category. Two categories with the same id share one key and one entry.
     */
    private boolean allIssuesLoaded() {
        // Keys are built exactly as loadIssues builds them with resource type 1; an empty category
        // list makes this return true.
        for (Category category : categoryCache.get(1)) {
            String cacheKey = "{username}_{restype}_{categoryid}_categoryIssueList".replace("{username}",
                    AppConfig.getUserName() + "_" + AppConfig.getUserId())
                    .replace("{restype}", "1")
                    .replace("{categoryid}", category.getId());
            if (issueCache.get(cacheKey) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks up one category's issues in issueCache and then the disk cache, both only when
     * useCache is true, and otherwise requests them from the network, which needs instanceInfo for
     * its id argument. Every success path stores the list under cacheKey. It then attaches a new
     * CategoryAdapter only if allIssuesLoaded, so the loading dialog stays up until the last
     * category arrives. Any failure hides the whole list through showError.
     */
    private void loadIssues(int resType, @x final String categoryId, final boolean useCache) {
        showLoading(true);
        String cacheKeyTpl = "{username}_{restype}_{categoryid}_categoryIssueList";
        final String cacheKey = cacheKeyTpl.replace("{username}",
                AppConfig.getUserName() + "_" + AppConfig.getUserId())
                .replace("{restype}", "" + resType)
                .replace("{categoryid}", categoryId);
        // A memory hit stores nothing new; it only rechecks whether every category is now present.
        if (useCache && issueCache.size() > 0 && issueCache.get(cacheKey) != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (allIssuesLoaded()) {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mErrorContainer.setVisibility(View.GONE);
                        showLoading(false);
                        mRecyclerView.setAdapter(new CategoryAdapter());
                    }
                }
            });
            return;
        }
        // The disk copy is read before useCache is checked, but it is used only when useCache is
        // true.
        String cacheJson = CacheManager.get(getActivity()).getAsString(cacheKey);
        if (useCache && !StringUtils.isEmpty(cacheJson)) {
            List<IssueInfo> issueList = JsonUtils.fromJson(cacheJson,
                    new TypeToken<List<IssueInfo>>() {
                    }.getType());
            // The list goes into issueCache before the check is posted, so the check includes this
            // category.
            issueCache.put(cacheKey, issueList);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (allIssuesLoaded()) {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mErrorContainer.setVisibility(View.GONE);
                        showLoading(false);
                        mRecyclerView.setAdapter(new CategoryAdapter());
                    }
                }
            });
            return;
        }
        // Without instance info the request cannot be built, so this counts as a load failure.
        if (instanceInfo == null) {
            Logger.error("instanceInfo is null");
            showLoading(false);
            showError();
            return;
        }
        addSubscription(ApiClient.getInstance().getCategoryIssueList(
                        "Resource.categoryIssues",
                        String.valueOf(resType), categoryId,
                        String.valueOf(instanceInfo.getId()), 0, 0)
                .d(Schedulers.e())
                .a(AndroidSchedulers.a())
                .b(new ApiSubscriber<BaseResponse<List<IssueInfo>>>() {
                    @Override
                    protected void onSuccess(final BaseResponse<List<IssueInfo>> response) {
                        // An empty list for any single category sends the whole screen to the
                        // error view.
                        if (response != null && response.data != null && response.data.size() > 0) {
                            issueCache.put(cacheKey, response.data);
                            // Saved to disk in the background under cacheKey, so a later useCache
                            // load can skip the request.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    CacheManager.get(getActivity()).put(cacheKey,
                                            JsonUtils.toJson(response.data), 86400);
                                }
                            }).start();

                            if (allIssuesLoaded()) {
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mErrorContainer.setVisibility(View.GONE);
                                showLoading(false);
                                mRecyclerView.setAdapter(new CategoryAdapter());
                            }
                        } else {
                            showLoading(false);
                            showError();

                        }
                    }

                    @Override
                    protected void onFailure(String error) {
                        Logger.info("getCategoryIssueList %s", error);
                        showLoading(false);
                        showError();
                    }
                }));
    }


    /**
     * The dialog is built once and reused, and cancelling it shows the error view. It is shown
     * only while the fragment is visible to the user, so loads started while hidden run without
     * it.
     */
    private void showLoading(boolean isShow) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(getActivity(), LoadingDialog.LoadingStyle.CIRCLE);
            loadingDialog.setLoadingText(getString(R.string.loading));
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    showError();
                }
            });
        }
        if (isShow && userVisible)
            loadingDialog.show();
        else
            loadingDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, handled or not. Both handled items cast the parent fragment
        // to BookStoreContainerFragment, so this fragment must be hosted by one.
        switch (item.getItemId()) {
            case R.id.search: {
                // Search opens for resource type 1 only with a network connection; otherwise a
                // toast asks the user to turn the network on.
                if (!NetworkUtils.isConnected(getActivity())) {
                    ToastUtils.makeText(getActivity(), "请打开网络！", Toast.LENGTH_SHORT).show();
                } else {
                    ((BookStoreContainerFragment) getParentFragment()).openSearch(1);
                }
                break;
            }
            case android.R.id.home: {
                ((BookStoreContainerFragment) getParentFragment()).onHomeSelected();
                break;
            }
        }
        return true;
    }

    /**
     * Lays out two items per category: even positions are titles and odd positions are issue
     * strips, so position / 2 is the category index. Position 5, for example, is the strip of the
     * third category.
     */
    private class CategoryAdapter extends RecyclerView.Adapter {
        private static final int TYPE_TITLE = 1000;
        private static final int TYPE_ROW = 1001;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_TITLE) {
                return new TitleViewHolder(LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_bookstore_tile_title, parent, false));
            } else {
                return new RowViewHolder(LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_bookstore_tile_ry, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof TitleViewHolder) {
                ((TitleViewHolder) holder).bindTitle(position);
                ((TitleViewHolder) holder).moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), MagazineStoreMoreActivity.class);
                        // Sends the category index; the title at position 4, for example, sends 2.
                        final int more_position = position / 2;
                        intent.putExtra("more_position", more_position);
                        startActivity(intent);
                    }
                });
            } else {
                // The key must match the one loadIssues builds; if no list is stored, bindIssues
                // receives null and leaves the row as it was.
                String categoryId = categoryCache.get(1).get(position / 2).getId();
                String cacheKeyTpl = "{username}_{restype}_{categoryid}_categoryIssueList";
                String cacheKey = cacheKeyTpl.replace("{username}",
                        AppConfig.getUserName() + "_" + AppConfig.getUserId())
                        .replace("{restype}", "1")
                        .replace("{categoryid}", categoryId);
                List<IssueInfo> issues = issueCache.get(cacheKey);
                ((RowViewHolder) holder).bindIssues(position, issues);
            }
        }

        @Override
        public int getItemCount() {
            // Two items per type 1 category.
            return categoryCache.get(1).size() * 2;
        }

        @Override
        public int getItemViewType(int position) {
            return (position % 2 == 0) ? TYPE_TITLE : TYPE_ROW;
        }

        /**
         * d passes row holders to saveScroll, and c below passes them to restoreScroll; title
         * holders are ignored by both.
         */
        @Override
        public void d(RecyclerView.ViewHolder holder) {
            super.d(holder);
            if (holder instanceof RowViewHolder) {
                ((RowViewHolder) holder).saveScroll();
                Logger.error("Detached-------");
            }

        }

        @Override
        public void c(RecyclerView.ViewHolder holder) {
            super.c(holder);
            if (holder instanceof RowViewHolder) {
                ((RowViewHolder) holder).restoreScroll();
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

        public void bindTitle(int position) {
            // Uses the same position / 2 mapping as CategoryAdapter; the title at position 2 shows
            // the second category's name.
            String categoryName = categoryCache.get(1).get(position / 2).getName();
            titleView.setText(categoryName);
        }
    }

    class RowViewHolder extends RecyclerView.ViewHolder {
        /**
         * 滑动过程中图片放大的倍数
         */
        private static final float SCALE_STEP = 0.1f;
        /**
         * savedScrollX only carries the value within saveScroll. scrollX is the sum of dx since
         * the last save, and scrolled notes that any scroll happened.
         */
        private int savedScrollX = 0;
        private int scrollX;
        RecyclerView recyclerView;
        List<IssueInfo> issues;
        String categoryId;
        /**
         * Set by bindIssues; it keys this strip's entries in scrollOffsets and scrollRestored.
         */
        String cacheKey;
        boolean scrolled;

        public RowViewHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_bookstore_tail_content);
            recyclerView.a(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Counts every dx, including the scrollBy from restoreScroll, so a restored
                    // offset is carried into the next save.
                    scrollX += dx;
                    scrolled = true;
                    int itemCount = recyclerView.getChildCount();
                    for (int index = 0; index < itemCount; index++) {
                        View view = recyclerView.getChildAt(index);
                        int viewLeft = view.getLeft();
                        int screenWidth = DensityUtils.getScreenWidth(getActivity());
                        int viewWidth = view.getWidth();
                        // Each visible cover is scaled by 1 + step. step rises linearly from 0 to
                        // SCALE_STEP as the cover's left edge moves from leftRange1 to leftRange2,
                        // where the cover is centred on screen, and falls back to 0 at
                        // rightRange1; outside that span the scale stays 1. With a 1080 px screen
                        // and 200 px covers the bounds are 240, 440 and 640, so a left edge of 340
                        // gives 1 + 100 × 0.1 / 200 = 1.05, and 440 gives 1.1.
                        int leftRange1 = screenWidth / 2 - viewWidth - viewWidth / 2;
                        int leftRange2 = screenWidth / 2 - viewWidth / 2;
                        int middlePosition = screenWidth / 2;
                        int rightRange1 = viewWidth / 2 + middlePosition;
                        float step = 0f;
                        if (viewLeft >= leftRange1 && viewLeft <= leftRange2) {
                            step = (viewLeft - leftRange1) * SCALE_STEP / viewWidth;
                        } else if (viewLeft >= leftRange2 && viewLeft <= rightRange1) {
                            step = SCALE_STEP - (viewLeft - leftRange2) * SCALE_STEP / viewWidth;
                        }
                        view.setScaleX(1 + step);
                        view.setScaleY(1 + step);
                    }
                }
            });
        }

        /**
         * The stored offset is applied only when scrollRestored says the strip moved. scrollBy is
         * relative to the current position, and a missing offset defaults to 0.
         */
        public void restoreScroll() {
            Integer offset = scrollOffsets.get(cacheKey);
            if (offset == null) offset = 0;
            boolean restored = scrollRestored.get(cacheKey) == null ? false : scrollRestored.get(cacheKey);
            if (restored) {
                recyclerView.scrollBy(offset, 0);
            }
        }

        public void saveScroll() {
            savedScrollX = scrollX;
            Logger.error("Detached " + "HORIZONTAL_VIEW_X: " + savedScrollX);
            Logger.error("detailJson " + "save: " + cacheKey);
            // Resetting scrollX and scrolled makes the next accumulation start from zero for
            // whatever strip this holder shows next.
            scrollX = 0;
            scrollRestored.put(cacheKey, scrolled);
            scrolled = false;
            scrollOffsets.put(cacheKey, savedScrollX);
            savedScrollX = 0;
        }

        /**
         * A null list leaves the holder unchanged. Otherwise the strip height is the cover height
         * plus 65 dp. A new layout manager and IssueAdapter are set on every bind, so the strip
         * starts from its first issue.
         */
        public void bindIssues(int position, List<IssueInfo> issues) {
            if (issues != null) {
                categoryId = categoryCache.get(1).get(position / 2).getId();
                String cacheKeyTpl = "{username}_{restype}_{categoryid}_categoryIssueList";
                cacheKey = cacheKeyTpl.replace("{username}",
                        AppConfig.getUserName() + "_" + AppConfig.getUserId())
                        .replace("{restype}", "1")
                        .replace("{categoryid}", categoryId);
                this.issues = issues;
                ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
                layoutParams.height = (int) coverHeight + DensityUtils.dp2px(getActivity(), 65.0f);
                recyclerView.setLayoutParams(layoutParams);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                        LinearLayoutManager.HORIZONTAL, false));
                recyclerView.setAdapter(new IssueAdapter(this.issues));
            }
        }
    }

    /**
     * One cell per issue. issues must not be null because getItemCount calls size; bindIssues
     * never passes null.
     */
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
            final IssueInfo issue = this.issues.get(position);
            ((IssueViewHolder) holder).contextView.setText(
                    this.issues.get(position).getResourceName());
            ((IssueViewHolder) holder).issueNameView.setText(
                    this.issues.get(position).getIssueName());
            ((IssueViewHolder) holder).coverView.setLayoutParams(
                    new FrameLayout.LayoutParams((int) coverWidth, (int) coverHeight));
            String coverUrl = IssueHelper.getCoverUrl(issue);
            // The cover request is sized to coverWidth by coverHeight, matching the layout params
            // set just above.
            Glide.with(MagazineStoreTileFragment.this).a(coverUrl)
                    .d(R.drawable.temp)
                    .j(R.drawable.temp)
                    .e((int) coverWidth, (int) coverHeight)
                    .a(((IssueViewHolder) holder).coverView);
            ((IssueViewHolder) holder).setItemClickListener(R.id.item_issue_cardview, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requires a network connection. Authorized issues open directly; others open
                    // only while AppConfig.getRemainingCount is above zero, else the no-count
                    // dialog appears. Both paths pick the reader the same way. Resource type 2
                    // opens the paper reader and EPUB issues the EPUB reader. Everything else
                    // opens the landscape magazine reader when the device is in landscape and
                    // landscape reading is enabled, and MagazineReaderActivity otherwise.
                    if (!NetworkUtils.isConnected(getActivity())) {
                        ToastUtils.makeText(getActivity(), "请打开网络！", Toast.LENGTH_SHORT).show();
                    } else if (AppConfig.isIssueAuthorized(issue.getIssueId())) {
                        if (issue.getResourceType() == 2) {
                            openActivity(PaperReaderSimpleActivity.class,
                                    PaperReaderSimpleActivity.buildArgs(issue));
                        } else if (IssueHelper.isEpub(issue)
                                && NetworkUtils.isConnected(getActivity())) {
                            openActivity(EpubReaderActivity.class,
                                    EpubReaderActivity.buildArgs(issue));
                        } else {
                            if (getResources().getConfiguration().orientation ==
                                    Configuration.ORIENTATION_LANDSCAPE
                                    && AppConfig.isLandscapeReadEnabled()) {
                                openActivity(MagazineReaderLandscapeActivity.class,
                                        MagazineReaderLandscapeActivity.buildArgs(issue));
                            } else {
                                openActivity(MagazineReaderActivity.class,
                                        MagazineReaderActivity.buildArgs(issue));
                            }
                        }
                    } else {
                        int count = AppConfig.getRemainingCount();
                        if (count <= 0) {
                            AppConfig.showNoCountDialog(getActivity());
                        } else {
                            if (issue.getResourceType() == 2) {
                                openActivity(PaperReaderSimpleActivity.class,
                                        PaperReaderSimpleActivity.buildArgs(issue));
                            } else if (IssueHelper.isEpub(issue)
                                    && NetworkUtils.isConnected(getActivity())) {
                                openActivity(EpubReaderActivity.class,
                                        EpubReaderActivity.buildArgs(issue));
                            } else {
                                if (getResources().getConfiguration().orientation ==
                                        Configuration.ORIENTATION_LANDSCAPE
                                        && AppConfig.isLandscapeReadEnabled()) {
                                    openActivity(MagazineReaderLandscapeActivity.class,
                                            MagazineReaderLandscapeActivity.buildArgs(issue));
                                } else {
                                    openActivity(MagazineReaderActivity.class,
                                            MagazineReaderActivity.buildArgs(issue));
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

    /**
     * Caps the cover and both labels at coverWidth so the labels stay within the cover's width.
     */
    private class IssueViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView contextView;
        public TextView issueNameView;

        public IssueViewHolder(View v) {
            super(v);
            coverView = (ImageView) v.findViewById(R.id.item_year_cover);
            contextView = (TextView) v.findViewById(R.id.item_year_context);
            issueNameView = (TextView) v.findViewById(R.id.item_year_issuename);
            coverView.setMaxHeight((int) coverHeight);
            coverView.setMaxWidth((int) coverWidth);
            contextView.setMaxWidth((int) coverWidth);
            issueNameView.setMaxWidth((int) coverWidth);
        }

        /**
         * The listener goes on the child with cardViewId rather than the whole item, and each bind
         * replaces the previous one.
         */
        public void setItemClickListener(int cardViewId, View.OnClickListener listener) {
            itemView.findViewById(cardViewId).setOnClickListener(listener);
        }
    }
}
