/*
 * Shows a three-column grid of videos, each with a cover and title, fetched from one remote list
 * call and backed by a local JSON cache. initData and onReload both go through refreshCurrentPage,
 * which rebuilds the grid, its listeners and a new VideoAdapter and then calls requestVideos. A
 * successful response refills the shared videos list in place, writes it to the cache on a
 * background thread and notifies the adapter. A failed refresh falls back to the list already
 * shown or to the cache before showing the error view. Taps check the network and login state
 * before opening the details screen for the video at that position.
 */
package com.raldavan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.com.teldadex.R;
import cn.com.teldadex.GlideUtils;

import com.google.gson.reflect.TypeToken;
import com.raldavan.activity.ActiveOrgToPersonV2Activity;
import com.raldavan.activity.VideoDetailsActivity;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.BaseLazyFragment;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.dialog.LoginDialog;
import com.raldavan.image.ImageLoader;
import com.raldavan.manager.DialogManager;
import com.raldavan.model.BaseResponse;
import com.raldavan.model.BookStoreTileModel;
import com.raldavan.model.VideoModel;
import com.raldavan.model.instance.LibraryListModel;
import com.raldavan.utils.CacheManager;
import com.raldavan.utils.StringUtils;
import com.raldavan.utils.Logger;
import com.raldavan.utils.network.NetworkUtils;
import com.raldavan.utils.JsonUtils;
import com.raldavan.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.byteam.superadapter.OnItemClickListener;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

public class BookStoreVideoFragment extends BaseLazyFragment {

    /**
     * Read from the arguments in initArguments; while it is null, refreshCurrentPage does nothing,
     * so no grid is built and no request is sent.
     */
    private LibraryListModel libraryModel;
    /**
     * Cover size in pixels, computed once in initItemSize and applied to every cell in onBind.
     */
    private float itemWidth;
    private float itemHeight;
    /**
     * Used only to build the cache key, so the write in handleResponse and the read in onError hit
     * the same entry; nothing here changes it from 1.
     */
    private int page = 1;
    private VideoAdapter adapter;
    /**
     * The one backing list: it is passed to VideoAdapter, refilled in place by the response and
     * cache handlers, and read by position on item taps.
     */
    private List<VideoModel> videos = new ArrayList<>();
    /**
     * Keyed by the adapter's detailJson: saveScroll stores the offset and the scrolled flag here,
     * and restoreScroll reads them back.
     */
    private HashMap<String, Integer> scrollOffsets = new HashMap<>();
    private HashMap<String, Boolean> scrollRestored = new HashMap<>();
    /**
     * Kept so that setupRecyclerView can detach the previous listener before adding a new one.
     */
    private RecyclerView.OnScrollListener scrollListener;

    @BindView(R.id.base_shelf_error_container)
    LinearLayout mErrorContainer;
    @BindView(R.id.base_shelf_takeview)
    RelativeLayout mErrorLayout;

    @BindView(R.id.rv_bookstore_tile)
    RecyclerView mFatherRecyclerView;

    @BindView(R.id.bookstore_swiperefresh)
    SwipeRefreshLayout mSwipeRefreshLayout;


    public static BookStoreVideoFragment newInstance(LibraryListModel model) {
        BookStoreVideoFragment fragment = new BookStoreVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("type_librarymodel", model);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initArguments() {
        libraryModel = getArguments().getParcelable("type_librarymodel");
        initItemSize();
    }

    private void initItemSize() {
        //根据手机宽度
        int integer = getResources().getInteger(R.integer.main_fragment_type_weight);
        // Splits the screen width into `integer` equal columns after taking one space_16 margin
        // per column. For example, a 1080px screen, a value of 3 and a 48px margin give (1080 -
        // 3*48)/3 = 312px wide and 312*1.38 ≈ 430.6px high, cut to 430 by the cast in onBind.
        itemWidth = (AppContext.getScreenWidth(getActivity()) - integer * getResources().getDimension(R.dimen.space_16)) / integer;
        itemHeight = itemWidth * 1.38f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store_native_v2_common;
    }

    @Override
    protected void setupViews() {
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    protected void initData() {
        refreshCurrentPage();
    }

    @Override
    public void refreshCurrentPage() {
        // Each call replaces the adapter and listeners and then sends a fresh request with refresh
        // = true.
        if (libraryModel != null) {
            setupRecyclerView();
            requestVideos(true);
        }
    }


    private void setupRecyclerView() {
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.theme_colorPrimary,
                R.color.material_red_500,
                R.color.mg_bg_green,
                R.color.material_indigo_blue);
        mFatherRecyclerView.setHasFixedSize(true);
        // The new adapter is given the same videos list, so it shows whatever that list holds
        // until the request finishes.
        adapter = new VideoAdapter(getActivity());
        mFatherRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mFatherRecyclerView.setAdapter(adapter);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network the spinner stops at once. Otherwise the request runs with
                // refresh = false, so a failure goes straight to the error view and skips the
                // cache fallback.
                if (!NetworkUtils.isConnected(getActivity())) {
                    ToastUtils.makeText(getActivity(), getResources().getString(R.string.net_error), Toast.LENGTH_SHORT)
                            .show();
                    setRefreshing(false);
                } else {
                    requestVideos(false);
                }
            }
        });


        // Removing the old listener keeps repeated refreshes from stacking scroll listeners.
        if (scrollListener != null) {
            mFatherRecyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Logger.d("newState=" + newState);
                // States 1 and 2 are RecyclerView's dragging and settling states: image loads
                // pause while the grid moves and resume once it is idle (0).
                if (1 == newState || 2 == newState) {
                    GlideUtils.with2(BookStoreVideoFragment.this).pauseRequests();
                } else if (newState == 0) {
                    GlideUtils.with2(BookStoreVideoFragment.this).resumeRequests();
                }
            }
        };
        mFatherRecyclerView.addOnScrollListener(scrollListener);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i, int position) {
                // Checks run in this order: network, then login type 0 with org state 1 opens the
                // activation screen, then login type 2 shows the login dialog, and only otherwise
                // do the details open.
                if (!NetworkUtils.isConnected(getActivity())) {
                    ToastUtils.makeText(getActivity(), "请打开网络！", Toast.LENGTH_SHORT)
                            .show();
                } else if (AppConfig2.loginType == 0 && AppConfig2.getOrgState() == 1) {
                    openActivity(ActiveOrgToPersonV2Activity.class);
                } else if (AppConfig2.loginType == 2) {
                    LoginDialog loginDialog = new LoginDialog(getActivity());
                    DialogManager.getInstance().show(loginDialog);
                } else {
                    try {
                        // position indexes videos directly; an out-of-range index throws, and the
                        // catch below turns that into a toast instead of a crash.
                        VideoModel model = videos.get(position);
                        openActivity(VideoDetailsActivity.class, VideoDetailsActivity.createBundle(model));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(AppContext.context, "资源获取异常，稍后再试", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        mSwipeRefreshLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first layout pass, so it runs only once.
                mSwipeRefreshLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void requestVideos(final boolean refresh) {
        setRefreshing(true);
        // Every argument is a constant, so each call sends the same request whatever refresh or
        // page are. Work runs on the IO scheduler and callbacks run on the main thread, which lets
        // the handlers below touch views.
        addSubscription(RetrofitManager.getService().getVideoList("ThirdResource.xuekeMagazineList", "22740", 1, 1000).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseResponse<List<VideoModel>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The fallback applies only when refresh is true: keep the list already
                        // shown, else load the cached list, and show the error view only if both
                        // are empty.
                        if (refresh) {
                            if (videos.size() > 0) {
                                mFatherRecyclerView.setVisibility(View.VISIBLE);
                                mErrorContainer.setVisibility(View.GONE);
                                setRefreshing(false);
                                notifyDataChanged();
                                return;
                            }
                            // Same key as the write in handleResponse. For example, user name u,
                            // id 7 and page 1 give u_7_1_categoryList.
                            String key = "{username}_{restype}_categoryList".replace("{username}", AppConfig2.getUserName() + "_" + AppConfig2.getUserId())
                                    .replace("{restype}", "" + page);
                            String cache = CacheManager.get(getActivity()).getAsString(key);
                            if (!StringUtils.isEmpty(cache)) {
                                List<VideoModel> cacheDatalist = (List<VideoModel>) JsonUtils.fromJson(cache, new TypeToken<List<VideoModel>>() {
                                }.getType());
                                // A cache entry that is missing, unparsable or empty falls through
                                // to the error view.
                                if (cacheDatalist != null && cacheDatalist.size() > 0) {
                                    videos.clear();
                                    videos.addAll(cacheDatalist);
                                    mFatherRecyclerView.setVisibility(View.VISIBLE);
                                    mErrorContainer.setVisibility(View.GONE);
                                    setRefreshing(false);
                                    notifyDataChanged();
                                    return;
                                }
                            }
                        }
                        showLoadFailed();
                        setRefreshing(false);
                    }

                    @Override
                    public void onNext(BaseResponse<List<VideoModel>> response) {
                        handleResponse(response);
                    }

                    public void handleResponse(final BaseResponse<List<VideoModel>> response) {
                        // A null response, null data or an empty list counts as a failure and
                        // leaves videos untouched.
                        if (response != null && response.data != null && response.data.size() > 0) {
                            videos.clear();
                            videos.addAll(response.data);
                            // The context is captured here on the main thread so that the worker
                            // thread does not need the fragment.
                            final Context context = getActivity();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String key = "{username}_{restype}_categoryList".replace("{username}", AppConfig2.getUserName() + "_" + AppConfig2.getUserId())
                                            .replace("{restype}", "" + page);
                                    // Stores the fresh list as JSON with a lifetime argument of
                                    // 86400; onError reads it back when a later refresh fails.
                                    CacheManager.get(context).put(key,
                                            JsonUtils.toJson(response.data),
                                            86400);
                                }
                            }).start();
                            mFatherRecyclerView.setVisibility(View.VISIBLE);
                            mErrorContainer.setVisibility(View.GONE);
                            setRefreshing(false);
                            notifyDataChanged();
                        } else {
                            setRefreshing(false);
                            showLoadFailed();
                        }

                    }
                }));
    }

    private class VideoAdapter extends SuperAdapter<VideoModel> {

        /**
         * Horizontal distance scrolled; saveScroll moves it into scrollOffsets and resets it.
         */
        private int horizontalOffset;  //HORIZONTAL_VIEW_X  RecyclerView横向滑动距离
        private int savedFirstItemPosition;
        private BookStoreTileModel tileModel;
        private String detailJson;

        private int savedOffset = 0; //HORIZONTAL_VIEW_X
        /**
         * Whether a scroll happened; saveScroll records it in scrollRestored and clears it.
         */
        boolean scrolled; //haveRestoreed

        public VideoAdapter(Context context) {
            super(context, videos, R.layout.item_issue_bookan_store_v3);
        }

        @Override
        public void onBind(SuperViewHolder holder, int position, int row, VideoModel resModel) {
            String cover = resModel.getCover();
            String name = resModel.getName();
            ImageView image = (ImageView) holder.findViewById(R.id.item_year_cover);
            TextView title = (TextView) holder.findViewById(R.id.item_year_context);
            TextView subscribe = (TextView) holder.findViewById(R.id.item_subscribe);
            // Every bind sets the cover to the precomputed item size, so all cells match whatever
            // the image's own size is.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) itemWidth, (int) (itemHeight));
            image.setLayoutParams(layoutParams);

            // Covers with an empty URL skip the loader; R.drawable.temp serves as both the
            // placeholder and the error image.
            if (StringUtils.isNotEmpty(cover)) {
                ImageLoader.getInstance().load(getActivity(), image, cover, R.drawable.temp, R.drawable.temp, 0);
            }

            title.setText(name);
            // The subscribe label is always hidden in this grid.
            subscribe.setVisibility(View.GONE);
        }


        public void restoreScroll(final RecyclerView t) {
            boolean haveRestored;
            // A missing entry counts as offset 0 and not restored. The grid is scrolled by the
            // stored offset only when the flag saved for detailJson is true.
            int scrollX = scrollOffsets.get(this.detailJson) == null
                    ? 0 : scrollOffsets.get(this.detailJson);
            if (scrollRestored.get(this.detailJson) == null) {
                haveRestored = false;
            } else {
                haveRestored = scrollRestored.get(this.detailJson);
            }
            if (haveRestored) {
                t.scrollBy(scrollX, 0);
            }
        }

        public void saveScroll() {
            // Example: horizontalOffset 240 with scrolled true stores 240 and true under
            // detailJson and resets both fields; a later restoreScroll then scrolls the view by
            // 240 pixels.
            this.savedOffset = this.horizontalOffset;
            Logger.e("Detached HORIZONTAL_VIEW_X: " + this.savedOffset);
            Logger.e("detailJson save: " + this.detailJson);
            this.horizontalOffset = 0;
            scrollRestored.put(this.detailJson, this.scrolled);
            this.scrolled = false;
            scrollOffsets.put(this.detailJson, this.savedOffset);
            this.savedOffset = 0;
        }
    }

    private void showLoadFailed() {
        // Hides the grid and shows the error views. The retry button calls requestVideos(false),
        // which skips the cache fallback.
        mFatherRecyclerView.setVisibility(View.GONE);
        mErrorContainer.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.VISIBLE);
        showErrorView(true, getString(R.string.load_data_fail_msg), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVideos(false);
            }
        }, 0);
    }

    private void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void setRefreshing(boolean refreshing) {
        // Turning the spinner on requires isVisibleToUser, while turning it off always goes
        // through, so a request started while the fragment is hidden shows no spinner.
        if (refreshing && isVisibleToUser) {
            mSwipeRefreshLayout.setRefreshing(true);
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause so that analytics records the time spent on pageName.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    public void onReload() {
        refreshCurrentPage();
    }

    @Override
    public void onInvisible() {

    }

    @Override
    protected View getCustomView() {
        // Hands the error layout to the base class hook.
        return mErrorLayout;
    }
}
