/*
 * Shows a season ranking list with a personal tab and a department tab, loaded page by page from a
 * remote service into a RecyclerView. initData copies bundle extras into fields, and initView
 * wires the swipe spinner, then setupToolbarAndTabs builds the tabs, the adapter and the load-more
 * footer before refreshData asks for the first page. Every load goes through loadRankData, which
 * picks a request type from the selected tab and the static switches in AppConfig2, stores it in
 * scoreDisplayType, and on success advances pageIndex and hands rows to addRankItems. RankAdapter
 * reads scoreDisplayType when binding, and tapping a department row reopens this activity scoped
 * to that department.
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
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.base.BaseActivity;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.model.ReadListData;
import com.raldavan.model.SeasonRank;
import com.raldavan.model.instance.Response;
import com.raldavan.utils.ViewUtils;
import com.raldavan.utils.DensityUtils;
import com.raldavan.widget.MarqueeTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserRankActivity extends BaseActivity {

    @BindView(R.id.rl_item_rank)
    RelativeLayout mMineLayout;
    @BindView(R.id.tv_rank_num)
    TextView mRankNumTextView;
    @BindView(R.id.iv_rank_num)
    ImageView mRankNumImageView;
    @BindView(R.id.iv_rank_headimg_own)
    ImageView mOwnRankheading;
    @BindView(R.id.tv_name)
    TextView mNameTextView;
    @BindView(R.id.tv_departmens)
    TextView mDepartmensTextView;
    @BindView(R.id.tv_score)
    TextView mScoreTextView;
    /**
     * Displays rankList through RankAdapter, one row per ranked person or department.
     */
    @BindView(R.id.rl_history_rank_list)
    RecyclerView mRecyclerView;

    @BindView(R.id.common_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.common_toolbar_title_tv)
    TextView tvTitle;

    /**
     * Its spinner state doubles as the busy flag: refreshData starts a load only while the spinner
     * is not showing, and stopRefreshing hides it when a response or failure arrives.
     */
    @BindView(R.id.srl_refresh)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.tab_readinglist)
    TabLayout mTablayout;

    /**
     * Used only for its load-more footer; its own pull-to-refresh is switched off so swipe refresh
     * stays with mRefreshLayout.
     */
    @BindView(R.id.erl_refresh)
    EasyRefreshLayout pullUpRefreshView;

    @BindView(R.id.tv_season_name)
    MarqueeTextView mSeasonNameTextView;
    @BindView(R.id.tv_season_time)
    MarqueeTextView mSeasonTimeTextView;
    /**
     * Switches the department ranking between the 平均分 and 总人数 modes; loadRankData decides its
     * label and visibility on each load.
     */
    @BindView(R.id.bt_season_flag)
    Button mSeasonFlagButton;

    /**
     * Shared backing list of RankAdapter, so it is changed in place and never replaced: cleared on
     * a refresh, appended to on load-more.
     */
    private List<SeasonRank.AllBean> rankList = new ArrayList<>();
    private RankAdapter rankAdapter;

    /**
     * Comes from the bundle; on the personal tab it is sent unchanged as the request type, and it
     * is forwarded to drill-down screens.
     */
    private int rankType;
    private String seasonId;
    private String departId;
    private String departName;
    private String seasonName;
    private String seasonTime;
    /**
     * When true, the matching tab is not added at all, so tab positions shift.
     */
    private boolean noPerson;
    private boolean noDepart;
    private boolean isHistory;//是否是历史榜单详情
    private int currentRankType;//传入到详情界面的rank_type.等于rankType
    private int scoreDisplayType;//本次请求的rank_type，决定列表项的显示方式和得分图标

    /**
     * Optional custom tab titles from the bundle; they win over the configured names and are
     * passed on to drill-down screens when non-empty.
     */
    private String personTab;
    private String departTab;

    /**
     * One-based page number sent with each request. A refresh resets it to 1 and each successful
     * response with a body adds 1, so the next load-more asks for the following page.
     */
    private int pageIndex = 1;

    /**
     * loadMode records which of these two modes the latest request used, so addRankItems knows
     * whether to clear rankList before appending.
     */
    private static int LOAD_MORE_MODE = 1;
    private static int REFRESH_MODE = 2;
    private int loadMode = REFRESH_MODE;

    /**
     * Set by the tab listener and read by loadRankData and by the department row click handler.
     */
    private boolean personTabSelected = true;//是否选择了个人榜tab,false则为部门榜tab


    /**
     * Both the swipe gesture and refreshData come through here, so every refresh restarts from
     * page 1 in REFRESH_MODE.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            pageIndex = 1;
            loadRankData(rankType, seasonId, REFRESH_MODE);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history_rank;
    }

    @Override
    protected void initData(Bundle bundle) {
        // With no bundle every field keeps its default: rankType 0, null strings and false flags,
        // so both tabs are built.
        if (bundle != null) {
            rankType = bundle.getInt("rankType");
            seasonId = bundle.getString("seasonId");
            departId = bundle.getString("departId");
            departName = bundle.getString("departName");
            seasonName = bundle.getString("seasonName");
            seasonTime = bundle.getString("seasonTime");
            noPerson = bundle.getBoolean("noPerson");
            noDepart = bundle.getBoolean("noDepart");
            isHistory = bundle.getBoolean("isHistory");
            personTab = bundle.getString("personTab");
            departTab = bundle.getString("departTab");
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

        mRefreshLayout.setOnRefreshListener(refreshListener);

        // Tabs are added before their listener is attached, so building them triggers no load;
        // refreshData below performs the first one, after rankAdapter exists for addRankItems to
        // notify.
        setupToolbarAndTabs();
        refreshData();

    }

    private void setupToolbarAndTabs() {
        // An empty toolbar title leaves tvTitle, which shows departName, as the only visible
        // title.
        mToolbar.setTitle("");
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(departName);
        mMineLayout.setVisibility(View.GONE);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        /**初始化tablayout*/
        if (!noPerson) {
            // Title order: the passed personTab, then the configured name, then the fixed 个人
            // label; any name longer than five characters is cut, e.g. "ABCDEFG" becomes
            // "ABCDE...".
            if (!TextUtils.isEmpty(personTab)) {
                String tab;
                if (personTab.length() > 5) {
                    tab = personTab.substring(0, 5) + "...";
                } else {
                    tab = personTab;
                }
                mTablayout.addTab(mTablayout.newTab().setText(tab));
            } else {
                // This local shadows the personTab field inside the else branch only.
                ReadListData.ConfigListBean.PersonBean personTab = AppConfig2.getPersonConfig();
                if (personTab != null) {
                    String tab;
                    if (personTab.getName().length() > 5) {
                        tab = personTab.getName().substring(0, 5) + "...";
                    } else {
                        tab = personTab.getName();
                    }
                    mTablayout.addTab(mTablayout.newTab().setText(tab));
                } else {
                    mTablayout.addTab(mTablayout.newTab().setText("个人"));
                }
            }
        }
        if (!noDepart) {
            // Same title rules as the personal tab: passed departTab, then the configured name,
            // then 部门, cut to five characters plus "...".
            if (!TextUtils.isEmpty(departTab)) {
                String tab;
                if (departTab.length() > 5) {
                    tab = departTab.substring(0, 5) + "...";
                } else {
                    tab = departTab;
                }
                mTablayout.addTab(mTablayout.newTab().setText(tab));
            } else {
                ReadListData.ConfigListBean.DepartBean departTab = AppConfig2.getDepartConfig();
                if (departTab != null) {
                    String tab;
                    if (departTab.getName().length() > 5) {
                        tab = departTab.getName().substring(0, 5) + "...";
                    } else {
                        tab = departTab.getName();
                    }
                    mTablayout.addTab(mTablayout.newTab().setText(tab));
                } else {
                    mTablayout.addTab(mTablayout.newTab().setText("部门"));
                }
            }
        }

        /**初始化显示选择的赛季信息*/
        mSeasonNameTextView.setText(seasonName);
        mSeasonTimeTextView.setText(seasonTime);

        // A 20 dp corner radius; any exception is printed and ignored, leaving the button's
        // default background.
        try {
            ViewUtils.applyRoundBackground(mSeasonFlagButton, DensityUtils.dp2px(AppContext.context, 20.0F));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mSeasonFlagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSeasonFlagPopup();
            }
        });

        mTablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is handled as the personal tab and hides the mode button, position 1
                // as the department tab and shows it; either reloads from page 1, and other
                // positions are ignored.
                switch (tab.getPosition()) {
                    case 0:
                        personTabSelected = true;
                        mSeasonFlagButton.setVisibility(View.GONE);
                        refreshData();
                        break;
                    case 1:
                        personTabSelected = false;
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


        mRecyclerView.setLayoutManager(new LinearLayoutManager(UserRankActivity.this));
        mRecyclerView.setHasFixedSize(true);
        rankAdapter = new RankAdapter(UserRankActivity.this, rankList, R.layout.item_rank_person);
        mRecyclerView.setAdapter(rankAdapter);

        // Load-more requests the page in pageIndex without clearing; loadMoreComplete is called
        // right after the request is queued, not when its response arrives.
        pullUpRefreshView.setLoadMoreModel(LoadModel.COMMON_MODEL);
        //禁用下拉刷新
        pullUpRefreshView.setEnablePullToRefresh(false);
        pullUpRefreshView.addEasyEvent(new EasyRefreshLayout.EasyEvent() {

            @Override
            public void onLoadMore() {
                loadRankData(rankType, seasonId, LOAD_MORE_MODE);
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
     * Opens a 150 by 100 dp popup below the mode button with the two modes; while it shows, the
     * window is dimmed to alpha 0.4, and dismissing it restores alpha 1 and clears the dim flag.
     */
    private void showSeasonFlagPopup() {
        View popupView = LayoutInflater.from(UserRankActivity.this).inflate(R.layout.popupwindow_season_flag, null);
        TextView scoreTv = (TextView) popupView.findViewById(R.id.tv_season_popup_score);
        TextView numTv = (TextView) popupView.findViewById(R.id.tv_season_popup_num);
        final PopupWindow popupWindow = new PopupWindow(popupView, DensityUtils
                .dp2px(AppContext.context, 150.0F), DensityUtils
                .dp2px(AppContext.context, 100.0F), true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        // A background drawable is set so the platform can dismiss the popup on outside touches
        // together with setOutsideTouchable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        // Shifted 60 dp to the left of the button's left edge.
        popupWindow.showAsDropDown(mSeasonFlagButton, -DensityUtils.dp2px(AppContext.context, 60.0F), 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });

        numTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // scoreFlagType 2 makes loadRankData request type 7 on a live ranking; on a
                // history screen rankShowType 2 does the same. The popup is dismissed before
                // refreshData so the dim is cleared before the reload.
                AppConfig2.scoreFlagType = 2;
                if (isHistory) {
                    AppConfig2.rankShowType = 2;
                }
                //关闭后刷新数据
                popupWindow.dismiss();
                refreshData();
            }
        });
        scoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Value 1 selects the 平均分 mode, which keeps the request at type 8.
                AppConfig2.scoreFlagType = 1;
                if (isHistory) {
                    AppConfig2.rankShowType = 1;
                }
                //关闭后刷新数据
                popupWindow.dismiss();
                refreshData();
            }
        });
    }

    /**
     * @param rankType 榜单类型
     * @param seasonId 查询哪个赛季
     * @param loadMode 枚举：加载更多或刷新
     */
    public void loadRankData(int rankType, String seasonId, int loadMode) {
        // Type 8 stays unless a department branch below picks 7; the personal tab replaces it with
        // rankType.
        int requestRankType = 8;
        this.loadMode = loadMode;
        this.currentRankType = rankType;

        // Department tab only; if the button is not bound this whole branch is skipped and
        // rankType is sent instead.
        if (!personTabSelected && mSeasonFlagButton != null) {
            if (isHistory) {
                if (AppConfig2.canSwitchRankShowType) {
                    mSeasonFlagButton.setVisibility(View.VISIBLE);
                } else {
                    mSeasonFlagButton.setVisibility(View.GONE);
                }
                // History screens follow rankShowType: 1 requests 8, 2 requests 7, any other value
                // hides the button and keeps 8.
                if (AppConfig2.rankShowType == 1) {
                    mSeasonFlagButton.setText("平均分");
                } else if (AppConfig2.rankShowType == 2) {
                    mSeasonFlagButton.setText("总人数");
                    requestRankType = 7;
                } else {
                    mSeasonFlagButton.setVisibility(View.GONE);
                }
            } else {
            /*如果当前开关为得分模式*/
                if (AppConfig2.scoreFlagType == 1) {
                    mSeasonFlagButton.setText("平均分");
                    mSeasonFlagButton.setVisibility(View.VISIBLE);

                    /*如果当前开关为统计模式*/
                } else if (AppConfig2.scoreFlagType == 2) {
                    mSeasonFlagButton.setText("总人数");
                    mSeasonFlagButton.setVisibility(View.VISIBLE);
                    requestRankType = 7;

                } else {
                    // With no switch chosen, the first configured flag decides. Example: {"2","1"}
                    // shows the button labeled 总人数 and requests 7; {"1"} hides it and requests 8;
                    // null hides it and keeps 8.
                    String[] rankFlags = AppConfig2.getRankTypes();
                    if (rankFlags == null) {
                        mSeasonFlagButton.setVisibility(View.GONE);
                    } else {
                        if (rankFlags.length == 1) {
                            mSeasonFlagButton.setVisibility(View.GONE);
                        } else {
                            mSeasonFlagButton.setVisibility(View.VISIBLE);
                            mSeasonFlagButton.setText(rankFlags[0].equals("2") ? "总人数" : "平均分");
                        }
                        //首项为2时按总人数请求
                        requestRankType = rankFlags[0].equals("2") ? 7 : 8;
                    }
                }
            }
        } else {
            requestRankType = rankType;
        }
        // Saved before the response arrives; RankAdapter reads it on every bind, so rows already
        // on screen follow the newest request type when rebound.
        scoreDisplayType = requestRankType;

        Log.e("DeviceINFO", "InstanceID:" + AppConfig2.getInstanceId() + ",UserID:" + AppConfig2.getUserId());

        // The endpoint path depends on isHistory, the page size is fixed at 20, the network call
        // runs on a new thread and the callbacks run on the main thread.
        addSubscription(RetrofitManager.getService()
                .getOtherDepartPerRank(isHistory ? "read/historyRankDetails" : "read/userDepartRank", AppConfig2.getInstanceId(),
                        AppConfig2.getInstanceType(), pageIndex, 20, AppConfig2.getUserId(), seasonId, departId, requestRankType, AppConfig2.getUserToken())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<SeasonRank>>() {
                    @Override
                    protected void onSuccess(Response<SeasonRank> seasonRanks) {
                        // Code 1 only stops the spinner and leaves pageIndex and the list
                        // untouched; any other code advances pageIndex whenever a body exists,
                        // even if its list is empty or null.
                        if (seasonRanks.code == 1) {
                            stopRefreshing();
                        } else {
                            SeasonRank body = seasonRanks.data;
                            if (body != null) {
                                pageIndex++;
                                if (body.getAll() != null)
                                    addRankItems(body.getAll());
                            }
                            stopRefreshing();
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        stopRefreshing();
                    }
                })
        );
    }

    /**
     * On a refresh the old rows are dropped first. Rows whose score is the string "0" are removed
     * from the incoming list itself before appending; e.g. scores "12", "0", "5" add two rows, yet
     * pageIndex has still advanced one full page.
     */
    private void addRankItems(List<SeasonRank.AllBean> list) {
        if (loadMode == REFRESH_MODE) {
            rankList.clear();
        }
        //过滤掉分数为0的条目
        Iterator<SeasonRank.AllBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            SeasonRank.AllBean item = iterator.next();
            if ("0".equals(item.getScore())) {
                iterator.remove();
            }
        }
        rankList.addAll(list);

        rankAdapter.notifyDataSetChanged();
        stopRefreshing();
    }

    /**
     * A call while the spinner is showing does nothing, so a tab switch or mode change during a
     * refresh does not start a second request.
     */
    private void refreshData() {
        if (!mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(true);
            refreshListener.onRefresh();
        }
    }

    private void stopRefreshing() {
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen; other menu items go to the superclass.
        if (id == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Binds each rank row; the layout of a row depends on the screen-wide scoreDisplayType, not on
     * the item itself.
     */
    private class RankAdapter extends SuperAdapter<SeasonRank.AllBean> {

        /**
         * @param context      上下文
         * @param mDatas       数据集合
         * @param itemLayoutId 布局资源id
         */
        private RankAdapter(Context context, List<SeasonRank.AllBean> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void onBind(SuperViewHolder holder, int layoutResId, int position, final SeasonRank.AllBean item) {
            if (item != null) {
                RelativeLayout itemLayout = (RelativeLayout) holder.findViewById(R.id.rl_item_rank);
                TextView rankNumView = (TextView) holder.findViewById(R.id.tv_rank_num);
                ImageView rankNumImageView = (ImageView) holder.findViewById(R.id.iv_rank_num);
                TextView nameView = (TextView) holder.findViewById(R.id.tv_name);
                TextView departmentNameView = (TextView) holder.findViewById(R.id.tv_departmens);
                TextView scoreView = (TextView) holder.findViewById(R.id.tv_score);
                ImageView headimageImageView = (ImageView) holder.findViewById(R.id.iv_rank_headimg_own);
                // The first three positions show medal images and the rest show position plus one
                // as text, e.g. position 3 shows "4"; both views get their visibility in every
                // branch because holders are reused.
                if (position == 0) {
                    rankNumView.setVisibility(View.GONE);
                    rankNumImageView.setVisibility(View.VISIBLE);
                    rankNumImageView.setImageResource(R.drawable.rank_first);
                } else if (position == 1) {
                    rankNumView.setVisibility(View.GONE);
                    rankNumImageView.setVisibility(View.VISIBLE);
                    rankNumImageView.setImageResource(R.drawable.rank_second);
                } else if (position == 2) {
                    rankNumView.setVisibility(View.GONE);
                    rankNumImageView.setVisibility(View.VISIBLE);
                    rankNumImageView.setImageResource(R.drawable.rank_third);
                } else {
                    rankNumView.setVisibility(View.VISIBLE);
                    rankNumImageView.setVisibility(View.GONE);
                    rankNumView.setText(String.valueOf(position + 1));
                }
                // Types 4, 5 and 6 give person rows with a circle-cropped avatar and a department
                // line; every other type gives department rows that can be tapped.
                if (scoreDisplayType == 4 || scoreDisplayType == 5 || scoreDisplayType == 6) {
                    nameView.setText(item.getUserName());
                    headimageImageView.setVisibility(View.VISIBLE);
                    GlideUtils.with(AppContext.context).load(item.getPhoto()).apply(new RequestOptions().circleCrop().placeholder(R.drawable.head_normol)).into(headimageImageView);
                    departmentNameView.setText(item.getDepartName());
                    departmentNameView.setVisibility(View.VISIBLE);

                } else {
                    headimageImageView.setVisibility(View.GONE);
                    nameView.setText(item.getDepartName());
                    departmentNameView.setVisibility(View.GONE);
                    itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taps act only on the department tab.
                            if (!personTabSelected) {
                                // The drill-down always keeps the personal tab and adds a
                                // department tab only when this department has sub-departments.
                                boolean hasDepart = AppConfig2.hasSubDepart(item.getDepartId());
                                Bundle args = new Bundle();
                                args.putString("seasonId", seasonId);
                                args.putString("departId", item.getDepartId());
                                args.putString("departName", item.getDepartName());
                                args.putString("seasonName", seasonName);
                                args.putString("seasonTime", seasonTime);
                                args.putBoolean("isHistory", isHistory);
                                // currentRankType equals the rankType last passed to loadRankData.
                                args.putInt("rankType", currentRankType);
                                if (hasDepart) {
                                    args.putBoolean("noPerson", false);
                                    args.putBoolean("noDepart", false);
                                } else {
                                    args.putBoolean("noPerson", false);
                                    args.putBoolean("noDepart", true);
                                }
                                if (!TextUtils.isEmpty(personTab))
                                    args.putString("personTab", personTab);
                                if (!TextUtils.isEmpty(departTab))
                                    args.putString("departTab", departTab);
                                openActivity(UserRankActivity.class, args);
                            }
                        }
                    });
                }
                scoreView.setText(item.getScore());
                // Type 7 uses the count icon, any other type the score icon; both are tinted with
                // the theme color, and Color.parseColor throws IllegalArgumentException on a
                // malformed color string.
                if (scoreDisplayType == 7) {
                    Drawable drawable = getResources().getDrawable(R.drawable.score_num_icon);
                    ViewUtils.tintDrawable(drawable, Color.parseColor(AppConfig2.getThemeColor()));
                    scoreView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.score_icon);
                    ViewUtils.tintDrawable(drawable, Color.parseColor(AppConfig2.getThemeColor()));
                    scoreView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                }
            }
        }
    }
}
