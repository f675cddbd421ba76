/*
 * Builds the reading-ranking screen and switches it between three states read from global
 * AppConfig2 values: a join panel with HTML season content, a live ranking pager, or a summary of
 * a finished season loaded from the server with pull-to-refresh. onLazyLoad runs
 * onFirstVisibleReal once, which wires click handlers, applies skins, picks the state and creates
 * the pager adapter; onVisible then re-applies content, handlers, skins and state on every later
 * showing without rebuilding the pager. The fragments and titles lists back the pager and are
 * refilled in place when the host HomeActivity's person and department buttons switch rankMode,
 * and each switch is posted on EventBus as a RankTypeEvent. seasonRank is filled only by the
 * refresh request and read by the share and season-info actions. The score menu item is shown only
 * in the live ranking state, and an optional ActionListener is told each time it is shown or
 * hidden.
 */
package com.raldavan.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.teldadex.R;

import com.raldavan.adapter.RankPagerAdapter;
import com.raldavan.activity.DefaultWebViewActivity;
import com.raldavan.activity.DepartmentsActivity;
import com.raldavan.activity.HomeActivity;
import com.raldavan.activity.ScoreRankActivity;
import com.raldavan.activity.ScoreTaskActivity;
import com.raldavan.activity.SeasonInfoActivity;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.BaseFragment;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.event.RankTypeEvent;
import com.raldavan.jsbridge.BridgeWebView;
import com.raldavan.navigation.Navigator;
import com.raldavan.menuprovider.BadgeActionProvider;
import com.raldavan.model.ReadListData;
import com.raldavan.model.Result;
import com.raldavan.model.TotalSeasonRank;
import com.raldavan.model.instance.Response;
import com.raldavan.model.instance.UserInfoModel;
import com.raldavan.utils.DensityUtils;
import com.raldavan.utils.Logger;
import com.raldavan.utils.SkinUtils;
import com.raldavan.utils.TaskNavigator;
import com.raldavan.utils.ViewUtils;
import com.raldavan.widget.TrapeziumView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements the badge listener so that tapping the badge on the score menu item's action provider
 * opens the score task screen.
 */
public class ReadingListContainerFragment extends BaseFragment implements BadgeActionProvider.OnBadgeClickListener {

    private static final int RANK_MODE_GROUP = 2;
     /**
      * Persion selects the three-tab personal ranking (day, week, overall) and Departmens the
      * single overall department tab; the value is sent to subscribers inside RankTypeEvent.
      */
     public enum RankMode {
         Persion, Departmens, Unkown
     }
     /**
      * Starts as Persion to match the three personal tabs that onFirstVisibleReal builds first;
      * the mode switch handlers and onActivityResult overwrite it.
      */
     public RankMode rankMode = RankMode.Persion;
    /**
     * Takes no arguments and puts nothing in a Bundle; all data comes from AppConfig2 when the
     * fragment becomes visible.
     */
    public static ReadingListContainerFragment newInstance() {
        return new ReadingListContainerFragment();
    }

    /**
     * Container for the live ranking tabs, shown only when updateViewState gets view type 2.
     */
    @BindView(R.id.ll_readinglist_ing)
    LinearLayout mReadingLayout;
    /**
     * Wraps the finished-season summary; a pull gesture or updateViewState with view type 1 runs
     * refreshListener to reload it.
     */
    @BindView(R.id.srl_readinglist_end)
    SwipeRefreshLayout mReadEndSrl;
    @BindView(R.id.ll_rank_type)
    RelativeLayout mRankTypeLayout;
    /**
     * Join panel, visible only when the read state is 0.
     */
    @BindView(R.id.fl_readinglist_join)
    FrameLayout mJoinFl;
    @BindView(R.id.tv_readinglist_end_rank)
    TextView mRankTv;
    //排行榜个人信息
    @BindView(R.id.tv_all_rank_person_child)
    TextView mRankPersionTextView;
    @BindView(R.id.tv_rank_person_child)
    TextView mRankPersionChildTextView;
    @BindView(R.id.tv_score_person_child)
    TextView mScorePersonChildTextView;
    @BindView(R.id.tv_item_persion_cname)
    TextView mRankPersonCNameTextView;
    //共部门
    @BindView(R.id.ll_depart)
    LinearLayout mDepartLayout;
    @BindView(R.id.tv_all_rank_part_child)
    TextView mRankDepartTextView;
    @BindView(R.id.tv_rank_part_child)
    TextView mRankDepartChildTextView;
    @BindView(R.id.tv_score_part_child)
    TextView mScoreDepartChildTextView;
    @BindView(R.id.tv_item_depart_name)
    TextView mRankDepartNameTextView;
    @BindView(R.id.tv_item_depart_cname)
    TextView mRankDepartCNameTextView;
    /**
     * Person and department summary backgrounds; they are recolored from the skin config both on
     * visibility and after a successful refresh.
     */
    @BindView(R.id.trape_person_bg)
    TrapeziumView mPersonBg;
    @BindView(R.id.tv_season_name)
    TextView mSeasonNameTextView;
    @BindView(R.id.trape_part_bg)
    TrapeziumView mDepartBg;

    @BindView(R.id.tv_share_rank)
    TextView mRankShareTv;
    @BindView(R.id.btn_readinglist_join)
    Button mJoinBtn;
    @BindView(R.id.tv_readinglist_join_title)
    TextView mJoinTitle;
    @BindView(R.id.vp_readinglist)
    ViewPager mViewPager;
    @BindView(R.id.tab_readinglist)
    TabLayout mTablayout;
    /**
     * Shows the season's HTML content via loadContent; onDestroy tears it down and sets the field
     * to null.
     */
    @BindView(R.id.tv_readinglist_join_content)
    BridgeWebView webView;
    /**
     * Prompt shown instead of switching to department mode when the user has no department id.
     */
    @BindView(R.id.fl_noDepart)
    FrameLayout mNoDepartLayout;
    @BindView(R.id.tv_setdepartmens)
    TextView mSetDepartTextView;
    /**
     * Created at the end of onFirstVisibleReal; the mode switch handlers and onActivityResult call
     * notifyDataSetChanged on it, so they depend on that method having run first.
     */
    private RankPagerAdapter pagerAdapter;
    /**
     * Assigned in onCreateOptionsMenu and null until the menu exists, which is why enableMenu and
     * disableMenu check it.
     */
    private MenuItem scoreMenuItem;


    /**
     * Passed to the RankPagerAdapter together with titles; every mode switch clears and refills
     * both lists before notifying, keeping them index-aligned so titles.get(i) labels
     * fragments.get(i).
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    /**
     * Request code for DepartmentsActivity; onActivityResult acts only when this code arrives
     * together with result code 1.
     */
    private static final int REQUEST_SET_DEPART=1;

    /**
     * Set only by a successful refresh, to the first season in the response that carries a user
     * rank; while it is null, the share and season-info actions show a retry toast instead.
     */
    private TotalSeasonRank seasonRank;

    /**
     * Notified with onMenuShow or onMenuHide each time enableMenu or disableMenu runs, even if the
     * menu item is not created yet.
     */
    public ActionListener actionListener;

    /**
     * Opens season info for the finished season loaded by the refresh, passing its id as a string
     * under "seasonId"; before any successful refresh it only shows a retry toast.
     */
    @OnClick(R.id.iv_season_info)
    void showSeasonInfo() {
        if (seasonRank != null) {
            Bundle bundle = new Bundle();
            bundle.putString("seasonId", String.valueOf(seasonRank.getSeasonId()));
            openActivity(SeasonInfoActivity.class, bundle);
        } else {
            Toast.makeText(getActivity(), "请稍后重试！", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_readinglist;
    }



    /**
     * View setup happens in onFirstVisibleReal and onUserVisibleReal instead, so these base-class
     * hooks stay empty.
     */
    @Override
    protected void setupViews() {

    }

    @Override
    protected void setupListeners() {
    }

    @Override
    protected void initData() {
    }

    /**
     * Loads an empty page and clears history, then removes the WebView from its parent before
     * destroy(), since WebView.destroy is meant to be called once the view is out of the
     * hierarchy. Any exception is printed and swallowed so super.onDestroy always runs.
     */
    @Override
    public void onDestroy() {
        try {
            if (webView != null) {
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.clearHistory();
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Runs on every visibility, so the settings and the client are re-applied each time the HTML
     * is reloaded. The content loads with a null base URL, a transparent background, single-column
     * layout and JavaScript enabled. Exceptions are printed and ignored.
     */
    private void loadContent(String content) {
        try {
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            webView.setBackgroundColor(getResources().getColor(R.color.transparent)); // 设置背景色
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.requestFocus();
            webView.setWebViewClient(new WebViewClient() {
                // Returning true stops the WebView from navigating itself; each tapped link opens
                // in DefaultWebViewActivity instead, with the URL passed under "webUrl".
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Bundle bundle = new Bundle();
                    bundle.putString("webUrl", url);
                    openActivity(DefaultWebViewActivity.class, bundle);
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once on the first showing; all initial setup lives in onFirstVisibleReal.
     */
    @Override
    public void onLazyLoad() {
        Logger.e("======ReadingListContainerFragment onFirstUserVisible");
        onFirstVisibleReal();


    }

    /**
     * Maps the global rankState to the view type updateViewState expects: 4 gives 2 (live
     * ranking), any other value gives 1 (finished-season summary). For example, rankState 3 gives
     * 1, which starts a refresh.
     */
    private int getViewType() {
        return AppConfig2.rankState == 4 ? 2 : 1;
    }

   /**
    * Fetches the season rank history from "read/totalSeasonRank" using the stored user id,
    * instance id, instance type and token. The work runs on a new thread, and results are observed
    * on the main thread so the callbacks can touch views.
    */
   private SwipeRefreshLayout.OnRefreshListener refreshListener= new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            Logger.e("======ReadingListRankCommonFragment refreshListener");
            addSubscription(RetrofitManager.getService().getReadSeasonRankHistory("read/totalSeasonRank", AppConfig2.getUserId(), AppConfig2.getInstanceId(), AppConfig2.getInstanceType(), AppConfig2.getUserToken())
                    .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriber<Response<List<TotalSeasonRank>>>() {
                        @Override
                        protected void onSuccess(Response<List<TotalSeasonRank>> response) {
                            List<TotalSeasonRank> rankList = response.data;
                            // A null or empty list leaves the summary as it was, but the spinner
                            // is still stopped below.
                            if (rankList != null && rankList.size() > 0) {
                                mReadEndSrl.setVisibility(View.VISIBLE);
                                // shows the first season that has a rank for this user
                                for (TotalSeasonRank rank : rankList) {
                                    if (rank.getUserRank() != null) {
                                        seasonRank = rank;
                                        // The server's season name is followed by fixed text
                                        // saying the season has ended and the user's rank follows.
                                        mSeasonNameTextView.setText(seasonRank.getSeasonName() + "已经结束，您的排名如下：");
                                        // Skin values are expected as hex without a leading '#',
                                        // so a value such as "FF8800" becomes "#FF8800" before
                                        // parsing.
                                        mPersonBg.setColor(Color.parseColor("#" + seasonRank.getConfigList().getPerson().getSkin()));
                                        mDepartBg.setColor(Color.parseColor("#" + seasonRank.getConfigList().getDepart().getSkin()));
                                        // Only the first comma-separated part of showType is used,
                                        // for example "2,1" becomes "2", and an empty value falls
                                        // back to "1". Value "1" labels the department score as an
                                        // average score; any other value labels it as a head
                                        // count.
                                        String showType = seasonRank.getConfigList().getDepart().getShowType();
                                        if (!TextUtils.isEmpty(showType)) {
                                            if (showType.contains(",")) {
                                                showType = showType.split(",")[0];
                                            }
                                        } else {
                                            showType = "1";
                                        }
                                        // The "\r\n" puts the label on one line and the number on
                                        // the next.
                                        mRankPersionChildTextView.setText("排行\r\n" + seasonRank.getUserRank().getRank());
                                        mScorePersonChildTextView.setText("积分\r\n" + seasonRank.getUserRank().getScore());
                                        String shortName = seasonRank.getConfigList().getPerson().getName();
                                        // Names longer than three characters are cut to their
                                        // first two plus "...", so "ABCD" shows as "AB..." while
                                        // "ABC" stays whole.
                                        mRankPersonCNameTextView.setText(shortName.length() > 3 ? shortName.substring(0, 2) + "..." : shortName);
                                        // Without a department rank the whole department block is
                                        // hidden, so no department field is read.
                                        boolean noDepartRank = (seasonRank.getDepartRank() == null);
                                        if (noDepartRank) {
                                            mDepartLayout.setVisibility(View.GONE);
                                        } else {
                                            mDepartLayout.setVisibility(View.VISIBLE);
                                            mRankDepartNameTextView.setText(seasonRank.getDepartRank().getDepartName());
                                            mRankDepartChildTextView.setText("排行\r\n" + seasonRank.getDepartRank().getRank());
                                            mScoreDepartChildTextView.setText((showType.equals("1") ? "平均分" : "总人数") + "\r\n" + seasonRank.getDepartRank().getScore());
                                            shortName = seasonRank.getConfigList().getDepart().getName();
                                            mRankDepartCNameTextView.setText(shortName.length() > 3 ? shortName.substring(0, 2) + "..." : shortName);
                                        }
                                        // Stops at the first match, so a later season with a rank
                                        // never replaces the earliest one in the list.
                                        break;
                                    }
                                }
                            }
                            // The spinner is cleared in both callbacks, so a refresh started by
                            // updateViewState or by a pull always ends.
                            if (mReadEndSrl.isRefreshing())
                                mReadEndSrl.setRefreshing(false);
                        }

                        @Override
                        protected void onFailure(String msg) {
                            // On failure the whole summary is hidden rather than left showing
                            // stale values.
                            mReadEndSrl.setVisibility(View.GONE);
                            if (mReadEndSrl.isRefreshing())
                                mReadEndSrl.setRefreshing(false);
                        }
                    }));
        }
    };
    /**
     * The refresh listener is attached here so pull gestures reload the summary. Content, click
     * handlers and skins are set up first, then updateViewState picks the visible state, and only
     * after that is the pager adapter built. updateViewState does not touch the adapter, so that
     * order works.
     */
    public void onFirstVisibleReal() {
        Logger.e("======ReadingListContainerFragment onFirstUserVisibleReal");
        mReadEndSrl.setOnRefreshListener(refreshListener);
        ReadListData model = AppConfig2.getReadListData();
        // An absent read list model leaves an empty title.
        mJoinTitle.setText(model != null ? model.getTitle() : "");
        try {
            // The corner radii are given in dp and converted to pixels; a failure here is printed
            // and skipped so the rest of setup still runs.
            ViewUtils.setCornerRadius(mJoinBtn, DensityUtils.dp2px(AppContext.context, 5.0F));
            ViewUtils.setCornerRadius(mRankShareTv, DensityUtils.dp2px(AppContext.context, 23.0F));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // HTML is loaded only when the model exists and its content is non-empty, so the WebView
        // keeps any earlier page otherwise.
        if (model != null && !TextUtils.isEmpty(model.getContent())) {
            loadContent(model.getContent());
        }
        // The chosen department comes back through onActivityResult under REQUEST_SET_DEPART.
        mSetDepartTextView.setOnClickListener(new View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View view) {
                                                      Intent intent=new Intent(getActivity(), DepartmentsActivity.class);
                                                      startActivityForResult(intent,REQUEST_SET_DEPART);
                                                  }
                                              }
        );

        // The casts below require the host activity to be a HomeActivity; its two buttons take
        // their labels from the person and department config names when those exist.
        if (getActivity() != null) {
            ReadListData.ConfigListBean.PersonBean person =AppConfig2.getPersonConfig();
            ReadListData.ConfigListBean.DepartBean depart =AppConfig2.getDepartConfig();
            if(person!=null) {
                ((HomeActivity) getActivity()).mReadingOneRb.setText(person.getName());
            }
            if(depart!=null) {
                ((HomeActivity) getActivity()).mReadingGroupRb.setText(depart.getName());
            }
            ((HomeActivity) getActivity()).mReadingOneRb.setOnClickListener(new View.OnClickListener() {
                                                             @Override
                                                             public void onClick(View view) {

                                                            // Switching to personal mode rebuilds three fresh
                                                            // page fragments and their three titles, then
                                                            // notifies the adapter so the tabs follow. The
                                                            // no-department prompt is hidden, and the new mode
                                                            // is posted on the default EventBus.
                                                            rankMode=RankMode.Persion;
                                                            fragments.clear();
                                                            fragments.add(new ReadingListDayFragment());
                                                            fragments.add(new ReadingListWeekFragment());
                                                            fragments.add(new ReadingListSeasonFragment());
                                                                 titles.clear();
                                                                titles.add("日榜");
                                                                titles.add("周榜");
                                                                titles.add("总榜");
                                                                pagerAdapter.notifyDataSetChanged();
                                                                mNoDepartLayout.setVisibility(View.GONE);
                                                                EventBus.getDefault().post(new RankTypeEvent(rankMode));
                                                             }
                                                         }
            );
            ((HomeActivity) getActivity()).mReadingGroupRb.setOnClickListener(new View.OnClickListener() {
                                                                                  @Override
                                                                                  public void onClick(View view) {
                                                                                      // Department mode requires stored user info with a
                                                                                      // non-zero department id. Otherwise only the
                                                                                      // no-department prompt is shown, and the current
                                                                                      // mode and tabs stay as they are.
                                                                                      UserInfoModel userModel = AppConfig2.getUserInfo();
                                                                                        if(userModel==null||userModel.getDepartId()==0){
                                                                                            mNoDepartLayout.setVisibility(View.VISIBLE);
                                                                                        }else {
                                                                                      // Department mode has a single overall page, so both
                                                                                      // lists shrink to one entry before the adapter is
                                                                                      // notified.
                                                                                      rankMode=RankMode.Departmens;
                                                                                      fragments.clear();
                                                                                      fragments.add(new ReadingListSeasonFragment());
                                                                                      titles.clear();
                                                                                      titles.add("总榜");
                                                                                      pagerAdapter.notifyDataSetChanged();
                                                                                            mNoDepartLayout.setVisibility(View.GONE);
                                                                                            EventBus.getDefault().post(new RankTypeEvent(rankMode));

                                                                                        }

                                                                                  }
                                                                              }
            );
        }
        // Opens the full score ranking screen.
        mRankTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(ScoreRankActivity.class);
            }
        });
        // Sharing needs the finished-season rank from a successful refresh; without it the user is
        // asked to refresh and try again.
        mRankShareTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (seasonRank != null) {
                    TaskNavigator navigator = new TaskNavigator();
                    navigator.shareRank(getActivity(),seasonRank);
                } else {
                    Toast.makeText(getActivity(), "请刷新后重试", Toast.LENGTH_SHORT).show();
                }


            }
        });
        // Joining needs the current season from AppConfig2, because its seasonId goes into the
        // "read/startUserReadData" request. Without it a toast is shown and no request is made.
        mJoinBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (AppConfig2.getReadListData() == null) {
                    Toast.makeText(getActivity(), "当前赛季信息获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                addSubscription(RetrofitManager.getService().startUserRead("read/startUserReadData", AppConfig2.getUserId(), AppConfig2.getInstanceId(), AppConfig2.getReadListData().getSeasonId(), AppConfig2.getInstanceType(), AppConfig2.getUserToken())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ApiSubscriber<Response<Result>>() {
                            @Override
                            protected void onSuccess(Response<Result> response) {
                                // Only response code 0 counts as joined; any other code, like a
                                // transport failure, just asks the user to try again.
                                if (response.code != 0) {
                                    Toast.makeText(getActivity(), "请再试一次", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Sets the global read state to 1 and notifies Navigator
                                    // before re-applying the view state. For example, with
                                    // rankState 4 the view type is 2, so the join panel hides, the
                                    // live ranking shows and the menu is enabled.
                                    AppConfig2.readType = 1;
                                    Navigator.notifyReadStateChanged(getActivity());
                                    updateViewState(AppConfig2.readType,getViewType());
                                }
                            }


                            @Override
                            protected void onFailure(String message) {
                                Toast.makeText(getActivity(), "请再试一次", Toast.LENGTH_SHORT).show();
                            }
                        }));

            }

        });
        mRankTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openActivity(ScoreRankActivity.class);

            }

        });

        // Skins are applied only when the config exists, its skin string is non-empty and the
        // matching enabled flag is set; here SkinUtils parses the string, unlike the refresh path,
        // which adds '#' itself.
        ReadListData.ConfigListBean.PersonBean person =AppConfig2.getPersonConfig();
        if (person != null&&!TextUtils.isEmpty(person.getSkin()) && AppConfig2.isPersonSkinEnabled()) {
            int color = SkinUtils.parseColor(getActivity(), person.getSkin());
            mPersonBg.setColor(color);
        }
        ReadListData.ConfigListBean.DepartBean depart =AppConfig2.getDepartConfig();
        if (depart != null&&!TextUtils.isEmpty(depart.getSkin()) && AppConfig2.isDepartSkinEnabled()) {
            int color = SkinUtils.parseColor(getActivity(), depart.getSkin());
            mDepartBg.setColor(color);
        }
        // Chooses the visible panel from the current read state before the pager is built; with
        // view type 1 this also starts the first refresh.
        updateViewState(AppConfig2.readType,getViewType());
        // The initial tabs are the personal day, week and overall pages, matching the default
        // rankMode.
        fragments.clear();
        fragments.add(new ReadingListDayFragment());
        fragments.add(new ReadingListWeekFragment());
        fragments.add(new ReadingListSeasonFragment());
        titles.clear();
        titles.add("日榜");
        titles.add("周榜");
        titles.add("总榜");
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        pagerAdapter = new RankPagerAdapter(getChildFragmentManager(), fragments, titles);
        // The limit is the page count at creation, which is three, so every personal page stays
        // alive once created.
        mViewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        mViewPager.setAdapter(pagerAdapter);
        // setupWithViewPager takes the tabs from the adapter and rebuilds them when the adapter is
        // notified, which is how the mode switches update the tab strip.
        mTablayout.setupWithViewPager(mViewPager);
        mTablayout.setTabMode(TabLayout.MODE_FIXED);
        mTablayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Runs each time the fragment becomes visible again after the first showing.
     */
    @Override
    public void onVisible() {
        onUserVisibleReal();
    }

    /**
     * Re-reads AppConfig2 so changes made elsewhere, such as a new read state or season content,
     * are shown. It re-registers the HomeActivity button handlers, replacing the earlier ones, and
     * re-applies skins and view state. The pager is not rebuilt, so the current mode and tabs
     * stay. In view type 1, each showing starts a new refresh unless one is already running.
     */
    public void onUserVisibleReal() {
        Logger.e("======ReadingListContainerFragment onUserVisibleReal");

        ReadListData model = AppConfig2.getReadListData();
        mJoinTitle.setText(model != null ? model.getTitle() : "");
        if (model != null && !TextUtils.isEmpty(model.getContent())) {
            loadContent(model.getContent());
        }
        if (getActivity() != null) {
            ReadListData.ConfigListBean.PersonBean person =AppConfig2.getPersonConfig();
            ReadListData.ConfigListBean.DepartBean depart =AppConfig2.getDepartConfig();
            if(person!=null) {
                ((HomeActivity) getActivity()).mReadingOneRb.setText(person.getName());
            }
            if(depart!=null) {
                ((HomeActivity) getActivity()).mReadingGroupRb.setText(depart.getName());
            }
            ((HomeActivity) getActivity()).mReadingOneRb.setOnClickListener(new View.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(View view) {

                                                                                    rankMode=RankMode.Persion;
                                                                                    fragments.clear();
                                                                                    fragments.add(new ReadingListDayFragment());
                                                                                    fragments.add(new ReadingListWeekFragment());
                                                                                    fragments.add(new ReadingListSeasonFragment());
                                                                                    titles.clear();
                                                                                    titles.add("日榜");
                                                                                    titles.add("周榜");
                                                                                    titles.add("总榜");
                                                                                    pagerAdapter.notifyDataSetChanged();
                                                                                    mNoDepartLayout.setVisibility(View.GONE);
                                                                                    EventBus.getDefault().post(new RankTypeEvent(rankMode));
                                                                                }
                                                                            }
            );
            ((HomeActivity) getActivity()).mReadingGroupRb.setOnClickListener(new View.OnClickListener() {
                                                                                  @Override
                                                                                  public void onClick(View view) {
                                                                                      UserInfoModel userModel = AppConfig2.getUserInfo();
                                                                                      if(userModel==null||userModel.getDepartId()==0){
                                                                                          mNoDepartLayout.setVisibility(View.VISIBLE);
                                                                                      }else {
                                                                                          rankMode=RankMode.Departmens;
                                                                                          fragments.clear();
                                                                                          fragments.add(new ReadingListSeasonFragment());
                                                                                          titles.clear();
                                                                                          titles.add("总榜");
                                                                                          pagerAdapter.notifyDataSetChanged();
                                                                                          mNoDepartLayout.setVisibility(View.GONE);
                                                                                          EventBus.getDefault().post(new RankTypeEvent(rankMode));
                                                                                      }
                                                                                  }
                                                                              }
            );
        }
        ReadListData.ConfigListBean.PersonBean person =AppConfig2.getPersonConfig();
        if (person != null&&!TextUtils.isEmpty(person.getSkin()) && AppConfig2.isPersonSkinEnabled()) {
            int color = SkinUtils.parseColor(getActivity(), person.getSkin());
            mPersonBg.setColor(color);
        }
        ReadListData.ConfigListBean.DepartBean depart =AppConfig2.getDepartConfig();
        if (depart != null&&!TextUtils.isEmpty(depart.getSkin()) && AppConfig2.isDepartSkinEnabled()) {
            int color = SkinUtils.parseColor(getActivity(), depart.getSkin());
            mDepartBg.setColor(color);
        }
        updateViewState(AppConfig2.readType,getViewType());
    }

    /**
     * Hides the score menu and stops the spinner while the fragment is off screen; the request
     * itself is not cancelled here, and its callbacks still update the views.
     */
    @Override
    public void onInvisible() {
        disableMenu();
        if (mReadEndSrl.isRefreshing())
            mReadEndSrl.setRefreshing(false);
    }

    @Override
    protected View getCustomView() {
        return null;
    }

    /**
     * Clearing first keeps repeated calls from stacking duplicate items. The menu resource must
     * give the score item a BadgeActionProvider for the cast to work. The item starts hidden when
     * the read state is 0 or rankState is not 4, in line with updateViewState, which shows it only
     * for view type 2.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_readinglist, menu);
        scoreMenuItem = menu.findItem(R.id.getscore);
        BadgeActionProvider actionProvider = (BadgeActionProvider) MenuItemCompat.getActionProvider(scoreMenuItem);
        actionProvider.setOnBadgeClickListener(this);
        if (AppConfig2.readType == 0
                || AppConfig2.rankState != 4) {
            disableMenu();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The home button opens season info for the current season held in AppConfig2, unlike
     * showSeasonInfo, which uses the finished season from the refresh. Every item, handled or not,
     * is reported as consumed by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            //赛季简介
            case android.R.id.home:
                ReadListData listModel = AppConfig2.getReadListData();
                if (listModel != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("seasonId", String.valueOf(listModel.getSeasonId()));
                    openActivity(SeasonInfoActivity.class, bundle);
                } else {
                    Toast.makeText(getActivity(), "请稍后重试！", Toast.LENGTH_SHORT).show();
                }

                break;
        }


        return true;
    }

    /**
     * Acts only on the department request with result code 1. It re-reads the stored user info,
     * shows the no-department prompt if there is still no department id, and otherwise switches to
     * department mode exactly as the department button does.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SET_DEPART && resultCode == 1) {
            Logger.log(getClass().getName(), "部门设置成功,回调到排行榜");
            UserInfoModel model = AppConfig2.getUserInfo();
             if(model==null||model.getDepartId()==0){
                 mNoDepartLayout.setVisibility(View.VISIBLE);
             }else{
                 rankMode=RankMode.Departmens;
                 fragments.clear();
                 fragments.add(new ReadingListSeasonFragment());
                 titles.clear();
                 titles.add("总榜");
                 pagerAdapter.notifyDataSetChanged();
                 mNoDepartLayout.setVisibility(View.GONE);
                EventBus.getDefault().post(new RankTypeEvent(rankMode));
             }
        }
    }


    /**
     * Called by the BadgeActionProvider registered in onCreateOptionsMenu.
     */
    @Override
    public void onBadgeClick() {
        openActivity(ScoreTaskActivity.class);
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Lets a host react to the score menu item appearing or disappearing, for example to adjust
     * its own toolbar.
     */
    public interface ActionListener {
        void onMenuShow();

        void onMenuHide();
    }

    /**
     * Showing the item is skipped until the menu exists, but the listener is told either way, so
     * it can be notified before any item is visible.
     */
    private void enableMenu() {
        if (scoreMenuItem != null) {
            scoreMenuItem.setVisible(true);
        }
        if (actionListener != null) {
            actionListener.onMenuShow();
        }
    }

    /**
     * Mirrors enableMenu; it is called for the join state, for the finished-season view and on
     * invisibility.
     */
    private void disableMenu() {

        if (scoreMenuItem != null) {
            scoreMenuItem.setVisible(false);
        }
        if (actionListener != null) {
            actionListener.onMenuHide();
        }
    }

    // state 0 shows the join panel; for 1 and 2, viewType 2 shows the live ranking and 1 loads the finished season's ranking
    private void updateViewState(int state, int viewType) {
        // A read state other than 0, 1 or 2 leaves every panel and the menu as they were.
        switch (state) {
            case 0:
                disableMenu();
                mJoinFl.setVisibility(View.VISIBLE);
                mReadingLayout.setVisibility(View.GONE);
                mReadEndSrl.setVisibility(View.GONE);
                break;
            case 1:
            case 2:
                mJoinFl.setVisibility(View.GONE);
                if (viewType == 2) {
                    enableMenu();
                    mReadingLayout.setVisibility(View.VISIBLE);
                    mReadEndSrl.setVisibility(View.GONE);

                } else if (viewType == 1) {
                    disableMenu();
                    // The spinner is turned on before calling onRefresh directly, because a direct
                    // call does not show it the way a user pull does. The guard keeps a second
                    // request from starting while one is in flight.
                    if (!mReadEndSrl.isRefreshing()) {
                        mReadEndSrl.setRefreshing(true);
                        refreshListener.onRefresh();
                    }
                    // The finished-season view hides the rank type header and both overall rank
                    // labels, leaving only the summary inside the refresh layout, which the
                    // request callbacks then show or hide.
                    mReadingLayout.setVisibility(View.GONE);
                    mRankTypeLayout.setVisibility(View.GONE);
                    mRankPersionTextView.setVisibility(View.GONE);
                    mRankDepartTextView.setVisibility(View.GONE);
                } else {
                    mJoinFl.setVisibility(View.GONE);
                    mReadingLayout.setVisibility(View.GONE);
                    mReadEndSrl.setVisibility(View.GONE);
                    disableMenu();
                }

                break;
        }
    }
}
