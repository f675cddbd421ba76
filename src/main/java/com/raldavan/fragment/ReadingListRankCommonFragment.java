/*
 * Shows a season reading ranking as a paged list of people or departments, plus a fixed panel with
 * the viewer's own rank and a header with the season name, dates and a score-type button.
 * Visibility callbacks, EventBus rank-type events and season-popup choices all go through
 * loadRankIfVisible, which fires refreshListener; that listener picks a rank type and calls
 * loadRankList. loadRankList requests one page of 20 and updates the own-rank panel on refresh and
 * the list through updateRankList. The page number, request mode, remapped rank type and the
 * adapter's backing list are shared fields. setupViews must run first, since it creates the
 * adapter and the header's season button.
 */
package com.raldavan.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.ajguan.library.EasyRefreshLayout;
import com.ajguan.library.LoadModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.raldavan.activity.ScoreRankActivity;
import com.raldavan.activity.UserRankActivity;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.BaseFragment;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.event.RankTypeEvent;
import com.raldavan.model.ReadListData;
import com.raldavan.model.SeasonRank;
import com.raldavan.model.instance.Response;
import com.raldavan.utils.DensityUtils;
import com.raldavan.utils.Logger;
import com.raldavan.utils.ViewUtils;
import com.raldavan.widget.DividerItemDecoration2;
import com.raldavan.widget.MarqueeTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Person or department mode is never stored here; each step reads it again from the parent
 * ReadingListContainerFragment.
 */
public class ReadingListRankCommonFragment extends BaseFragment {
    @BindView(R.id.sfl_rank)
    SwipeRefreshLayout mRankRefreshLayout;
    @BindView(R.id.rlv_rank)
    RecyclerView mRankRecyclerView;
    @BindView(R.id.erl_refresh)
    EasyRefreshLayout pullUpRefreshView;
    @BindView(R.id.tv_departmens)
    TextView mDepartmensTextView;
    @BindView(R.id.tv_name)
    TextView mNameTextView;
    @BindView(R.id.iv_rank_headimg_own)
    ImageView mOwnRankheading;
    @BindView(R.id.tv_score)
    TextView mScoreTextView;
    @BindView(R.id.tv_score_explain)
    TextView mExplainTextView;
    @BindView(R.id.iv_rank_num)
    ImageView mRankNumImageView;
    @BindView(R.id.tv_rank_num)
    TextView mRankNumTextView; //我的排名
    @BindView(R.id.rl_item_rank)
    RelativeLayout mItemRankLayoutl;
    @BindView(R.id.tv_see_score_ranking)
    TextView gotoScoreRankTv;

    /**
     * Assigned only in createHeaderView, so it stays null until setupViews has built the header;
     * every use checks for null.
     */
    private Button seasonFlagButton;
    /**
     * Holds the type actually sent to the server, after loadRankList may have replaced 6 with 7;
     * the success callback and the adapter compare it with 7 to choose the score icon and label.
     */
    private int rankType;
    /**
     * Used only by the row click handlers to build the "start - end" season text passed to
     * UserRankActivity.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private RankAdapter rankAdapter;
    /**
     * The same list instance is handed to RankAdapter, so clearing or appending here and then
     * notifying the adapter is how the list on screen changes.
     */
    private List<SeasonRank.AllBean> rankList = new ArrayList<>();

    /**
     * Values for requestMode; loadMoreMode appends the next page, refreshMode replaces the list
     * and updates the own-rank panel.
     */
    private static int loadMoreMode = 1;
    private static int refreshMode = 2;
    /**
     * One-based page number. It is reset to 1 by each refresh and increases only when a response
     * carries data, so a failed request leaves it unchanged.
     */
    private int page = 1;
    /**
     * Set at the start of each loadRankList call and read when a response arrives, so a callback
     * sees the mode of the most recent call rather than the mode of its own request.
     */
    private int requestMode = refreshMode;

    /**
     * Called by the swipe gesture and directly by loadRankIfVisible. It restarts paging, chooses
     * the rank type from the parent's mode and visible page, and requests a fresh list.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            Logger.e("======" + ReadingListRankCommonFragment.this.getClass().getSimpleName() + " refreshListener");
            page = 1;

            // Any mode other than Persion takes the class branch below.
            ReadingListContainerFragment.RankMode rankType = getParentFragment() != null ? ((ReadingListContainerFragment) getParentFragment()).rankMode : null;

            if (rankType == ReadingListContainerFragment.RankMode.Persion) {
                // The pager position is turned into a rank type by adding one: position 0 asks for
                // type 1 and position 2 for type 3. Only position 2 shows the link to the score
                // ranking.
                int currentPosition = ((ReadingListContainerFragment) getParentFragment()).mViewPager.getCurrentItem();
                if (currentPosition == 2) {
                    showScoreEntry();
                } else {
                    hideScoreEntry();
                }

                loadRankList(currentPosition + 1, refreshMode);
            }
            // 班级排行
            else {
                ((ReadingListContainerFragment) getParentFragment()).mTablayout.getTabAt(0).select();

                showScoreEntry();
                loadRankList(6, refreshMode);

            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_reading_list_rank_common;
    }

    @Override
    protected void setupViews() {
        // Registration is checked first because setupViews can run again on the same instance, and
        // registering twice would throw.
        Logger.e("======" + this.getClass().getSimpleName() + " initViewsAndAction");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mRankRefreshLayout.setOnRefreshListener(refreshListener);
        gotoScoreRankTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(ScoreRankActivity.class);
            }
        });

        mRankRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRankRecyclerView.setHasFixedSize(true);
        // The adapter is created over rankList before the header is added. createHeaderView also
        // assigns seasonFlagButton, which loadRankList needs in order to pick between types 6 and
        // 7.
        mRankRecyclerView.addItemDecoration(new DividerItemDecoration2(getContext(), 1));

        rankAdapter = new RankAdapter(getActivity(), rankList, R.layout.item_rank_person);

        mRankRecyclerView.setAdapter(rankAdapter);
        // The header reads the season data only once here, so its name and dates do not change on
        // later refreshes.
        rankAdapter.addHeaderView(createHeaderView());
        pullUpRefreshView.setLoadMoreModel(LoadModel.COMMON_MODEL);
        // Pull-down refresh belongs to the SwipeRefreshLayout; this layout is used only for
        // loading more at the bottom.
        pullUpRefreshView.setEnablePullToRefresh(false);
        pullUpRefreshView.addEasyEvent(new EasyRefreshLayout.EasyEvent() {

            @Override
            public void onLoadMore() {
                // Uses the same type choice as a refresh but keeps the current page and leaves the
                // tabs and score entry alone, so the next page is appended.
                ReadingListContainerFragment.RankMode rankType = getParentFragment() != null ? ((ReadingListContainerFragment) getParentFragment()).rankMode : null;

                if (rankType == ReadingListContainerFragment.RankMode.Persion) {
                    int currentPosition = ((ReadingListContainerFragment) getParentFragment()).mViewPager.getCurrentItem();
                    loadRankList(currentPosition + 1, loadMoreMode);
                }
                // 班级排行
                else {
                    loadRankList(6, loadMoreMode);
                }
                // The load-more indicator is ended as soon as the request is issued; the rows are
                // appended later, when the response arrives.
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

    @Override
    protected void setupListeners() {
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onLazyLoad() {
        Logger.e("======" + this.getClass().getSimpleName() + " onFirstUserVisible");
        // The score stays hidden until the first refresh response sets it and makes it visible
        // again.
        mScoreTextView.setVisibility(View.INVISIBLE);
        // On first display and on every later return to view, a refresh is started whenever the
        // conditions in loadRankIfVisible hold.
        loadRankIfVisible();
    }

    @Override
    public void onVisible() {
        Logger.e("======" + this.getClass().getSimpleName() + " onUserVisible");
        loadRankIfVisible();
    }


    @Override
    public void onInvisible() {
        Logger.e("======" + this.getClass().getSimpleName() + " onUserInvisible");
        // Only the spinner is stopped; a request already in flight still updates the views when it
        // returns.
        hideRefreshing();
    }

    @Override
    protected View getCustomView() {
        // Returning null means the fragment uses the view from getLayoutId.
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in setupViews so the event bus stops delivering to a
        // destroyed fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread because it can change views. Departmens and Persion both reload the
     * list, and any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRankTypeChanged(RankTypeEvent event) {
        switch (event.type) {
            case Departmens:
            case Persion:
                loadRankIfVisible();
                break;
        }
    }

    /**
     * Also hides the season button, since it belongs to the same score entry area.
     */
    public void hideScoreEntry() {

        gotoScoreRankTv.setVisibility(View.GONE);
        if (seasonFlagButton != null) {
            seasonFlagButton.setVisibility(View.GONE);
        }

    }

    /**
     * Only the link is shown here; loadRankList decides whether the season button is shown.
     */
    public void showScoreEntry() {
        gotoScoreRankTv.setVisibility(View.VISIBLE);
    }

    /**
     * A refresh starts only when AppConfig2.readType is 1 and no refresh is already showing, which
     * stops overlapping requests. The listener is called directly because setting the refreshing
     * state from code does not fire SwipeRefreshLayout's listener.
     */
    private void loadRankIfVisible() {

        if (AppConfig2.readType == 1) {
            if (!mRankRefreshLayout.isRefreshing()) {
                mRankRefreshLayout.setRefreshing(true);
                refreshListener.onRefresh();
            }

        }
    }

    /**
     * Called on every exit path of a load, whether it fails, succeeds, has no season data or finds
     * the season ended.
     */
    private void hideRefreshing() {
        if (mRankRefreshLayout.isRefreshing()) {
            mRankRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Opens a 150 x 100 dp focusable popup under the season button and dims the window to 0.4
     * alpha until the popup is dismissed. Each option stores its choice in
     * AppConfig2.scoreFlagType and reloads, and loadRankList then turns that choice into a label
     * and a rank type.
     */
    private void showSeasonPopup() {
        View popupWindowView = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_season_flag, null);
        TextView scoreTextView = (TextView) popupWindowView.findViewById(R.id.tv_season_popup_score);
        TextView numTextView = (TextView) popupWindowView.findViewById(R.id.tv_season_popup_num);

        final PopupWindow popupWindow = new PopupWindow(popupWindowView, DensityUtils.dp2px(AppContext.context, 150), DensityUtils.dp2px(AppContext.context, 100), true);

        // 设置背景变暗
        final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.4f;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);

        // A background drawable, together with outside-touchable, lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // Moves the popup 60 dp to the left of the button's left edge.
        popupWindow.showAsDropDown(seasonFlagButton, -DensityUtils.dp2px(AppContext.context, 60), 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the dimming from showSeasonPopup: alpha goes back to 1 and the dim flag
                // is cleared.
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getActivity().getWindow().setAttributes(lp);
            }
        });

        numTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flag 2 makes loadRankList label the button 总人数 and request type 7.
                AppConfig2.scoreFlagType = 2;
                popupWindow.dismiss();
                loadRankIfVisible();
            }
        });
        scoreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flag 1 makes loadRankList label the button 平均分 and keep type 6.
                AppConfig2.scoreFlagType = 1;
                popupWindow.dismiss();
                loadRankIfVisible();
            }
        });
    }

    /**
     * 创建头部视图
     */
    private View createHeaderView() {
        View view = LinearLayout.inflate(getActivity(), R.layout.header_item_score_rank, null);
        MarqueeTextView seasonNameView = (MarqueeTextView) view.findViewById(R.id.tv_season_name);
        MarqueeTextView seasonTimeView = (MarqueeTextView) view.findViewById(R.id.tv_season_time);
        seasonFlagButton = (Button) view.findViewById(R.id.bt_season_flag);
        try {
            // A failure to round the background is only logged, so the header is still built.
            ViewUtils.setRoundBackground(seasonFlagButton, DensityUtils.dp2px(AppContext.context, 20f));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no season data, the texts keep their layout defaults and the button gets no click
        // listener, so the popup cannot open.
        ReadListData data = AppConfig2.getReadListData();
        if (data != null) {
            String seasonName = data.getSeasonName();
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
            try {
                // start and end are in seconds and are multiplied by 1000 for Date, which takes
                // milliseconds. For example, 1,700,000,000 s becomes 1,700,000,000,000 ms.
                String startTime = format.format(new Date(data.getStart() * 1000L));
                String endTime = format.format(new Date(data.getEnd() * 1000L));
                String seasonTime = startTime + " - " + endTime;
                seasonTimeView.setText(seasonTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            seasonNameView.setText(seasonName);

            seasonFlagButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSeasonPopup();
                }
            });
        }
        return view;
    }

    /**
     * Callers pass 1 to 3 from the person tabs or 6 for class ranking. Only 6 can be changed, to
     * 7, before the type is stored and sent. The mode is stored first so the response callback
     * knows whether to replace or append.
     */
    public synchronized void loadRankList(int rankType, int mode) {
        this.requestMode = mode;
        String[] rankTypes = null;
        // For type 6 the button label and request type follow scoreFlagType: 1 shows 平均分 and keeps
        // 6, 2 shows 总人数 and sends 7. Any other value falls back to AppConfig2.getRankTypes():
        // null hides the button and keeps 6, and a first entry of "2" sends 7. For example,
        // {"2","1"} shows 总人数 and sends 7, while {"2"} hides the button but still sends 7. If the
        // button does not exist yet, 6 is sent unchanged.
        if (rankType == 6) {
            // 按总人数排名时类型为 7
            if (seasonFlagButton != null) {
                if (AppConfig2.scoreFlagType == 1) {
                    seasonFlagButton.setText("平均分");
                    seasonFlagButton.setVisibility(View.VISIBLE);
                } else if (AppConfig2.scoreFlagType == 2) {
                    seasonFlagButton.setText("总人数");
                    seasonFlagButton.setVisibility(View.VISIBLE);
                    rankType = 7;
                } else {
                    rankTypes = AppConfig2.getRankTypes();
                    if (rankTypes == null) {
                        seasonFlagButton.setVisibility(View.GONE);
                    } else {
                        if (rankTypes.length == 1) {
                            seasonFlagButton.setVisibility(View.GONE);
                        } else {
                            seasonFlagButton.setVisibility(View.VISIBLE);
                            seasonFlagButton.setText(rankTypes[0].equals("2") ? "总人数" : "平均分");
                        }
                        if (rankTypes[0].equals("2")) {
                            rankType = 7;
                        }
                    }
                }
            }
        } else {
            // Person rankings have no score-type choice, so the button is hidden.
            if (seasonFlagButton != null) {
                seasonFlagButton.setVisibility(View.GONE);
            }
        }
        // Stored after the remapping, so the rest of the code sees 7 and not 6 when the headcount
        // type was chosen.
        this.rankType = rankType;

        Log.e("DeviceINFO", "InstanceID:" + AppConfig2.getInstanceId() + ",UserID:" + AppConfig2.getUserId());
        // Without season data no request is made; only the spinner is stopped.
        if (AppConfig2.getReadListData() == null) {
            hideRefreshing();
            return;
        }

        // Both sides are in seconds. An end of 0 counts as having no end, and any other end
        // earlier than now stops the load and shows a toast saying the season has ended.
        if (AppConfig2.getReadListData().getEnd() != 0 && AppConfig2.getReadListData().getEnd() < System.currentTimeMillis() / 1000) {
            hideRefreshing();

            Toast.makeText(getActivity(), "赛季已经结束，请重新打开应用查看赛季", Toast.LENGTH_SHORT).show();

            return;
        }

        // Asks for page `page`, 20 rows per page, for the stored season and user. The call runs on
        // a new thread, and its result is observed on the main thread so the callbacks can change
        // views.
        addSubscription(RetrofitManager.getService().getReadRankList("read/seasonRank", AppConfig2.getInstanceId(),
                AppConfig2.getInstanceType(), AppConfig2.getReadListData().getSeasonId(),
                AppConfig2.getUserId(), rankType, page, 20, AppConfig2.getUserToken()).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<Response<SeasonRank>>() {
            @Override
            protected void onSuccess(Response<SeasonRank> response) {
                SeasonRank data = response.data;
                if (data != null) {
                    // The page moves forward whenever data is present, even when its list is
                    // empty.
                    page++;
                    List<SeasonRank.AllBean> all = data.getAll();
                    final SeasonRank.MineBean mine = data.getMine();
                    // The viewer's own entry is applied only on refresh, so loading more pages
                    // does not redraw the own-rank panel.
                    if (mine != null && requestMode == refreshMode) { //只在刷新时更新
                        String rank = mine.getRank();
                        // Ranks "1" to "3" are shown as medal images, and any other rank string is
                        // shown as text.
                        if (rank.equals("1")) {
                            mRankNumTextView.setVisibility(View.GONE);
                            mRankNumImageView.setVisibility(View.VISIBLE);
                            mRankNumImageView.setImageResource(R.drawable.rank_first);
                        } else if (rank.equals("2")) {
                            mRankNumTextView.setVisibility(View.GONE);
                            mRankNumImageView.setVisibility(View.VISIBLE);
                            mRankNumImageView.setImageResource(R.drawable.rank_second);
                        } else if (rank.equals("3")) {
                            mRankNumTextView.setVisibility(View.GONE);
                            mRankNumImageView.setVisibility(View.VISIBLE);
                            mRankNumImageView.setImageResource(R.drawable.rank_third);
                        } else {
                            mRankNumImageView.setVisibility(View.GONE);
                            mRankNumTextView.setVisibility(View.VISIBLE);
                            mRankNumTextView.setText(String.valueOf(rank));
                        }

                        // The mode is read again when the response arrives, so the panel follows
                        // the parent's mode at that moment.
                        ReadingListContainerFragment.RankMode rankType = getParentFragment() != null ? ((ReadingListContainerFragment) getParentFragment()).rankMode : null;

                        if (rankType == ReadingListContainerFragment.RankMode.Persion) {
                            mExplainTextView.setVisibility(View.VISIBLE);

                            // 提示当前为总分
                            mExplainTextView.setText("总分");
                            mOwnRankheading.setVisibility(View.VISIBLE);
                            Glide.with(AppContext.context).load(mine.getPhoto()).apply(new RequestOptions().circleCrop().placeholder(R.drawable.head_normol)).into(mOwnRankheading);
                            mNameTextView.setText(mine.getUserName());
                            mDepartmensTextView.setText(mine.getDepartName());
                            mDepartmensTextView.setVisibility(View.VISIBLE);
                            Drawable icon = getResources().getDrawable(R.drawable.score_icon);
                            // Each score icon is tinted with the theme color from AppConfig2
                            // before it is placed to the left of the score.
                            ViewUtils.tintDrawable(icon, Color.parseColor(AppConfig2.getThemeColor()));
                            mScoreTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                        } else {
                            mNameTextView.setText(mine.getDepartName());

                            mExplainTextView.setVisibility(View.VISIBLE);
                            // Type 7 shows a headcount icon and no explanation label; other
                            // department types show the 平均分 label with the score icon.
                            if (ReadingListRankCommonFragment.this.rankType == 7) {
                                mExplainTextView.setVisibility(View.GONE);
                                Drawable icon = getResources().getDrawable(R.drawable.score_num_icon);
                                ViewUtils.tintDrawable(icon, Color.parseColor(AppConfig2.getThemeColor()));
                                mScoreTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                            } else {
                                mExplainTextView.setVisibility(View.VISIBLE);
                                mExplainTextView.setText("平均分");
                                Drawable icon = getResources().getDrawable(R.drawable.score_icon);
                                ViewUtils.tintDrawable(icon, Color.parseColor(AppConfig2.getThemeColor()));
                                mScoreTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                            }
                            mDepartmensTextView.setVisibility(View.GONE);
                            mOwnRankheading.setVisibility(View.GONE);

                            // In department mode the own row opens that department's ranking. The
                            // listener is set again on each refresh, replacing the previous one,
                            // and it checks the mode again when tapped.
                            mItemRankLayoutl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ReadingListContainerFragment.RankMode rankType = getParentFragment() != null ? ((ReadingListContainerFragment) getParentFragment()).rankMode : null;

                                    if (rankType != ReadingListContainerFragment.RankMode.Persion) {
                                        ReadListData data = AppConfig2.getReadListData();
                                        if (data != null) {
                                            int seasonId = data.getSeasonId();
                                            // isHistory holds the hasSubDepart result. The
                                            // bundle's "isHistory" key is always false, and this
                                            // value only decides noDepart: true when hasSubDepart
                                            // is false, and false otherwise.
                                            boolean isHistory = AppConfig2.hasSubDepart(mine.getDepartId());
                                            String seasonTime = dateFormat.format(new Date(data.getStart() * 1000L)) + " - " + dateFormat.format(new Date(data.getEnd() * 1000L));

                                            Bundle mBundle = new Bundle();
                                            mBundle.putString("seasonId",String.valueOf(seasonId));
                                            mBundle.putString("departId", mine.getDepartId());
                                            mBundle.putString("departName", mine.getDepartName());
                                            mBundle.putString("seasonName", data.getSeasonName());
                                            mBundle.putString("seasonTime", seasonTime);
                                            mBundle.putBoolean("isHistory", false);
                                            // The detail screen is always opened with type 6,
                                            // whatever type this list was loaded with.
                                            mBundle.putInt("rankType", 6);

                                            if (isHistory) {
                                                mBundle.putBoolean("noPerson", false);
                                                mBundle.putBoolean("noDepart", false);
                                            } else {
                                                mBundle.putBoolean("noPerson", false);
                                                mBundle.putBoolean("noDepart", true);
                                            }
                                            openActivity(UserRankActivity.class, mBundle);
                                        }
                                    }
                                }
                            });
                        }

                        // This reverses the INVISIBLE state set in onLazyLoad.
                        mScoreTextView.setVisibility(View.VISIBLE);
                        mScoreTextView.setText(mine.getScore());
                    }

                    // A null list leaves the rows already shown unchanged.
                    if (all != null) {
                        updateRankList(data.getAll());
                    }

                }
                // The spinner stops on every success, including when the response has no data.
                hideRefreshing();
            }

            @Override
            protected void onFailure(String message) {
                // Because page was not advanced, the next load-more asks for the same page again.
                hideRefreshing();
            }
        }));
    }

    /**
     * 更新排名列表UI
     */
    private void updateRankList(List<SeasonRank.AllBean> data) {
        // A refresh drops the old rows; a load-more keeps them and appends the new ones.
        if (requestMode == refreshMode) {
            rankList.clear();
        }
        // 过滤0分数据
        Iterator<SeasonRank.AllBean> its = data.iterator();
        while (its.hasNext()) {
            SeasonRank.AllBean allBean = its.next();
            String score = allBean.getScore();
            if ("0".equals(score)) {
                its.remove();
            }
        }

        // Adding to rankList and then notifying the adapter is enough, since the adapter shares
        // this list.
        rankList.addAll(data);
        rankAdapter.notifyDataSetChanged();

        hideRefreshing();
    }


    /**
     * Binds each ranking entry to a row. The mode is read at bind time, so a mode change shows
     * once the rows are rebound.
     */
    private class RankAdapter extends SuperAdapter<SeasonRank.AllBean> {

        private RankAdapter(Context context, List<SeasonRank.AllBean> data, int layoutResId) {
            super(context, data, layoutResId);
        }

        @Override
        public void onBind(SuperViewHolder holder, int position, int rank, final SeasonRank.AllBean item) {
            // A null item is skipped, and its row keeps whatever it showed before.
            if (item != null) {
                TextView numTextView = holder.findViewById(R.id.tv_rank_num);
                ImageView rankNumImageView = holder.findViewById(R.id.iv_rank_num);
                TextView nameTextView = holder.findViewById(R.id.tv_name);
                TextView departmensTextView = holder.findViewById(R.id.tv_departmens);
                TextView scoreTextView = holder.findViewById(R.id.tv_score);
                ImageView headingImageView = holder.findViewById(R.id.iv_rank_headimg_own);
                RelativeLayout itemLayout = holder.findViewById(R.id.rl_item_rank);

                // Ranks 1 to 3 get medal images and any other rank is shown as a number, the same
                // as in the own-rank panel.
                if (rank == 1) {

                    numTextView.setVisibility(View.GONE);
                    rankNumImageView.setVisibility(View.VISIBLE);
                    rankNumImageView.setImageResource(R.drawable.rank_first);

                } else if (rank == 2) {

                    numTextView.setVisibility(View.GONE);
                    rankNumImageView.setVisibility(View.VISIBLE);
                    rankNumImageView.setImageResource(R.drawable.rank_second);

                } else if (rank == 3) {
                    numTextView.setVisibility(View.GONE);
                    rankNumImageView.setVisibility(View.VISIBLE);
                    rankNumImageView.setImageResource(R.drawable.rank_third);

                } else {

                    numTextView.setVisibility(View.VISIBLE);
                    rankNumImageView.setVisibility(View.GONE);
                    numTextView.setText(String.valueOf(rank));
                }

                // Person rows show photo, name and department. Department rows show only the
                // department name and open its ranking when tapped.
                ReadingListContainerFragment.RankMode rankType = getParentFragment() != null ? ((ReadingListContainerFragment) getParentFragment()).rankMode : null;

                if (rankType == ReadingListContainerFragment.RankMode.Persion) {
                    nameTextView.setText(item.getUserName());
                    headingImageView.setVisibility(View.VISIBLE);
                    Glide.with(AppContext.context).load(item.getPhoto()).apply(new RequestOptions().circleCrop().placeholder(R.drawable.head_normol)).into(headingImageView);
                    departmensTextView.setText(item.getDepartName());
                    departmensTextView.setVisibility(View.VISIBLE);
                } else {
                    headingImageView.setVisibility(View.GONE);
                    nameTextView.setText(item.getDepartName());
                    departmensTextView.setVisibility(View.GONE);

                    itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ReadingListContainerFragment.RankMode rankType = getParentFragment() != null ? ((ReadingListContainerFragment) getParentFragment()).rankMode : null;

                            if (rankType != ReadingListContainerFragment.RankMode.Persion) {
                                ReadListData data = AppConfig2.getReadListData();
                                if (data != null) {
                                    int seasonId = data.getSeasonId();
                                    // As in the own-row handler, this result only sets noDepart,
                                    // and "isHistory" is always stored as false.
                                    boolean isHistory = AppConfig2.hasSubDepart(item.getDepartId());

                                    String seasonTime = dateFormat.format(new Date(data.getStart() * 1000L)) + " - " + dateFormat.format(new Date(data.getEnd() * 1000L));
                                    Bundle mBundle = new Bundle();
                                    mBundle.putString("seasonId",String.valueOf(seasonId));
                                    mBundle.putString("departId", item.getDepartId());
                                    mBundle.putString("departName", item.getDepartName());
                                    mBundle.putString("seasonName", data.getSeasonName());
                                    mBundle.putString("seasonTime", seasonTime);
                                    mBundle.putBoolean("isHistory", false);
                                    mBundle.putInt("rankType", 6);

                                    if (isHistory) {
                                        mBundle.putBoolean("noPerson", false);
                                        mBundle.putBoolean("noDepart", false);
                                    } else {
                                        mBundle.putBoolean("noPerson", false);
                                        mBundle.putBoolean("noDepart", true);
                                    }
                                    openActivity(UserRankActivity.class, mBundle);
                                }
                            }
                        }
                    });
                }

                scoreTextView.setText(item.getScore());

                // The icon follows the type of the most recent request, so every row shows the
                // headcount icon after a type 7 load and the score icon otherwise.
                if (ReadingListRankCommonFragment.this.rankType == 7) {
                    Drawable icon = getResources().getDrawable(R.drawable.score_num_icon);
                    ViewUtils.tintDrawable(icon, Color.parseColor(AppConfig2.getThemeColor()));
                    scoreTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                } else {
                    Drawable icon = getResources().getDrawable(R.drawable.score_icon);
                    ViewUtils.tintDrawable(icon, Color.parseColor(AppConfig2.getThemeColor()));
                    scoreTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                }
            }
        }
    }

}
