/*
 * Shows the followed voice anchors inside the shelf pager, with pull-to-refresh, an empty or error
 * state, and per-row unfollow and open actions. loadData asks a ShelfPresenter for the anchors,
 * clears the shared anchors list when the request starts, appends the results on success, and then
 * switches visibility between the RecyclerView and the error views. The same anchors list instance
 * backs AnchorAdapter, so additions and removals are followed by notifyDataSetChanged.
 * refreshCallback keeps the SwipeRefreshLayout spinner in step with each request: it is turned on
 * before the request and off when the request succeeds or fails.
 */
package com.raldavan.fragment.shelf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import cn.com.teldadex.GlideUtils;
import cn.com.teldadex.R;

import com.raldavan.activity.DefaultWebViewActivity;
import com.raldavan.activity.HomeActivity;
import com.raldavan.api.ApiUrlBuilder;
import com.raldavan.base.BaseActivity;
import com.raldavan.base.BaseFragment2;
import com.raldavan.config.AppHelper;
import com.raldavan.config.FusionField;
import com.raldavan.event.EventTask;
import com.raldavan.model.voice.AnchorInfo;
import com.raldavan.presenter.ShelfPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.EventBus;

public class VoiceAnchorFollowFragment extends BaseShelfFragment {

    @BindView(R.id.rlv_voice_shelf)
    RecyclerView mRecyclerView;
    @BindView(R.id.base_shelf_error_container)
    LinearLayout mErrorContainer;
    @BindView(R.id.base_shelf_takeview)
    RelativeLayout mErrorLayout;
    @BindView(R.id.srl_refresh)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Type read from the arguments in initView and passed unchanged to the presenter on every
     * load.
     */
    private int shelfType;
    /**
     * Final and shared with the adapter by reference, so it is changed in place and never
     * replaced.
     */
    private final List<AnchorInfo> anchors = new ArrayList<>();
    /**
     * Null until initRecyclerView runs, hence the null checks before notifying.
     */
    private AnchorAdapter adapter;

    private final ShelfLoadListener refreshCallback = new ShelfLoadListener() {
        @Override
        public void onPrepare() {
            // Each check avoids setting the spinner to the state it already has; a pull gesture
            // has already started the spinner by the time onPrepare runs.
            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
            }
        }

        @Override
        public void onSuccess() {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onComplete() {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * 获取书架栏目
     *
     * @param type 书架栏目编号
     * @return 书架栏目
     */
    public static BaseFragment2 newInstance(int type) {
        Bundle args = new Bundle();
        // The type is stored in the arguments so that it survives the system recreating the
        // fragment.
        args.putInt("type", type);

        VoiceAnchorFollowFragment fragment = new VoiceAnchorFollowFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_shelf_voice_layout;
    }

    @Override
    protected View createView() {
        // Returns the bound error layout, so the result is non-null only after views are bound.
        return mErrorLayout;
    }

    @Override
    protected void initView() {
        // Missing arguments fall back to type 0.
        shelfType = getArguments() != null ? getArguments().getInt("type") : 0;
        initRecyclerView();
        // A pull gesture reloads the same type through refreshCallback.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(shelfType, refreshCallback);
            }
        });
    }

    @Override
    protected void setupTabs() {
        // The parent is asked to resume before the first load, and the cast requires the parent to
        // extend BaseFragment2.
        if (getParentFragment() != null) {
            ((BaseFragment2) getParentFragment()).onFragmentResume();
        }
        loadData(shelfType, refreshCallback);
    }

    @Override
    protected void onFirstVisible() {
    }

    @Override
    public void onVisible() {
        // The parent is resumed only while the host activity's current tab is 0; the cast requires
        // the activity to be a HomeActivity.
        if (getActivity() != null && ((HomeActivity) getActivity()).getCurrentTab() == 0 && getParentFragment() != null) {
            ((BaseFragment2) getParentFragment()).onFragmentResume();
        }
    }

    private void showErrorState() {
        mRecyclerView.setVisibility(View.GONE);
        mErrorContainer.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.VISIBLE);
        // loginType 2 turns both the message and the click into a login prompt: the click posts an
        // EventTask carrying the str_myself string instead of retrying the load.
        String errormsg = FusionField.loginType == 2 ?
                AppHelper.appContext.getString(R.string.goto_login) :
                AppHelper.appContext.getString(R.string.common_data_fail_msg);
        showStatusView(errormsg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FusionField.loginType == 2) {
                    EventBus.getDefault().post(new EventTask(AppHelper.appContext.getString(R.string.str_myself)));
                } else {
                    loadData(shelfType, refreshCallback);
                }
            }
        });
    }

    @Override
    protected void loadData(int pageType, final ShelfLoadListener loadListener) {
        if (loadListener != null) {
            // Runs before the request so the spinner also shows for loads that did not start with
            // a pull.
            loadListener.onPrepare();
        }
        // A new presenter is made for each load, and the cast requires the host activity to be a
        // BaseActivity.
        ShelfPresenter shelfPresenter = new ShelfPresenter((BaseActivity) getActivity());
        shelfPresenter.loadFollowedAnchors(pageType, 98, new ShelfPresenter.ResultCallback<List<AnchorInfo>>() {
            @Override
            public void onSuccess(List<AnchorInfo> data) {
                // Results are appended, and the list is emptied only in onStart2.
                VoiceAnchorFollowFragment.this.anchors.addAll(data);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (VoiceAnchorFollowFragment.this.anchors.size() > 0) {
                    mErrorContainer.setVisibility(View.GONE);
                    mErrorLayout.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    mErrorContainer.setVisibility(View.VISIBLE);
                    mErrorLayout.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    // For an empty result the click posts an EventTask carrying the store tab
                    // string instead of retrying as the error state does.
                    showStatusView(AppHelper.appContext.getString(R.string.common_empty_msg), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventBus.getDefault().post(new EventTask(AppHelper.appContext.getString(R.string.str_home_store)));
                        }
                    });
                }
                if (loadListener != null) {
                    // Called after the views are switched, which stops the spinner.
                    loadListener.onSuccess();
                }
            }

            @Override
            public void onStart2() {
                // Clearing at the start of the request keeps a repeated refresh from duplicating
                // rows that an earlier load appended.
                anchors.clear();
            }

            @Override
            public void onFailure(String msg) {
                // Failure and error are handled the same way: the error state is shown and
                // onComplete stops the spinner.
                VoiceAnchorFollowFragment.this.showErrorState();
                if (loadListener != null) {
                    loadListener.onComplete();
                }
            }

            @Override
            public void onError2(String msg) {
                VoiceAnchorFollowFragment.this.showErrorState();
                if (loadListener != null) {
                    loadListener.onComplete();
                }
            }
        });
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Nested scrolling is turned off, and rows are separated by the divider drawable.
        mRecyclerView.setNestedScrollingEnabled(false);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider));
        mRecyclerView.addItemDecoration(itemDecoration);
        // The adapter wraps the anchors field itself, which is why loadData and unfollowAnchor
        // change that list in place.
        adapter = new AnchorAdapter(getActivity(), anchors);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Binds each AnchorInfo to item_anchor as a circle-cropped photo with a fallback icon, the
     * name, the intro, a delete icon that unfollows, and a row click that opens the anchor's page.
     */
    private class AnchorAdapter extends SuperAdapter<AnchorInfo> {
        public AnchorAdapter(Context context, List<AnchorInfo> items) {
            super(context, items, R.layout.item_anchor);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, final AnchorInfo item) {
            ImageView ivPicture = (ImageView) holder.getView(R.id.iv_anchor_picture);
            TextView tvName = (TextView) holder.getView(R.id.tv_anchor_name);
            TextView tvDescription = (TextView) holder.getView(R.id.tv_anchor_description);
            ImageView ivDelete = (ImageView) holder.getView(R.id.iv_anchor_delete);
            GlideUtils.with(getActivity())
                    .load(item.getPhoto())
                    .placeholder(R.drawable.icon_about_us)
                    .error(R.drawable.icon_about_us)
                    .circleCrop()
                    .into(ivPicture);
            tvName.setText(item.getName());
            tvDescription.setText(item.getIntro());
            // Listeners are set again on every bind because rows are recycled and must act on the
            // item bound at the moment.
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    unfollowAnchor(item);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The anchor id, as a string, is turned into a URL that opens in the web view
                    // activity.
                    String url = ApiUrlBuilder.buildUrl(String.valueOf(item.getId()));
                    openPage(DefaultWebViewActivity.class,
                            DefaultWebViewActivity.createBundle(url));
                }
            });
        }
    }

    /**
     * Sends a delete for a single anchor under type 3, the same type this page is created with in
     * ShelfTypeFragment.
     */
    private void unfollowAnchor(final AnchorInfo anchor) {
        ShelfPresenter shelfPresenter = new ShelfPresenter((BaseActivity) getActivity());
        // Failures only show the message as a toast, and the row is removed in onFinish.
        shelfPresenter.deleteShelfItems(3, Collections.singletonList(anchor), new ShelfPresenter.ResultCallback<Object>() {
            @Override
            public void onFailure(String msg) {
                showToast(msg);
            }

            @Override
            public void onError2(String msg) {
                showToast(msg);
            }

            @Override
            public void onFinish() {
                VoiceAnchorFollowFragment.this.anchors.remove(anchor);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 reloads this page's type; any other code is ignored.
        if (requestCode == 1) {
            loadData(shelfType, refreshCallback);
        }
    }
}
