/*
 * Shows a shelf of voice resources grouped by album type. An outer vertical list has one section
 * per type in albumTypes, and each section holds a non-scrolling inner list of at most three items
 * plus a button that opens the full list. loadData builds the album type codes to request from
 * feature flags and hands them to ShelfPresenter. Its callback clears and then fills albumsByType
 * and albumTypes, keeping albumTypes sorted and notifying the outer adapter after each change. The
 * two collections must stay in step, because a section binds by looking its type up in
 * albumsByType. Error, login and empty states hide the list and show the error container instead,
 * and screens opened with request code 1 trigger a reload when they return.
 */
package com.raldavan.fragment.shelf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import cn.com.teldadex.GlideUtils;
import cn.com.teldadex.R;

import com.raldavan.activity.HomeActivity;
import com.raldavan.activity.VoiceShelfMoreActivity;
import com.raldavan.base.BaseActivity;
import com.raldavan.base.BaseFragment2;
import com.raldavan.config.AppHelper;
import com.raldavan.config.FusionField;
import com.raldavan.event.EventTask;
import com.raldavan.model.instance.ApiResponse;
import com.raldavan.model.v5.BasePageInfo;
import com.raldavan.model.v5.ShelfVoiceResModel;
import com.raldavan.model.voice.CollectionInfo;
import com.raldavan.presenter.ShelfPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.byteam.superadapter.IMulItemViewType;
import org.byteam.superadapter.SimpleMulItemViewType;
import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.EventBus;

public class VoiceResShelfFragment extends BaseShelfFragment {

    @BindView(R.id.srl_refresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rlv_voice_shelf)
    RecyclerView mRecyclerView;

    /**
     * Cover size in pixels, computed once in initViews from the screen width and read by every
     * item bind.
     */
    private float coverWidth;
    private float coverHeight;
    @BindView(R.id.base_shelf_error_container)
    LinearLayout mErrorContainer;
    @BindView(R.id.base_shelf_takeview)
    RelativeLayout mErrorLayout;
    private ShelfLoadListener loadListener;
    /**
     * Items per album type; each list is the full set for that type, while a section shows only
     * its first three.
     */
    private final LinkedHashMap<Integer, ArrayList<ShelfVoiceResModel>> albumsByType = new LinkedHashMap<>();
    /**
     * Sorted type keys backing the outer section adapter. This is the very list passed to
     * ShelfSectionAdapter, so it is changed in place and followed by notifyDataSetChanged rather
     * than replaced. Every entry needs a matching key in albumsByType.
     */
    private final List<Integer> albumTypes = new ArrayList<>();
    /**
     * Last shelf type passed to loadData. It is package-private so ShelfItemClickListener can read
     * it through the adapter, and the value 4 marks the download shelf throughout this class.
     */
    int shelfType;

    /**
     * Uses the same condition as showErrorState, so the button matches the message. With loginType
     * 2 outside shelf 4 it posts an EventTask with the myself label instead of reloading;
     * otherwise it repeats the last load with the saved shelf type and listener.
     */
    private void onRetryClick(View view) {
        if (FusionField.loginType == 2 && shelfType != 4) {
            EventBus.getDefault().post(new EventTask(AppHelper.appContext.getString(R.string.str_myself)));
        } else {
            loadData(shelfType, loadListener);
        }
    }

    private void bindSubAdapter(RecyclerView recyclerView, List<ShelfVoiceResModel> modelList) {
        // Inner lists are rebound when sections are recycled, so old listeners are removed first
        // to keep one listener per list.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Calls P on GlideUtils.with2 while the list is being dragged or is settling, and
                // R once it becomes idle; any other state does nothing.
                if (RecyclerView.SCROLL_STATE_DRAGGING != newState && RecyclerView.SCROLL_STATE_SETTLING != newState) {
                    if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                        cn.com.teldadex.GlideUtils.with2(VoiceResShelfFragment.this).R();
                    }
                } else {
                    cn.com.teldadex.GlideUtils.with2(VoiceResShelfFragment.this).P();
                }
            }
        });
        // A fresh ShelfResAdapter is created on every bind for the given items.
        recyclerView.setAdapter(new ShelfResAdapter(getActivity(), modelList));
    }

    public static BaseShelfFragment newInstance(int type) {
        Bundle b = new Bundle();
        // initViews reads this argument back into resType.
        b.putInt("resType", type);
        BaseShelfFragment fragment = new VoiceResShelfFragment();
        fragment.setArguments(b);
        return fragment;
    }

    private void showErrorState() {
        mRecyclerView.setVisibility(View.GONE);
        mErrorContainer.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.VISIBLE);
        String msg;
        // loginType 2 outside the download shelf shows the goto_login text; every other case,
        // including shelf 4, shows the generic load-failure text.
        if (FusionField.loginType == 2 && shelfType != 4) {
            msg = AppHelper.appContext.getString(R.string.goto_login);
        } else {
            msg = AppHelper.appContext.getString(R.string.common_data_fail_msg);
        }
        showErrorMessage(msg, view -> onRetryClick(view));
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ShelfSectionAdapter sectionAdapter = new ShelfSectionAdapter(getActivity(), albumTypes);
        mRecyclerView.setAdapter(sectionAdapter);
    }

    private void computeCoverSize() {
        int mainFragmentTypeWeight = getResources().getInteger(R.integer.main_fragment_type_weight);
        final int space = 20;
        int width = AppHelper.getScreenWidth(AppHelper.appContext);
        // Splits the screen width into weight+1 covers after subtracting weight+3 gaps of 20 px;
        // the int numerator over a float divisor keeps the fraction. Example: width 1080 and
        // weight 2 give (1080 - 100) / 3 = 326.67 wide and 326.67 * 1.38 = 450.8 high.
        coverWidth = (width - space * (mainFragmentTypeWeight + 3)) / (mainFragmentTypeWeight + 1f);
        coverHeight = coverWidth * 1.38f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_shelf_voice_layout;
    }

    @Override
    protected View getErrorView() {
        return mErrorLayout;
    }

    @Override
    protected void initViews() {
        Bundle bundle = getArguments();
        // Missing arguments default resType to 0.
        this.resType = bundle != null ? bundle.getInt("resType") : 0;
        // The swipe layout stays disabled, so reloads here come from loadData calls such as retry
        // or onActivityResult.
        swipeRefreshLayout.setEnabled(false);
        // Cover size must be set before any item binds, because ShelfResAdapter.onBind reads
        // coverWidth and coverHeight.
        computeCoverSize();
        initRecyclerView();
    }

    @Override
    protected void refreshParentShelf() {
        // The parent fragment must be both a BaseFragment2 and a BaseSubShelfFragment, or the
        // casts throw ClassCastException.
        if (getParentFragment() != null) {
            ((BaseFragment2) getParentFragment()).refreshData();
            ((BaseSubShelfFragment) getParentFragment()).updateShelf();
        }
    }

    @Override
    protected void onShelfShown() {

    }

    @Override
    public void refreshOnHomeTab() {
        //首页当前处于第一个tab时，刷新父页面
        if (getActivity() != null && ((HomeActivity) getActivity()).getCurrentTabIndex() == 0 &&
                getParentFragment() != null) {
            ((BaseFragment2) getParentFragment()).refreshData();
        }
    }

    @Override
    protected void loadData(int shelfType, ShelfLoadListener listener) {
        // Both are kept so retry and onActivityResult can repeat the same load.
        this.shelfType = shelfType;
        this.loadListener = listener;
        if (listener != null) {
            listener.onPrepare();
        }
        // Codes are added in a fixed order, each only when its FusionField flag allows it.
        List<Integer> enableAlbumTypes = new ArrayList<>();

        if (FusionField.showVoiceBookLibrary()) {
            enableAlbumTypes.add(10);
        }
        if (FusionField.showVoiceMagazineLibrary()) {
            enableAlbumTypes.add(9);
        }
        if (FusionField.showVoiceAlbumLibrary()) {
            enableAlbumTypes.add(99);
        }

        if (FusionField.showVoiceReadingLibrary()) {
            enableAlbumTypes.add(97);
        }

        // Stays null unless the shelf category is 3, which sends the call to the error branch
        // below. Example: with all four flags on, shelfType 2 sends [10, 9, 99, 97] and any other
        // shelf type sends [10, 9, 99].
        Integer[] albumTypes = null;
        if (getShelfCategory() == 3) {
            if (shelfType == 2) {
                albumTypes = enableAlbumTypes.toArray(new Integer[]{});
            } else {
                if (enableAlbumTypes.contains(97)) {
                    // Integer.valueOf makes this remove the element 97; remove(97) with an int
                    // would remove by index instead.
                    enableAlbumTypes.remove(Integer.valueOf(97));
                }
                albumTypes = enableAlbumTypes.toArray(new Integer[]{});
            }
        }
        // shelfType 0 or a null type list skips the request, shows the error state and reports
        // onLoadSuccess to the listener.
        if (shelfType != 0 && albumTypes != null) {
            ShelfPresenter presenter = new ShelfPresenter((BaseActivity) getActivity());
            presenter.loadVoiceShelf(shelfType, albumTypes, new ShelfPresenter.ResultCallback<Object>() {
                @Override
                public void onComplete() {
                    // The loginType 2 error state takes precedence over the empty state, which
                    // appears only when albumsByType has gathered nothing by this point.
                    if (FusionField.loginType == 2 && shelfType != 4) {
                        showErrorState();
                    } else if (albumsByType.size() == 0) {
                        mErrorContainer.setVisibility(View.VISIBLE);
                        mErrorLayout.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                        // The empty-shelf button posts an EventTask with the home store label
                        // rather than retrying.
                        showErrorMessage(AppHelper.appContext.getString(R.string.common_empty_msg), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventBus.getDefault().post(new EventTask(AppHelper.appContext.getString(R.string.str_home_store)));
                            }
                        });
                    }

                    // The listener gets onSuccess even after an error or empty state was shown
                    // above.
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    // Both failure paths show the error state and then call onLoadSuccess, not
                    // onSuccess, on the listener.
                    showErrorState();
                    if (listener != null) {
                        listener.onLoadSuccess();
                    }
                }

                @Override
                public void onError2(String msg) {
                    showErrorState();
                    if (listener != null) {
                        listener.onLoadSuccess();
                    }
                }

                @Override
                public void onStart2() {
                    // The list is cleared and the outer adapter notified before the map is
                    // cleared, so no section is bound for a type whose items are already gone;
                    // binding one would call size() on a missing entry.
                    VoiceResShelfFragment.this.albumTypes.clear();
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                    albumsByType.clear();
                }

                @Override
                @SuppressWarnings("unchecked")
                public void onSuccess(Object data) {
                    // Two payload shapes arrive here: a paged ApiResponse of CollectionInfo, or a
                    // ready map from album type to items.
                    if (data instanceof ApiResponse) {
                        ApiResponse apiResponse = (ApiResponse) data;
                        if (apiResponse.isSuccess() && apiResponse.data != null) {
                            if (apiResponse.data instanceof BasePageInfo) {
                                List collectionInfoList = ((BasePageInfo) apiResponse.data).list;
                                // An empty or missing page adds nothing and leaves any error or
                                // empty view as it is.
                                if (collectionInfoList == null || collectionInfoList.size() == 0) {
                                    return;
                                }
                                if (collectionInfoList.get(0) instanceof CollectionInfo) {
                                    mErrorContainer.setVisibility(View.GONE);
                                    mErrorLayout.setVisibility(View.GONE);
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                    // The first element's album type is used as the key for every
                                    // item on this page.
                                    int type = ((CollectionInfo) collectionInfoList.get(0)).getAlbum_type();
                                    ArrayList<ShelfVoiceResModel> shelfVoiceResModelList = new ArrayList<>();
                                    for (CollectionInfo info : (ArrayList<CollectionInfo>) collectionInfoList) {
                                        ShelfVoiceResModel model = new ShelfVoiceResModel();
                                        model.setCollectionInfo(info);
                                        shelfVoiceResModelList.add(model);
                                    }
                                    // put replaces any list already stored for this type.
                                    albumsByType.put(type, shelfVoiceResModelList);

                                    VoiceResShelfFragment.this.albumTypes.add(type);
                                    // Sorting keeps sections in ascending type order whatever
                                    // order the data arrives in. Example: albumTypes [4] plus a
                                    // page of type 1 becomes [4, 1] and then [1, 4].
                                    Collections.sort(VoiceResShelfFragment.this.albumTypes);
                                    mRecyclerView.getAdapter().notifyDataSetChanged();
                                }
                            }
                        }
                    } else if (data instanceof HashMap) {
                        HashMap<Integer, ArrayList<ShelfVoiceResModel>> hashMap = (HashMap<Integer, ArrayList<ShelfVoiceResModel>>) data;
                        // An empty map returns early and leaves the views unchanged.
                        if (hashMap.size() == 0) return;
                        mErrorContainer.setVisibility(View.GONE);
                        mErrorLayout.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);

                        // putAll overwrites lists for types already present, and the loop adds
                        // only the types not yet in albumTypes.
                        albumsByType.putAll(hashMap);
                        for (Integer type : hashMap.keySet()) {
                            if (!VoiceResShelfFragment.this.albumTypes.contains(type)) {
                                VoiceResShelfFragment.this.albumTypes.add(type);
                            }
                        }
                        Collections.sort(VoiceResShelfFragment.this.albumTypes);
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
            });
        } else {
            showErrorState();
            if (listener != null) {
                listener.onLoadSuccess();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is used for both the download screen and the more screen, so returning
        // from either reloads with the saved shelf type and listener.
        if (requestCode == 1) {
            loadData(shelfType, loadListener);
        }
    }

    private class ShelfSectionAdapter extends SuperAdapter<Integer> {

        ShelfSectionAdapter(Context context, List<Integer> items) {
            super(context, items, R.layout.item_shelf_voice);
        }

        @Override
        public void onBind(SuperViewHolder holder, int position, int pos, final Integer albumType) {
            RecyclerView recyclerView = (RecyclerView) holder.findViewById(R.id.rlv_voice_shelf_sub);
            recyclerView.setHorizontalScrollBarEnabled(false);
            recyclerView.setVerticalScrollBarEnabled(false);

            // Types 1, 2 and 4 get a titled three-column grid and type 6 gets a single-column
            // list. Neither manager scrolls, so each section shows its items in place inside the
            // outer list.
            if (albumType == 1) {
                holder.setText(R.id.tv_voice_shelf_name, AppHelper.appContext.getString(R.string.str_shelf_voice_magazine));
                recyclerView.setLayoutManager(new NonScrollGridLayoutManager(getActivity(), 3));
            } else if (albumType == 2) {
                holder.setText(R.id.tv_voice_shelf_name, AppHelper.appContext.getString(R.string.str_shelf_voice_book));
                recyclerView.setLayoutManager(new NonScrollGridLayoutManager(getActivity(), 3));
            } else if (albumType == 4) {
                holder.setText(R.id.tv_voice_shelf_name, AppHelper.appContext.getString(R.string.str_shelf_voice_album));
                recyclerView.setLayoutManager(new NonScrollGridLayoutManager(getActivity(), 3));
            } else if (albumType == 6) {
                holder.setText(R.id.tv_voice_shelf_name, AppHelper.appContext.getString(R.string.str_shelf_voice_reading));
                recyclerView.setLayoutManager(new NonScrollLinearLayoutManager(getActivity()));
            }

            // Shows at most the first three items, and albumsByType must hold this type or
            // get(...).size() throws. Example: a type with 5 items binds subList(0, 3), and one
            // with 2 items binds subList(0, 2).
            bindSubAdapter(recyclerView, albumsByType.get(albumType)
                    .subList(0, Math.min(albumsByType.get(albumType).size(), 3)));
            holder.setOnClickListener(R.id.issue_catalog_more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The more button passes the full list for this type and opens the screen for
                    // a result with request code 1, so the shelf reloads on return.
                    openActivityForResult(VoiceShelfMoreActivity.class, 1, VoiceShelfMoreActivity.buildExtras(shelfType, albumType, albumsByType.get(albumType)));
                }
            });
        }
    }

    class ShelfResAdapter extends SuperAdapter<ShelfVoiceResModel> {

        // 供条目点击监听访问所属页面
        final VoiceResShelfFragment fragment = VoiceResShelfFragment.this;

        ShelfResAdapter(Context context, List<ShelfVoiceResModel> items) {
            // No single layout is given because offerMultiItemViewType supplies the layout for
            // each album type.
            super(context, items, null);
        }

        @Override
        protected IMulItemViewType<ShelfVoiceResModel> offerMultiItemViewType() {
            return new SimpleMulItemViewType<ShelfVoiceResModel>() {
                @Override
                public int getLayoutId(int albumType) {
                    // Types 1, 2 and 4 share the cover layout and type 6 uses the reading layout;
                    // any other type gets 0.
                    switch (albumType) {
                        case 1:// magazine
                        case 2:// book
                        case 4:// audio album
                            return R.layout.item_shelf_layout2;
                        case 6: // reading
                            return R.layout.item_shelf_reading;
                        default:
                            return 0;
                    }
                }

                @Override
                public int getItemViewType(int layoutPosition, ShelfVoiceResModel albumModel) {
                    // The album type doubles as the view type, so onBind's viewType equals the
                    // item's album type.
                    return albumModel.getAlbumType();
                }
            };
        }

        @Override
        public void onBind(final SuperViewHolder holder, int viewType, int layoutPosition, ShelfVoiceResModel albumModel) {
            // A new listener on each bind ties the click to the model this recycled row now shows.
            holder.itemView.setOnClickListener(new ShelfItemClickListener(this, albumModel));

            switch (viewType) {
                case 1:// magazine
                case 2:// book
                case 4:// audio album
                    TextView tvName = (TextView) holder.findViewById(R.id.item_shelf_name);
                    TextView tvDate = (TextView) holder.findViewById(R.id.item_shelf_issue);
                    tvName.setMaxWidth((int) coverWidth);
                    ImageView coverView = (ImageView) holder.findViewById(R.id.item_shelf_cover);
                    ImageView iv_tag_1 = (ImageView) holder.findViewById(R.id.item_iv_tag_1);
                    ImageView iv_tag_2 = (ImageView) holder.findViewById(R.id.item_iv_tag_2);
                    ImageView iv_tag_3 = (ImageView) holder.findViewById(R.id.item_iv_tag_3);
                    ImageView iv_tag_4 = (ImageView) holder.findViewById(R.id.item_iv_tag_4);
                    // Type 4 covers are square and the others use the taller cover height.
                    // Example: coverWidth 326.67 gives 326 by 326 for type 4 and 326 by 450
                    // otherwise.
                    coverView.setLayoutParams(new FrameLayout.LayoutParams((int) coverWidth,
                            (int) (viewType == 4 ? coverWidth : coverHeight)));
                    GlideUtils.with(getActivity()).r(albumModel.getCoverUrl()).z(coverView);

                    // Each of the four tag icons is resized to half the cover width, 163 px in the
                    // 326.67 example.
                    ViewGroup.LayoutParams layoutParams = iv_tag_1.getLayoutParams();
                    layoutParams.width = (int) (coverWidth / 2);
                    layoutParams.height = (int) (coverWidth / 2);
                    iv_tag_1.setLayoutParams(layoutParams);

                    ViewGroup.LayoutParams layoutParams2 = iv_tag_2.getLayoutParams();
                    layoutParams2.width = (int) (coverWidth / 2);
                    layoutParams2.height = (int) (coverWidth / 2);
                    iv_tag_2.setLayoutParams(layoutParams2);

                    ViewGroup.LayoutParams layoutParams3 = iv_tag_3.getLayoutParams();
                    layoutParams3.width = (int) (coverWidth / 2);
                    layoutParams3.height = (int) (coverWidth / 2);
                    iv_tag_3.setLayoutParams(layoutParams3);

                    ViewGroup.LayoutParams layoutParams4 = iv_tag_4.getLayoutParams();
                    layoutParams4.width = (int) (coverWidth / 2);
                    layoutParams4.height = (int) (coverWidth / 2);
                    iv_tag_4.setLayoutParams(layoutParams4);

                    ImageView tts = (ImageView) holder.findViewById(R.id.iv_bookan_tts);
                    tts.setVisibility(View.VISIBLE);

                    // The cast applies before the division, so the example gives 326 / 3 = 108 px;
                    // the icon is pinned to the bottom left of the cover.
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) coverWidth / 3, (int) coverWidth / 3);
                    lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    tts.setLayoutParams(lp);

                    // Album type 1 shows the resource name as its title and, outside the download
                    // shelf, the issue name below it; every other type shows the plain name with
                    // no second line.
                    if (albumModel.getAlbumType() == 1) {
                        //如果不是下载中心，需要显示杂志名，杂志号
                        if (shelfType != 4) {
                            tvDate.setMaxWidth((int) coverWidth);
                            tvDate.setText(albumModel.getIssueName());
                            tvDate.setVisibility(View.VISIBLE);
                        } else {
                            tvDate.setVisibility(View.GONE);
                        }
                        tvName.setText(albumModel.getResourceName());
                    } else {
                        tvName.setText(albumModel.getName());
                        tvDate.setVisibility(View.GONE);
                    }

                    // getCoverTags must not return null. Each tag view is set to visible or gone
                    // on every bind, so recycled rows keep no stale tags; tag 1 drives iv_tag_1, 2
                    // drives iv_tag_4, 208 drives iv_tag_2 and 209 drives iv_tag_3.
                    List<String> coverTags = albumModel.getCoverTags();
                    if (!coverTags.isEmpty()) {
                        if (coverTags.contains("1")) {
                            iv_tag_1.setVisibility(View.VISIBLE);
                        } else {
                            iv_tag_1.setVisibility(View.GONE);
                        }

                        if (coverTags.contains("2")) {
                            iv_tag_4.setVisibility(View.VISIBLE);
                        } else {
                            iv_tag_4.setVisibility(View.GONE);
                        }
                        if (coverTags.contains("208")) {
                            iv_tag_2.setVisibility(View.VISIBLE);
                        } else {
                            iv_tag_2.setVisibility(View.GONE);
                        }
                        if (coverTags.contains("209")) {
                            iv_tag_3.setVisibility(View.VISIBLE);
                        } else {
                            iv_tag_3.setVisibility(View.GONE);
                        }
                    } else {
                        iv_tag_1.setVisibility(View.GONE);
                        iv_tag_2.setVisibility(View.GONE);
                        iv_tag_3.setVisibility(View.GONE);
                        iv_tag_4.setVisibility(View.GONE);
                    }

                    break;
                case 6://reading
                    // Reading rows show the name, the formatted total count and the cover, with no
                    // tags and no size changes.
                    holder.setText(R.id.tv_reading_title, albumModel.getName());
                    holder.setText(R.id.tv_reading_count, AppHelper.appContext.getString(R.string.str_work_count, albumModel.getTotal()));

                    ImageView cover = (ImageView) holder.findViewById(R.id.iv_reading_cover);
                    GlideUtils.with(getActivity()).r(albumModel.getCoverUrl()).z(cover);
                    break;
            }
        }
    }


    /**
     * Used for the reading sections in ShelfSectionAdapter.onBind.
     */
    private class NonScrollLinearLayoutManager extends LinearLayoutManager {
        public NonScrollLinearLayoutManager(Context context) {
            super(context);
        }

        /*禁止RecyclerView滚动*/
        @Override
        public boolean canScrollVertically() {
            return false;
        }

        /*禁止RecyclerView滚动*/
        @Override
        public boolean canScrollHorizontally() {
            return false;
        }
    }

    /**
     * Used for the three-column sections of types 1, 2 and 4 in ShelfSectionAdapter.onBind.
     */
    private class NonScrollGridLayoutManager extends GridLayoutManager {
        public NonScrollGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        /*禁止RecyclerView滚动*/
        @Override
        public boolean canScrollVertically() {
            return false;
        }

        /*禁止RecyclerView滚动*/
        @Override
        public boolean canScrollHorizontally() {
            return false;
        }
    }

}
