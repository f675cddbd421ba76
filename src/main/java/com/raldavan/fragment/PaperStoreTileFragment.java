/*
 * Shows the paper store, resource type 2, as a vertical list in which each category takes two
 * items: a title with a "more" link, then a horizontal row of issue covers. loadPage sizes the
 * tiles and calls loadCategories(2). Unless AppFlags.needRefresh is set, categories come from
 * memory first, then from a per-user disk cache, and only then from the API. Each category then
 * goes through loadIssues, which uses the same memory, disk and network order. The outer adapter
 * is created or refreshed only once the static issueCache holds as many entries as there are
 * categories. Each row's horizontal offset is kept in maps keyed like the issue cache, so recycled
 * rows get their position back.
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

import butterknife.BindView;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

import cn.com.teldadex.R;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.raldavan.activity.EpubReaderActivity;
import com.raldavan.activity.MagazineReaderActivity;
import com.raldavan.activity.MagazineReaderLandscapeActivity;
import com.raldavan.activity.PaperReaderSimpleActivity;
import com.raldavan.activity.PaperStoreMoreActivity;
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

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * The first visibility builds the page. Later visibilities rebuild it only when
 * AppFlags.needRefresh is set.
 */
public class PaperStoreTileFragment extends BaseLazyFragment {


    /**
     * PaperStoreTileFragment_ViewBinding fills this field and sets it back to null on unbind, so
     * it is only usable while the view is bound.
     */
    @BindView(R.id.rv_bookstore_tile)
    RecyclerView mRecyclerView;

    @BindView(R.id.base_shelf_error_container)
    LinearLayout mErrorContainer;


    /**
     * The base class also receives this layout through getErrorTargetView as the place to show the
     * error view.
     */
    @BindView(R.id.base_shelf_takeview)
    RelativeLayout mErrorLayout;

    /**
     * This is read again from AppConfig on every loadPage and refreshPage. While it is null,
     * getCountByType gives 0 and loadIssues makes no network request.
     */
    private InstanceInfo.InstanceInfoBean.BaseBean instanceInfo = null;

    /**
     * These are pixel sizes set in calculateTileSize. Holders read them when they are built or
     * bound, so they must be set before the adapter exists.
     */
    private float tileWidth, tileHeight;
    private com.b.a.a.b_2 disposables = new com.b.a.a.b_2();
    /**
     * showLoading creates this on its first call and reuses it afterwards.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * The key is the resource type. Only key 2 is read, by loadIssuesSequence, allIssuesLoaded and
     * both adapters, and all of them expect it to be filled before they run.
     */
    private SparseArray<List<Category>> categoryMap = new SparseArray<>(3);
    /**
     * This is static, so every instance of the fragment shares it. allIssuesLoaded compares the
     * number of entries with the category count. It is cleared only just before a network fetch of
     * categories.
     */
    private static HashMap<String, List<IssueInfo>> issueCache = new HashMap<>();

    /**
     * scrollPositions holds the horizontal offset in pixels and scrollFlags holds whether the row
     * was scrolled. Both are keyed by the issue cache key, written in saveScroll and read in
     * restoreScroll. Only scrollPositions is cleared with issueCache.
     */
    private HashMap<String, Integer> scrollPositions = new HashMap<>();
    private HashMap<String, Boolean> scrollFlags = new HashMap<>();

    public static PaperStoreTileFragment newInstance() {
        return new PaperStoreTileFragment();
    }

    /**
     * Turning on the options menu here is what lets onOptionsItemSelected receive the home and
     * search items.
     */
    @Override
    protected int getLayoutId() {
        setHasOptionsMenu(true);
        return R.layout.fragment_store_tile_common;
    }

    /**
     * Loading waits for the first time the page is visible rather than running when the fragment
     * is created.
     */
    @Override
    protected void onFirstVisible() {
        loadPage();
    }

    /**
     * The order of steps matters. instanceInfo must be set before loadData, because getCountByType
     * and loadIssues read it. The tile size must be set before any holder is built, because
     * holders read it in their constructors.
     */
    @Override
    public void loadPage() {
        super.loadPage();
        instanceInfo = AppConfig.getInstanceInfo();
        calculateTileSize();
        initData();
        setupRecyclerView();
        loadData();
    }

    @Override
    public void onVisibleAgain() {
        refreshPage();
    }

    /**
     * When needRefresh is set, loadPage reaches the network path of loadCategories, which clears
     * the flag. Later visibilities then do nothing until the flag is set again.
     */
    @Override
    public void refreshPage() {
        super.refreshPage();
        instanceInfo = AppConfig.getInstanceInfo();
        if (AppFlags.needRefresh) {
            loadPage();
        }
    }

    /**
     * Every operand before the division is an int, so the width is truncated to a whole number
     * before it is stored as a float. A weight of 0 would throw ArithmeticException.
     */
    private void calculateTileSize() {
        int category = getResources().getInteger(R.integer.main_fragment_type_weight);
        // Width is three quarters of the screen, minus twice the space_4 dimension in pixels,
        // minus 12 px, divided by main_fragment_type_weight. For screen 1080, a doubled
        // dimension of 24 and weight 3: (810 - 24 - 12) / 3 = 258, so the height is 258 × 1.38 ≈ 356.
        tileWidth = (ScreenUtils.getScreenWidth(getActivity()) * 3 / 4 - (int) (getResources().getDimension(R.dimen.space_4) * 2) - (3 * 4)) / category;
        // The height is left fractional and is truncated by the int casts at each place it is
        // used.
        tileHeight = tileWidth * 1.38f;
    }

    private void initData() {
    }

    private void setupRecyclerView() {

        // The outer list is vertical and holds one item for each title or row.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // While dragging or settling, the listener makes one call on the fragment's Glide request
        // manager, and once idle it makes a different call. Any other state changes nothing.
        mRecyclerView.a(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Logger.debug("newState=" + newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Glide.with(PaperStoreTileFragment.this).c();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Glide.with(PaperStoreTileFragment.this).e();
                        break;
                }
            }
        });


    }

    /**
     * Only paper categories are loaded here.
     */
    private void loadData() {

        loadPaperCategories();
    }

    private void loadPaperCategories() {
        loadCategories(2);
    }

    /**
     * Callers pass 2. While needRefresh is false, a non-empty list in memory wins first, then a
     * non-empty string in the disk cache. Only after both miss does it clear state and call the
     * API.
     */
    private void loadCategories(final int type) {
        // The cache paths do not dismiss the dialog here. Each loadIssues shows it again, and the
        // call that completes the set hides it.
        showLoading(true);

        if (!AppFlags.needRefresh) {
            // An empty list in memory does not count as a hit, so the code falls through to the
            // disk cache.
            if (categoryMap.size() > 0 && categoryMap.get(type) != null && categoryMap.get(type).size() > 0) {
                mRecyclerView.setVisibility(View.VISIBLE);
                mErrorContainer.setVisibility(View.GONE);
                loadIssuesSequence();
                return;
            } else {
                // The key joins username and user id with an underscore, then the type. For
                // example, username "reader", id 7 and type 2 give "reader_7_2_categoryList".
                String cacheKey = "{username}_{restype}_categoryList"
                        .replace("{username}", AppConfig.getUsername() + "_" + AppConfig.getUserId())
                        .replace("{restype}", type + "");

                String json = CacheManager.getInstance(getActivity()).getString(cacheKey);
                // The parsed list is stored in memory before the issues are loaded, so later calls
                // take the memory path.
                if (!StringUtils.isEmpty(json)) {
                    Type responseType = new TypeToken<List<Category>>() {
                    }.getType();
                    List list = (List) JsonUtils.fromJson(json, responseType);
                    categoryMap.put(type, list);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mErrorContainer.setVisibility(View.GONE);
                    loadIssuesSequence();
                    return;
                }
            }
        }

        // Clearing the flag first keeps later refreshPage calls from fetching again. Clearing
        // issueCache makes allIssuesLoaded count only entries for this round. Clearing
        // scrollPositions drops the old offsets.
        AppFlags.needRefresh = false;
        issueCache.clear();
        scrollPositions.clear();
        // The request sends the method name, the type, the count from getCountByType as a string,
        // and "0".
        addSubscription(ApiClient
                .getInstance()
                .getCategoryList("Resource.categoryList", type, String.valueOf(getCountByType(type)), "0")
                .d(Schedulers.e())
                .a(AndroidSchedulers.a())
                .b(new Subscriber<BaseResponse<List<Category>>>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCompleted() {
                    }

                    // A failed request replaces the list with the error view and closes the
                    // dialog.
                    @Override
                    public void onError(Throwable e) {
                        showError();
                        showLoading(false);
                    }

                    @Override
                    public void onNext(final BaseResponse<List<Category>> response) {
                        // A non-empty list is kept in memory and written to disk. A null or empty
                        // response is treated as a failure.
                        Logger.info("initTypeMagazine %s", JsonUtils.toJson(response));
                        if (response != null && response.data != null && response.data.size() > 0) {
                            categoryMap.put(type, response.data);

                            // The disk write runs on its own thread, off the main thread.
                            // loadIssuesSequence reads categoryMap, not this key, so it does not
                            // wait for the write.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String cacheKey = "{username}_{restype}_categoryList"
                                            .replace("{username}", AppConfig.getUsername() + "_" + AppConfig.getUserId())
                                            .replace("{restype}", type + "");
                                    CacheManager.getInstance(getActivity()).put(cacheKey, JsonUtils.toJson(response.data), 86400);

                                }
                            }).start();

                            mRecyclerView.setVisibility(View.VISIBLE);
                            mErrorContainer.setVisibility(View.GONE);
                            showLoading(false);
                            loadIssuesSequence();
                        } else {
                            showLoading(false);
                            showError();
                        }
                    }
                }));
    }

    /**
     * Retry calls loadCategories(2) again, which still honours needRefresh and both caches. The
     * loading dialog's cancel listener also ends up here.
     */
    private void showError() {
        mRecyclerView.setVisibility(View.GONE);
        mErrorContainer.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.VISIBLE);
        showErrorView(getString(R.string.load_data_fail_msg), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCategories(2);
            }
        });
    }

    /**
     * One load is started for each category in list order, with caching on. The loads are not
     * chained, so network replies can arrive in any order. The list appears when the last one
     * makes the counts match.
     */
    private void loadIssuesSequence() {

        for (int i = 0; i < categoryMap.get(2).size(); i++) {
            loadIssues(2, categoryMap.get(2).get(i).getId(), true);
        }
    }

    /**
     * Types 1, 2 and 3 map to the magazine, paper and book counts. Any other type, or a null
     * instanceInfo, gives 0. For example, type 2 with getPaper() of 12 sends "12".
     */
    private int getCountByType(int type) {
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
     * Only the number of entries is compared, not which keys they are. With 4 categories, this is
     * true only after the fourth distinct key is stored.
     */
    private boolean allIssuesLoaded() {

        return issueCache.size() == categoryMap.get(2).size();
    }

    /**
     * With useCache false both cache tiers are skipped and the request goes straight to the
     * network. Each tier ends by calling allIssuesLoaded, so only the call that completes the set
     * shows the list.
     */
    private void loadIssues(final int type, @x final String categoryId, boolean useCache) {
        showLoading(true);
        // The same key format is built again, with type "2", in CategoryRowViewHolder.bindIssues
        // and CategoryTileAdapter.onBindViewHolder, so any change must be made in all three
        // places. For example, category "15" gives "reader_7_2_15_categoryIssueList".
        final String cacheKey = "{username}_{restype}_{categoryid}_categoryIssueList"
                .replace("{username}", AppConfig.getUsername() + "_" + AppConfig.getUserId())
                .replace("{restype}", type + "")
                .replace("{categoryid}", categoryId);

        // The size check is already implied by the get check. When this runs on the main thread,
        // runOnUiThread executes the runnable at once.
        if (useCache && issueCache.size() > 0 && issueCache.get(cacheKey) != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Calls that do not complete the set leave the dialog open that their own
                    // showLoading(true) opened.
                    if (allIssuesLoaded()) {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mErrorContainer.setVisibility(View.GONE);
                        showLoading(false);

                        // The first completed set creates the adapter. Later ones only notify it,
                        // so it binds again from the current categoryMap and issueCache.
                        if (mRecyclerView.getAdapter() != null) {
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                        } else {
                            mRecyclerView.setAdapter(new CategoryTileAdapter());
                        }
                    }
                }
            });
            return;
        }


        // A disk hit is parsed and put into the static cache before completion is checked. This
        // lets the memory path serve it next time.
        String json = CacheManager.getInstance(getActivity()).getString(cacheKey);
        if (useCache && !StringUtils.isEmpty(json)) {
            Type responseType = new TypeToken<List<IssueInfo>>() {
            }.getType();
            List list = (List) JsonUtils.fromJson(json, responseType);
            issueCache.put(cacheKey, list);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (allIssuesLoaded()) {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mErrorContainer.setVisibility(View.GONE);
                        showLoading(false);

                        if (mRecyclerView.getAdapter() != null) {
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                        } else {
                            mRecyclerView.setAdapter(new CategoryTileAdapter());
                        }
                    }
                }
            });
            return;
        }

        // Without instance info no request is made, and this call only logs and closes the
        // loading dialog.
        if (instanceInfo == null) {
            Logger.error("instanceInfo is null");
            showLoading(false);
            return;
        }
        // The request sends the type and instance id as strings, the category id, and two zeros.
        addSubscription(ApiClient
                .getInstance()
                .getCategoryIssueList("Resource.categoryIssues", String.valueOf(type), categoryId, String.valueOf(instanceInfo.getId()), 0, 0)
                .d(Schedulers.e())
                .a(AndroidSchedulers.a())
                .b(new ApiSubscriber<BaseResponse<List<IssueInfo>>>() {
                    @Override
                    protected void onSuccess(final BaseResponse<List<IssueInfo>> response) {
                        // An empty list counts as a failure and adds no entry. allIssuesLoaded
                        // therefore cannot become true for this round.
                        if (response != null && response.data != null && response.data.size() > 0) {
                            issueCache.put(cacheKey, response.data);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    CacheManager.getInstance(getActivity()).put(cacheKey, JsonUtils.toJson(response.data), 86400);

                                }
                            }).start();

                            if (allIssuesLoaded()) {
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mErrorContainer.setVisibility(View.GONE);
                                showLoading(false);
                                if (mRecyclerView.getAdapter() != null) {
                                    mRecyclerView.getAdapter().notifyDataSetChanged();
                                } else {
                                    mRecyclerView.setAdapter(new CategoryTileAdapter());
                                }
                            }
                        } else {
                            showLoading(false);
                            showError();
                        }
                    }

                    // A single failing category replaces the whole list with the error view, even
                    // if other categories have loaded.
                    @Override
                    protected void onError(String message) {
                        Logger.info("getCategoryIssueList %s", message);
                        showLoading(false);
                        showError();
                    }
                }));
    }

    /**
     * The dialog is only shown when asked for and the page is visible. In every other case it is
     * dismissed, so loads started while the page is hidden show no dialog.
     */
    private void showLoading(boolean show) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(getActivity(), LoadingDialog.LoadingStyle.CIRCLE);
            loadingDialog.setMessage(getString(R.string.loading));
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    showError();
                }
            });
        }
        if (show && isPageVisible) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onFirstInvisible() {

    }

    /**
     * Both items cast the parent to BookStoreContainerFragment, so any other parent throws
     * ClassCastException. Search opens tab 2 only when the network is connected. True is returned
     * for every item, including unhandled ones.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                ((BookStoreContainerFragment) getParentFragment()).toggleDrawer();

                break;
            case R.id.search:
                if (!NetworkUtils.isConnected(getActivity())) {
                    ToastUtils.makeText(getActivity(), "请打开网络！", android.widget.Toast.LENGTH_SHORT).show();
                } else {
                    ((BookStoreContainerFragment) getParentFragment()).showTab(2);
                }
                break;
        }
        return true;
    }

    @Override
    protected void onInvisible() {

    }


    @Override
    protected View getErrorTargetView() {
        return mErrorLayout;
    }

    /**
     * The maximum sizes are fixed from tileWidth and tileHeight when the holder is built, not when
     * it is bound.
     */
    private class IssueViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView contextView;
        public TextView issueNameView;

        public IssueViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.item_year_cover);
            contextView = (TextView) itemView.findViewById(R.id.item_year_context);
            issueNameView = (TextView) itemView.findViewById(R.id.item_year_issuename);

            coverView.setMaxHeight((int) tileHeight);
            coverView.setMaxWidth((int) tileWidth);
            contextView.setMaxWidth((int) tileWidth);
            issueNameView.setMaxWidth((int) tileWidth);
        }

        /**
         * The id is looked up on every call and must exist in the item layout.
         */
        public void setItemClickListener(int viewId, View.OnClickListener listener) {
            itemView.findViewById(viewId).setOnClickListener(listener);
        }
    }

    /**
     * Shows the issues of one category inside a row's horizontal list.
     */
    private class IssueAdapter extends RecyclerView.Adapter {
        List<IssueInfo> issues;

        public IssueAdapter(List<IssueInfo> issues) {
            this.issues = issues;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_issue_bookan_tile, parent, false);
            return new IssueViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each bind also resets the cover's layout params to the tile size, so recycled covers
            // do not keep an older size.
            final IssueInfo issue = issues.get(position);


            ((IssueViewHolder) holder).contextView.setText(issues.get(position).getResourceName());
            ((IssueViewHolder) holder).issueNameView.setText(issues.get(position).getIssueName());
            ((IssueViewHolder) holder).coverView.
                    setLayoutParams(new FrameLayout.LayoutParams((int) tileWidth, (int) tileHeight));
            // The cover URL from IssueHelper goes into a Glide request that gets R.drawable.temp
            // twice and the tile size, and targets the cover view.
            String coverImageUrl = IssueHelper.getCoverUrl(issue);

            Glide.with(PaperStoreTileFragment.this)
                    .a(coverImageUrl)
                    .d(R.drawable.temp)
                    .j(R.drawable.temp)
                    .e((int) tileWidth, (int) tileHeight)
                    .a(((IssueViewHolder) holder).coverView);

            ((IssueViewHolder) holder).setItemClickListener(R.id.item_issue_cardview, new View.OnClickListener() {
                // With no network only a toast is shown. An owned issue opens a reader. An issue
                // that is not owned shows the purchase dialog when the free count is 0 or less,
                // and otherwise opens the same reader. Resource type 2 opens the paper reader,
                // epub opens the epub reader, and anything else opens the landscape magazine
                // reader in landscape when allowed, or the portrait one. For example, a type 2
                // issue that is not owned, with a free count of 3, opens
                // PaperReaderSimpleActivity.
                @Override
                public void onClick(View v) {

                    if (!NetworkUtils.isConnected(getActivity())) {
                        ToastUtils.makeText(getActivity(), "请打开网络！", android.widget.Toast.LENGTH_SHORT).show();
                    } else if (AppConfig.hasIssue(issue.getIssueId())) {

                        if (issue.getResourceType() == 2) {
                            openActivity(PaperReaderSimpleActivity.class, PaperReaderSimpleActivity.createBundle(issue));
                        } else if (IssueHelper.isEpub(issue) && NetworkUtils.isConnected(getActivity())) {
                            openActivity(EpubReaderActivity.class, EpubReaderActivity.createBundle(issue));
                        } else {
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && AppConfig.isLandscapeReadable()) {
                                openActivity(MagazineReaderLandscapeActivity.class, MagazineReaderLandscapeActivity.createBundle(issue));
                            } else {
                                openActivity(MagazineReaderActivity.class, MagazineReaderActivity.createBundle(issue));
                            }

                        }
                    } else {
                        if (AppConfig.getFreeCount() <= 0) {
                            AppConfig.showPurchaseDialog(getActivity());
                        } else {
                            if (issue.getResourceType() == 2) {
                                openActivity(PaperReaderSimpleActivity.class, PaperReaderSimpleActivity.createBundle(issue));
                            } else if (IssueHelper.isEpub(issue) && NetworkUtils.isConnected(getActivity())) {
                                openActivity(EpubReaderActivity.class, EpubReaderActivity.createBundle(issue));
                            } else {
                                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && AppConfig.isLandscapeReadable()) {
                                    openActivity(MagazineReaderLandscapeActivity.class, MagazineReaderLandscapeActivity.createBundle(issue));
                                } else {
                                    openActivity(MagazineReaderActivity.class, MagazineReaderActivity.createBundle(issue));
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
     * The outer position is halved to find the category, so position 4 shows the name of category
     * 2.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {

        TextView titleView, moreView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_bookstore_tail_title);
            moreView = (TextView) itemView.findViewById(R.id.tv_bookstore_tail_more);
        }

        public void bindTitle(int position) {
            titleView.setText(categoryMap.get(2).get(position / 2).getName());
        }
    }

    class CategoryRowViewHolder extends RecyclerView.ViewHolder {

        /**
         * This is the largest extra scale, so a centred child reaches 1.1.
         */
        private static final float SCALE_FACTOR = 0.1f;

        RecyclerView innerRecycler;
        private int scrollX;
        private int savedScrollX = 0;
        List<IssueInfo> issues;
        String scrollKey;
        String categoryId;
        boolean scrolled;
        private boolean rebound;

        public CategoryRowViewHolder(View itemView) {
            super(itemView);
            innerRecycler = (RecyclerView) itemView.findViewById(R.id.rv_bookstore_tail_content);
            innerRecycler.a(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // scrollX sums dx since the last saveScroll reset it, and saveScroll stores
                    // that sum.
                    scrollX += dx;
                    scrolled = true;
                    int childCount = recyclerView.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = recyclerView.getChildAt(i);
                        int left = child.getLeft();
                        // The screen width is used as the parent width, not the width of the inner
                        // list.
                        int parentWidth = DensityUtils.getScreenWidth(getActivity());


                        int childWidth = child.getWidth();
                        // For a screen of 1080 and a child of 258: min is 153, mid is 411 and max
                        // is 669. A left of 282 gives 0.1×129/258 = 0.05, so the scale is 1.05. A
                        // left of 411 gives 1.1. Any child outside min to max gets 1.
                        int min = (parentWidth / 2) - childWidth - childWidth / 2;
                        int mid = (parentWidth / 2) - childWidth / 2;
                        int max = parentWidth / 2 + childWidth / 2;
                        float offset = 0f;
                        if (left >= min && left <= mid) {
                            offset = SCALE_FACTOR * (left - min) / childWidth;
                        } else if (left >= mid && left <= max) {
                            offset = SCALE_FACTOR - SCALE_FACTOR * (left - mid) / childWidth;

                        }
                        float scale = 1 + offset;
                        child.setScaleX(scale);
                        child.setScaleY(scale);

                    }
                }
            });
        }

        /**
         * Missing entries read as 0 and false. In the rebind branch, scrollBy triggers onScrolled,
         * which adds the moved distance back into scrollX, as far as the content allows. For
         * example, a saved 300 leaves scrollX at 300 and scrolled true.
         */
        public void restoreScroll() {
            int restoreX = (scrollPositions.get(scrollKey) == null) ? 0 : scrollPositions.get(scrollKey);
            // This local shadows the field of the same name, and the field is not read here. An
            // offset is applied only after a rebind and when the saved flag is set; otherwise the
            // saved state is carried back into the holder.
            boolean scrolled = scrollFlags.get(scrollKey) == null ? false : scrollFlags.get(scrollKey);
            if (!rebound) {
                scrollX = restoreX;
                this.scrolled = scrolled;
            } else if (scrolled) {
                innerRecycler.scrollBy(restoreX, 0);
            }
            rebound = false;
        }

        /**
         * The holder's counters go back to 0 and false, so the next category bound to this holder
         * starts fresh. A holder that was never bound stores under a null key, which HashMap
         * accepts.
         */
        public void saveScroll() {
            savedScrollX = scrollX;
            Logger.error("Detached HORIZONTAL_VIEW_X: " + savedScrollX);
            Logger.error("detailJson save: " + scrollKey);
            scrollX = 0;
            scrollFlags.put(scrollKey, scrolled);
            scrolled = false;
            scrollPositions.put(scrollKey, savedScrollX);
            savedScrollX = 0;
        }

        /**
         * Null issues change nothing, so the holder keeps its previous list and key. Each bind
         * installs a new layout manager and adapter, which start the row at its beginning, and
         * sets rebound so the next restoreScroll moves the row to its saved offset.
         */
        public void bindIssues(int position, List<IssueInfo> issues) {
            if (issues != null) {

                categoryId = categoryMap.get(2).get(position / 2).getId();
                scrollKey = "{username}_{restype}_{categoryid}_categoryIssueList"
                        .replace("{username}", AppConfig.getUsername() + "_" + AppConfig.getUserId())
                        .replace("{restype}", "2")
                        .replace("{categoryid}", categoryId);
                this.issues = issues;
                ViewGroup.LayoutParams params = innerRecycler.getLayoutParams();
                // The row is the tile height plus 65dp. For example, 356 plus 195 at density 3
                // gives 551.
                params.height = (int) tileHeight + DensityUtils.dp2px(getActivity(), 65.0F);
                innerRecycler.setLayoutParams(params);
                innerRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                innerRecycler.setAdapter(new IssueAdapter(this.issues));
                rebound = true;
            }
        }
    }


    /**
     * Each category takes two items, a title at the even position and a row at the odd one. For
     * example, 3 categories give 6 items, and position 5 is the row of category 2.
     */
    private class CategoryTileAdapter extends RecyclerView.Adapter {

        /**
         * Any view type other than TYPE_TITLE creates a row holder.
         */
        final private static int TYPE_TITLE = 1000;
        final private static int TYPE_ROW = 1001;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == TYPE_TITLE) {
                View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_bookstore_tile_title, parent, false);
                return new TitleViewHolder(view);
            } else {
                View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_bookstore_tile_ry, parent, false);
                return new CategoryRowViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof TitleViewHolder) {
                ((TitleViewHolder) holder).bindTitle(position);
                ((TitleViewHolder) holder).moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(getActivity(), PaperStoreMoreActivity.class);
                        // The extra holds the category's index, not its id.
                        intent.putExtra("more_position", position / 2);
                        startActivity(intent);
                    }
                });
            } else {
                // A category with no cached issues gets null here, which bindIssues ignores.
                final String id = categoryMap.get(2).get(position / 2).getId();
                final String cacheKey = "{username}_{restype}_{categoryid}_categoryIssueList"
                        .replace("{username}", AppConfig.getUsername() + "_" + AppConfig.getUserId())
                        .replace("{restype}", "2")
                        .replace("{categoryid}", id);
                ((CategoryRowViewHolder) holder).bindIssues(position, issueCache.get(cacheKey));
            }
        }

        @Override
        public int getItemCount() {
            return categoryMap.get(2).size() * 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position % 2 == 0 ? TYPE_TITLE : TYPE_ROW;
        }

        /**
         * For row holders, this stores the row's scroll state under its key through saveScroll.
         * The c callback below reads it back.
         */
        @Override
        public void d(RecyclerView.ViewHolder holder) {
            super.d(holder);
            if (holder instanceof CategoryRowViewHolder) {
                ((CategoryRowViewHolder) holder).saveScroll();
                Logger.error("Detached-------");
            }
        }


        /**
         * For row holders, this reads back the state stored by the d callback.
         */
        @Override
        public void c(RecyclerView.ViewHolder holder) {
            super.c(holder);
            if (holder instanceof CategoryRowViewHolder) {
                ((CategoryRowViewHolder) holder).restoreScroll();
            }
        }
    }
}
