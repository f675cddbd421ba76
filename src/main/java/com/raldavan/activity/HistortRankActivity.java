/*
 * Shows one past season's ranking as either a personal list or a department list, with a header
 * row for the current user's own entry above a paged list. initData reads the launch extras and
 * sets the shared static display-mode flags in AppConfig2. initView builds the tabs, toolbar, list
 * and load-more footer, then starts the first load. Every load goes through loadRankData:
 * refreshData and the tab and popup handlers reset to page 1 with REFRESH, and the footer fetches
 * the next page with LOAD_MORE. Each response fills the header from its mine part and passes its
 * all list to appendRankList, which replaces or extends mRankList for RankAdapter. Tapping a
 * department, in the header or the list, opens UserRankActivity for that department.
 */
package com.raldavan.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.com.teldadex.R;
import cn.com.teldadex.GlideUtils;

import com.ajguan.library.EasyRefreshLayout;
import com.ajguan.library.LoadModel;
import com.bumptech.glide.request.RequestOptions;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.BaseActivity;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.model.SeasonRank;
import com.raldavan.model.instance.Response;
import com.raldavan.utils.DensityUtils;
import com.raldavan.utils.ViewUtils;
import com.raldavan.widget.MarqueeTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HistortRankActivity extends BaseActivity {

    /**
     * These are the two values of mLoadType. appendRankList clears the list only when it sees
     * REFRESH, so LOAD_MORE appends.
     */
    private static int LOAD_MORE = 1;
    private static int REFRESH = 2;

    @BindView(R.id.srl_refresh)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.rl_item_rank)
    RelativeLayout mItemRankLayoutl;
    @BindView(R.id.common_toolbar_title_tv)
    TextView tvTitle;
    @BindView(R.id.common_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tab_readinglist)
    TabLayout mTablayout;
    /**
     * These header views show the caller's own entry, a person or a department, from the
     * response's mine part, separately from the list rows.
     */
    @BindView(R.id.tv_name)
    TextView mNameTextView;
    @BindView(R.id.iv_rank_headimg_own)
    ImageView mOwnRankheading;
    @BindView(R.id.tv_departmens)
    TextView mDepartmensTextView;
    @BindView(R.id.tv_score)
    TextView mScoreTextView;
    @BindView(R.id.iv_rank_num)
    ImageView mRankNumImageView;
    @BindView(R.id.tv_rank_num)
    TextView mRankNumTextView;
    @BindView(R.id.rl_history_rank_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_season_name)
    MarqueeTextView mSeasonNameTextView;
    @BindView(R.id.tv_season_time)
    MarqueeTextView mSeasonTimeTextView;
    @BindView(R.id.bt_season_flag)
    Button mSeasonFlagButton;
    @BindView(R.id.erl_refresh)
    EasyRefreshLayout pullUpRefreshView;
    /**
     * The adapter is built over mRankList. appendRankList changes that list in place and then
     * calls notifyDataSetChanged.
     */
    private HistortRankActivity.RankAdapter mAdapter;
    private List<SeasonRank.AllBean> mRankList = new ArrayList<>();
    private String mSeasonId;
    private String mSeasonName;
    private String mSeasonTime;
    /**
     * This is the next page to request, counted from 1. The refresh listener resets it to 1, and
     * it goes up by one after each response that carries data.
     */
    private int mPage = 1;
    // 3：个人排行，6：部门排行
    private int mRankType;
    /**
     * Overwritten on every loadRankData call and read later by appendRankList when the response
     * arrives.
     */
    private int mLoadType = REFRESH;
    /**
     * Tab titles from the extras. A null or empty value falls back to the built-in personal or
     * department label.
     */
    private String mPersonTab;
    private String mDepartTab;
    /**
     * Each flag drops its tab, which shifts the department tab from index 1 to index 0 when the
     * personal tab is absent.
     */
    private boolean mNoPerson;
    private boolean mNoDepart;
    /**
     * A comma-separated list of display modes. Its first entry chooses the starting mode, and its
     * length decides whether switching is offered.
     */
    private String mShowType;
    // 实际请求的排行类型，7 为部门按总人数排行
    private int mCurrentRankType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history_rank;
    }

    @Override
    protected void initData(Bundle extras) {
        // With no extras, every field keeps its default: mRankType is 0, so no tab is chosen
        // explicitly and type 0 is requested. The static AppConfig2 flags keep whatever values
        // they already held.
        if (extras != null) {
            // getInt returns 0 when the key is missing.
            mRankType = extras.getInt("rankType");

            mSeasonId = extras.getString("seasonId");
            mSeasonName = extras.getString("seasonName");
            mSeasonTime = extras.getString("seasonTime");
            mNoPerson = extras.getBoolean("noPerson");
            mNoDepart = extras.getBoolean("noDepart");
            mPersonTab = extras.getString("personTab");
            mDepartTab = extras.getString("departTab");

            mShowType = extras.getString("showType");
            // For example, "2,1" splits into two entries, so rankShowType is 2 (total people) and
            // switching is allowed. "1" gives rankShowType 1 with switching off. A null or empty
            // value sets rankShowType 0, which loadRankData treats as hiding the switch button.
            // canSwitchRankShowType is not touched in that case.
            if (!TextUtils.isEmpty(mShowType)) {
                String[] showTypes = null;
                if (mShowType.contains(",")) {
                    showTypes = mShowType.split(",");
                } else {
                    showTypes = new String[]{mShowType};
                }

                // Any first entry other than "2" selects mode 1, the average score.
                if (showTypes[0].equals("2")) {
                    AppConfig2.rankShowType = 2;
                } else {
                    AppConfig2.rankShowType = 1;
                }

                if (showTypes.length == 1) {
                    // canSwitchRankShowType is static and is read by loadRankData to show or hide
                    // the mode button on department rankings.
                    AppConfig2.canSwitchRankShowType = false;
                } else {
                    AppConfig2.canSwitchRankShowType = true;
                }
            } else {
                AppConfig2.rankShowType = 0;
            }
        }
    }

    @Override
    protected View getHeaderView() {
        return null;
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
        // setupViews must run before refreshData. The load touches mSeasonFlagButton immediately
        // and mAdapter when the response arrives.
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
        setupViews();
        refreshData();
    }

    private void setupViews() {
        // The toolbar's own title is blanked so that only the separate title view shows the season
        // name.
        mToolbar.setTitle("");
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(mSeasonName);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        if (!mNoPerson) {
            if (!TextUtils.isEmpty(mPersonTab)) {
                String personTab = mPersonTab;
                // Labels longer than five characters are cut and marked with an ellipsis, so
                // "abcdefg" becomes "abcde...". Five characters or fewer are kept whole.
                if (personTab.length() > 5) {
                    personTab = personTab.substring(0, 5) + "...";
                }
                mTablayout.addTab(mTablayout.newTab().setText(personTab));
            } else {
                mTablayout.addTab(mTablayout.newTab().setText("个人"));
            }
        }
        if (!mNoDepart) {
            if (!TextUtils.isEmpty(mDepartTab)) {
                String departTab = mDepartTab;
                if (departTab.length() > 5) {
                    departTab = departTab.substring(0, 5) + "...";
                }
                mTablayout.addTab(mTablayout.newTab().setText(departTab));
            } else {
                mTablayout.addTab(mTablayout.newTab().setText("部门"));
            }
        }

        mSeasonNameTextView.setText(mSeasonName);
        mSeasonTimeTextView.setText(mSeasonTime);

        // The radius is 20dp converted to pixels. Any exception is printed and ignored, leaving
        // the button's layout background.
        try {
            ViewUtils.setRoundBackground(mSeasonFlagButton, DensityUtils.dp2px(AppContext.context, 20));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mSeasonFlagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSeasonFlagPopup();
            }
        });

        // Rank type 3 selects the first tab and hides the mode button. Type 6 selects the
        // department tab, which is index 0 when the personal tab was dropped and index 1
        // otherwise. Any other value leaves the default selection and the button as they are.
        if (mRankType == 3) {
            TabLayout.Tab tab = mTablayout.getTabAt(0);
            if (tab != null) {
                tab.select();
            }
            mSeasonFlagButton.setVisibility(View.GONE);
        } else if (mRankType == 6) {
            if (mNoPerson) {
                TabLayout.Tab tab = mTablayout.getTabAt(0);
                if (tab != null) {
                    tab.select();
                }
            } else {
                TabLayout.Tab tab = mTablayout.getTabAt(1);
                if (tab != null) {
                    tab.select();
                }
            }
            mSeasonFlagButton.setVisibility(View.VISIBLE);
        }

        // The listener is added after the select() calls above, so they do not cause a load. The
        // only initial request is the refreshData in initView.
        mTablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 switches to the personal ranking and position 1 to the department
                // ranking. Each switch reloads from page 1. Other positions are ignored.
                switch (tab.getPosition()) {
                    case 0:
                        mRankType = 3;
                        mSeasonFlagButton.setVisibility(View.GONE);
                        refreshData();
                        break;
                    case 1:
                        mRankType = 6;
                        mSeasonFlagButton.setVisibility(View.VISIBLE);
                        refreshData();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new HistortRankActivity.RankAdapter(this, mRankList, R.layout.item_rank_person);
        mRecyclerView.setAdapter(mAdapter);
        // Pull-to-refresh is turned off on this layout because the SwipeRefreshLayout handles
        // refreshing. This one only provides the load-more footer.
        pullUpRefreshView.setLoadMoreModel(LoadModel.COMMON_MODEL);
        pullUpRefreshView.setEnablePullToRefresh(false);
        pullUpRefreshView.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onLoadMore() {
                // The next page of the current type is requested. loadMoreComplete is called as
                // soon as the request is issued, not when it returns, and its callback is empty.
                loadRankData(mRankType, mSeasonId, LOAD_MORE);
                pullUpRefreshView.loadMoreComplete(new EasyRefreshLayout.Event() {

                    @Override
                    public void complete() {
                    }
                });
            }

            @Override
            public void onRefreshing() {

            }
        });
    }

    /**
     * Opens a 150x100dp popup under the mode button, shifted 60dp left, with two choices: score
     * (mode 1) and total people (mode 2). The window is dimmed to 0.4 alpha while the popup is
     * open, and the dismiss listener restores full alpha and clears the dim flag.
     */
    private void showSeasonFlagPopup() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_season_flag, null);
        TextView scoreTextView = (TextView) popupView.findViewById(R.id.tv_season_popup_score);
        TextView numTextView = (TextView) popupView.findViewById(R.id.tv_season_popup_num);

        final PopupWindow popupWindow = new PopupWindow(popupView,
                DensityUtils.dp2px(AppContext.context, 150), DensityUtils.dp2px(AppContext.context, 100), true);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);

        // A background drawable is set together with outside-touchable, so that a tap outside the
        // popup closes it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(mSeasonFlagButton, -DensityUtils.dp2px(AppContext.context, 60), 0);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });

        numTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen mode is written to the shared static field before the refresh,
                // because loadRankData reads it to choose between request type 6 and 7.
                AppConfig2.rankShowType = 2;
                popupWindow.dismiss();
                refreshData();
            }
        });
        scoreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppConfig2.rankShowType = 1;
                popupWindow.dismiss();
                refreshData();

            }
        });
    }

    /**
     * Works out the type actually requested. Only rank type 6 is changed: with rankShowType 2 it
     * becomes 7 and the button reads total people, with 1 it stays 6 and reads average score, and
     * with 0 it stays 6 and the button is hidden. Rank type 3 is sent unchanged and the button is
     * left alone.
     */
    public void loadRankData(final int rankType, final String seasonId, int loadType) {
        int currentType = rankType;
        // Kept on the field because appendRankList reads it when the response comes back, not from
        // this call's arguments.
        this.mLoadType = loadType;

        if (rankType == 6) {
            if (mSeasonFlagButton != null) {
                if (AppConfig2.canSwitchRankShowType) {
                    mSeasonFlagButton.setVisibility(View.VISIBLE);
                } else {
                    mSeasonFlagButton.setVisibility(View.GONE);
                }

                if (AppConfig2.rankShowType == 1) {
                    mSeasonFlagButton.setText("平均分");
                } else if (AppConfig2.rankShowType == 2) {
                    currentType = 7;
                    mSeasonFlagButton.setText("总人数");
                } else {
                    mSeasonFlagButton.setVisibility(View.GONE);
                }
            }
        }

        // Stored before the request is sent. The header code, the click guards and the adapter's
        // score icon all read it later.
        mCurrentRankType = currentType;

        Log.e("DeviceINFO", "InstanceID:" + AppConfig2.getInstanceId() + ",UserID:" + AppConfig2.getUserId());
        // Requests page mPage with 20 entries per page, using instance, user and product ids from
        // AppConfig2. The network work runs on a new thread and the callbacks run on the main
        // thread, so onSuccess can update views directly.
        addSubscription(RetrofitManager.getService().getReadRankHistoryList("read/historyUserSeason",
                AppConfig2.getInstanceId(), AppConfig2.getInstanceType(), mPage, 20,
                AppConfig2.getUserId(), currentType, seasonId, AppConfig2.getProductId())
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<SeasonRank>>() {
                    @Override
                    protected void onSuccess(Response<SeasonRank> response) {
                        final SeasonRank data = response.data;
                        if (data != null) {
                            // The page advances only when data is present. After a failure or an
                            // empty response, the next load-more asks for the same page again.
                            mPage++;
                            final List<SeasonRank.AllBean> all = data.getAll();
                            final SeasonRank.MineBean mine = data.getMine();
                            if (mine != null) {
                                String rankNum = "";
                                // A null or empty rank becomes "", which falls through to the text
                                // branch and shows an empty number.
                                if (TextUtils.isEmpty(mine.getRank())) {
                                    rankNum = "";
                                } else {
                                    rankNum = mine.getRank();
                                }


                                // The rank strings "1", "2" and "3" show medal images. Any other
                                // string is shown as text.
                                if (rankNum.equals("1")) {
                                    mRankNumTextView.setVisibility(View.GONE);
                                    mRankNumImageView.setVisibility(View.VISIBLE);
                                    mRankNumImageView.setImageResource(R.drawable.rank_first);
                                } else if (rankNum.equals("2")) {
                                    mRankNumTextView.setVisibility(View.GONE);
                                    mRankNumImageView.setVisibility(View.VISIBLE);
                                    mRankNumImageView.setImageResource(R.drawable.rank_second);
                                } else if (rankNum.equals("3")) {
                                    mRankNumTextView.setVisibility(View.GONE);
                                    mRankNumImageView.setVisibility(View.VISIBLE);
                                    mRankNumImageView.setImageResource(R.drawable.rank_third);
                                } else {
                                    mRankNumImageView.setVisibility(View.GONE);
                                    mRankNumTextView.setVisibility(View.VISIBLE);
                                    mRankNumTextView.setText(String.valueOf(rankNum));
                                }

                                mScoreTextView.setVisibility(View.VISIBLE);
                                // The personal header shows a circle-cropped photo with a
                                // placeholder, the user's name and department, and the score icon
                                // tinted with the theme colour.
                                if (mCurrentRankType == 3) {
                                    mOwnRankheading.setVisibility(View.VISIBLE);
                                    GlideUtils.with(AppContext.context).load(mine.getPhoto())
                                            .apply(new RequestOptions().circleCrop().placeholder(R.drawable.head_normol))
                                            .into(mOwnRankheading);
                                    mNameTextView.setText(mine.getUserName());
                                    mDepartmensTextView.setText(mine.getDepartName());
                                    mDepartmensTextView.setVisibility(View.VISIBLE);

                                    Drawable seasonScore = getResources().getDrawable(R.drawable.score_icon);
                                    ViewUtils.tintDrawable(seasonScore, Color.parseColor(AppConfig2.getThemeColor()));
                                    mScoreTextView.setCompoundDrawablesWithIntrinsicBounds(seasonScore, null, null, null);
                                } else {
                                    // The department header shows the department name in the name
                                    // slot. It uses the people-count icon for type 7 and the score
                                    // icon otherwise.
                                    mNameTextView.setText(mine.getDepartName());
                                    mDepartmensTextView.setVisibility(View.GONE);
                                    mOwnRankheading.setVisibility(View.GONE);
                                    if (mCurrentRankType == 7) {
                                        Drawable seasonScore = getResources().getDrawable(R.drawable.score_num_icon);
                                        ViewUtils.tintDrawable(seasonScore, Color.parseColor(AppConfig2.getThemeColor()));
                                        mScoreTextView.setCompoundDrawablesWithIntrinsicBounds(seasonScore, null, null, null);
                                    } else {
                                        Drawable seasonScore = getResources().getDrawable(R.drawable.score_icon);
                                        ViewUtils.tintDrawable(seasonScore, Color.parseColor(AppConfig2.getThemeColor()));
                                        mScoreTextView.setCompoundDrawablesWithIntrinsicBounds(seasonScore, null, null, null);
                                    }
                                    // This listener is set only in department mode and is never
                                    // removed. Its check of mCurrentRankType at tap time makes the
                                    // header do nothing after a switch back to the personal
                                    // ranking.
                                    mItemRankLayoutl.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (mCurrentRankType != 3) {
                                                // The hasSubDepart result for the department decides
                                                // the new screen's tabs: true keeps both, false
                                                // keeps only the personal tab.
                                                boolean hasPerson = AppConfig2.hasSubDepart(mine.getDepartId());

                                                Bundle bundle = new Bundle();
                                                // seasonId is the argument captured from the
                                                // loadRankData call that set this listener.
                                                bundle.putString("seasonId", seasonId);
                                                bundle.putString("departId", mine.getDepartId());
                                                bundle.putString("departName", mine.getDepartName());
                                                bundle.putString("seasonName", mSeasonName);
                                                bundle.putString("seasonTime", mSeasonTime);
                                                bundle.putBoolean("isHistory", true);
                                                bundle.putInt("rankType", 6);
                                                if (hasPerson) {
                                                    bundle.putBoolean("noPerson", false);
                                                    bundle.putBoolean("noDepart", false);
                                                } else {
                                                    bundle.putBoolean("noPerson", false);
                                                    bundle.putBoolean("noDepart", true);
                                                }
                                                if (!TextUtils.isEmpty(mPersonTab)) {
                                                    bundle.putString("personTab", mPersonTab);
                                                }

                                                if (!TextUtils.isEmpty(mDepartTab)) {
                                                    bundle.putString("departTab", mDepartTab);
                                                }
                                                openActivity(UserRankActivity.class, bundle);
                                            }
                                        }
                                    });
                                }

                                mScoreTextView.setText(mine.getScore());
                            }
                            // A missing list leaves mRankList unchanged, but the spinner is still
                            // stopped below.
                            if (all != null) {
                                appendRankList(data.getAll());
                            }
                        }
                        // Runs after every success, with or without data, and onFailure does the
                        // same, so the spinner never stays on after a response.
                        stopRefreshing();
                    }


                    @Override
                    protected void onFailure(String msg) {
                        stopRefreshing();
                    }
                }));
    }

    /**
     * 添加列表
     *
     * @param rankList
     */
    private void appendRankList(List<SeasonRank.AllBean> rankList) {
        // REFRESH replaces the list and LOAD_MORE extends it. The decision uses mLoadType from the
        // most recent loadRankData call.
        if (mLoadType == REFRESH) {
            mRankList.clear();
        }

        // Entries whose score is exactly the string "0" are removed from the received list in
        // place before it is added. For example, scores "12", "0", "5" add two rows, and the
        // medals then follow that shortened order.
        Iterator<SeasonRank.AllBean> it = rankList.iterator();
        while (it.hasNext()) {
            SeasonRank.AllBean next = it.next();
            if ("0".equals(next.getScore())) {
                it.remove();
            }
        }

        mRankList.addAll(rankList);
        mAdapter.notifyDataSetChanged();
        // onSuccess calls stopRefreshing again after this. The isRefreshing check makes the second
        // call do nothing.
        stopRefreshing();
    }

    private void refreshData() {
        // If the spinner is already on, nothing new starts. A tab switch or mode choice made while
        // a load is still spinning sends no request of its own.
        if (!mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(true);
            mRefreshListener.onRefresh();
        }
    }

    private void stopRefreshing() {
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Called both by the swipe gesture and directly by refreshData.
     */
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // The page is reset before the load, so a REFRESH always fetches page 1.
            mPage = 1;
            loadRankData(mRankType, mSeasonId, REFRESH);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The toolbar's up arrow closes the screen. Other items go to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * An inner class, so at bind time it reads the activity's current mRankType, mCurrentRankType,
     * season fields and tab labels.
     */
    private class RankAdapter extends SuperAdapter<SeasonRank.AllBean> {

        private RankAdapter(Context context, List<SeasonRank.AllBean> list, int itemLayoutId) {
            super(context, list, itemLayoutId);
        }

        @Override
        public void onBind(SuperViewHolder holder, int vType, int position, final SeasonRank.AllBean item) {
            if (item != null) {
                TextView tvRankNum = holder.findViewById(R.id.tv_rank_num);
                ImageView ivRankNum = holder.findViewById(R.id.iv_rank_num);
                TextView mNameTextView = holder.findViewById(R.id.tv_name);
                TextView mDepartTextView = holder.findViewById(R.id.tv_departmens);
                TextView mScoreTextView = holder.findViewById(R.id.tv_score);
                ImageView mRankheading = holder.findViewById(R.id.iv_rank_headimg_own);
                RelativeLayout mItemRankLayoutl = holder.findViewById(R.id.rl_item_rank);

                // Medals come from the row's position, not a server rank. Positions 0 to 2 get
                // images, and position 5 shows "6".
                int rankNum = position;
                if (rankNum == 0) {
                    tvRankNum.setVisibility(View.GONE);
                    ivRankNum.setVisibility(View.VISIBLE);
                    ivRankNum.setImageResource(R.drawable.rank_first);
                } else if (rankNum == 1) {
                    tvRankNum.setVisibility(View.GONE);
                    ivRankNum.setVisibility(View.VISIBLE);
                    ivRankNum.setImageResource(R.drawable.rank_second);
                } else if (rankNum == 2) {
                    tvRankNum.setVisibility(View.GONE);
                    ivRankNum.setVisibility(View.VISIBLE);
                    ivRankNum.setImageResource(R.drawable.rank_third);
                } else {
                    tvRankNum.setVisibility(View.VISIBLE);
                    ivRankNum.setVisibility(View.GONE);
                    tvRankNum.setText(String.valueOf(position + 1));
                }

                // The row layout follows the tab's mRankType, while the score icon below follows
                // mCurrentRankType.
                if (mRankType == 3) {
                    mNameTextView.setText(item.getUserName());
                    mRankheading.setVisibility(View.VISIBLE);
                    GlideUtils.with(AppContext.context).load(item.getPhoto())
                            .apply(new RequestOptions().circleCrop().placeholder(R.drawable.head_normol))
                            .into(mRankheading);
                    mDepartTextView.setText(item.getDepartName());
                    mDepartTextView.setVisibility(View.VISIBLE);
                } else {
                    mRankheading.setVisibility(View.GONE);
                    mNameTextView.setText(item.getDepartName());
                    mDepartTextView.setVisibility(View.GONE);
                    // Only department rows get this listener. A recycled row keeps it, and the
                    // mCurrentRankType check at tap time stops it from opening anything in the
                    // personal ranking.
                    mItemRankLayoutl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mCurrentRankType != 3) {
                                boolean hasPerson = AppConfig2.hasSubDepart(item.getDepartId());

                                Bundle bundle = new Bundle();
                                // This uses the mSeasonId field, while the header listener uses
                                // the season id captured when it was set.
                                bundle.putString("seasonId", mSeasonId);
                                bundle.putString("departId", item.getDepartId());
                                bundle.putString("departName", item.getDepartName());
                                bundle.putString("seasonName", mSeasonName);
                                bundle.putString("seasonTime", mSeasonTime);
                                bundle.putBoolean("isHistory", true);
                                bundle.putInt("rankType", 6);
                                if (hasPerson) {
                                    bundle.putBoolean("noPerson", false);
                                    bundle.putBoolean("noDepart", false);
                                } else {
                                    bundle.putBoolean("noPerson", false);
                                    bundle.putBoolean("noDepart", true);
                                }
                                if (!TextUtils.isEmpty(mPersonTab)) {
                                    bundle.putString("personTab", mPersonTab);
                                }

                                if (!TextUtils.isEmpty(mDepartTab)) {
                                    bundle.putString("departTab", mDepartTab);
                                }
                                HistortRankActivity.this.openActivity(UserRankActivity.class, bundle);
                            }
                        }
                    });
                }

                mScoreTextView.setText(item.getScore());

                // Type 7, total people, uses the people-count icon. Types 3 and 6 use the score
                // icon. Both are tinted with the theme colour.
                if (mCurrentRankType == 7) {
                    Drawable seasonScore = getResources().getDrawable(R.drawable.score_num_icon);
                    ViewUtils.tintDrawable(seasonScore, Color.parseColor(AppConfig2.getThemeColor()));
                    mScoreTextView.setCompoundDrawablesWithIntrinsicBounds(seasonScore, null, null, null);
                } else {
                    Drawable seasonScore = getResources().getDrawable(R.drawable.score_icon);
                    ViewUtils.tintDrawable(seasonScore, Color.parseColor(AppConfig2.getThemeColor()));
                    mScoreTextView.setCompoundDrawablesWithIntrinsicBounds(seasonScore, null, null, null);
                }
            }
        }
    }
}
