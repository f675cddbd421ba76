/*
 * Shows a history list of season rankings for the current user. setupViews builds the RecyclerView
 * and its adapter over rankList, then requests the season totals from the server. The response is
 * filtered per season by the person and department show flags. The survivors are copied into
 * rankList and the adapter is refreshed; if nothing survives or the call fails, the no-rank
 * placeholder is shown instead. Each row shows the season dates and the personal and department
 * rank blocks. Taps open either the full ranking screen or the season details screen.
 */
package com.raldavan.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.raldavan.activity.HistortRankActivity;
import com.raldavan.activity.SeasonInfoActivity;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.BaseFragment;
import com.raldavan.config.AppContext;
import com.raldavan.config.AppConfig2;
import com.raldavan.model.TotalSeasonRank;
import com.raldavan.model.instance.Response;
import com.raldavan.widget.TrapeziumView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ScoreRankFragment extends BaseFragment {


    @BindView(R.id.rlv_season_history)
    RecyclerView mRankRecyclerView;
    @BindView(R.id.fl_noRank)
    FrameLayout mNoRankLayout;

    /**
     * Created in initRecyclerView. The request's success handler calls it.
     */
    private SeasonRankAdapter rankAdapter;
    /**
     * Given to the adapter at construction. Afterwards it is only changed in place, never
     * reassigned.
     */
    private List<TotalSeasonRank> rankList = new ArrayList<>();
    /**
     * Formats season boundaries as year, month and day with their Chinese unit characters. Only
     * onBind uses it, and onBind runs on the UI thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_score_rank;
    }

    @Override
    protected void setupListeners() {

    }

    @Override
    protected void setupViews() {
        // The order matters: the adapter must exist before the success handler calls
        // notifyDataSetChanged.
        initRecyclerView();
        loadSeasonRank();
    }

    @Override
    public void onVisible() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected View getCustomView() {
        return null;
    }

    /**
     * Sends the user, instance and org ids and the token. The call runs on a new thread and
     * delivers results on the main thread, so both handlers can touch views. The subscription is
     * handed to addSubscription.
     */
    private void loadSeasonRank() {
        addSubscription(RetrofitManager.getService().getReadSeasonRankHistory("read/totalSeasonRank", AppConfig2.getUserId(), AppConfig2.getInstanceId(), AppConfig2.getOrgId(), AppConfig2.getUserToken())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<List<TotalSeasonRank>>>() {


                    @Override
                    protected void onSuccess(Response<List<TotalSeasonRank>> listResponse) {

                        List<TotalSeasonRank> list = listResponse.data;
                        // A null or empty list only shows the placeholder and leaves rankList
                        // untouched.
                        if (list != null && list.size() != 0) {
                            List<TotalSeasonRank> tempList = new ArrayList<>();
                            for (TotalSeasonRank seasonRank : list) {
                                if (seasonRank != null) {
                                    TotalSeasonRank.ConfigListBean configListBean = seasonRank.getConfigList();
                                    // The flags are compared as strings, whatever type getShow
                                    // returns. Any pair other than the three handled below drops
                                    // the season, for example both "0".
                                    String personShow = String.valueOf(configListBean.getPerson().getShow());
                                    String departShow = String.valueOf(configListBean.getDepart().getShow());
                                    // Both blocks shown: the season is kept if it has at least one
                                    // of its two ranks.
                                    if ("1".equals(personShow) && "1".equals(departShow)) {
                                        if (seasonRank.getUserRank() == null && seasonRank.getDepartRank() == null) {
                                            continue;
                                        }
                                        tempList.add(seasonRank);
                                    } else if ("1".equals(personShow) && "0".equals(departShow)) {
                                        if (seasonRank.getUserRank() != null) {
                                            seasonRank.setDepartRank(null);
                                            tempList.add(seasonRank);
                                        }

                                    } else if ("0".equals(personShow) && "1".equals(departShow)) {
                                        // Only the department block shown: the mirror case, which
                                        // drops the user rank instead.
                                        if (seasonRank.getDepartRank() != null) {
                                            seasonRank.setUserRank(null);
                                            tempList.add(seasonRank);
                                        }

                                    }
                                }
                            }

                            // When every season is filtered out, rankList keeps its old rows and
                            // only the placeholder becomes visible.
                            if (tempList.size() == 0) {
                                mNoRankLayout.setVisibility(View.VISIBLE);
                            } else {
                                mNoRankLayout.setVisibility(View.GONE);
                                rankList.clear();
                                rankList.addAll(tempList);
                                rankAdapter.notifyDataSetChanged();
                            }

                        } else {
                            mNoRankLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    protected void onFailure(String message) {
                        // A failed request shows the placeholder without clearing earlier rows.
                        mNoRankLayout.setVisibility(View.VISIBLE);
                    }
                }));
    }

    private void initRecyclerView() {
        mRankRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Declares that adapter changes don't change the RecyclerView's own size, so data updates
        // need not re-measure it.
        mRankRecyclerView.setHasFixedSize(true);
        // The divider takes its drawable through the app-wide context, not the fragment's context.
        mRankRecyclerView.addItemDecoration(new DividerItemDecoration(AppContext.context, DividerItemDecoration.VERTICAL));
        rankAdapter = new SeasonRankAdapter(getContext(), rankList, R.layout.item_reading_list_end_person);
        mRankRecyclerView.setAdapter(rankAdapter);
    }


    /**
     * Renders one season per row from the item_reading_list_end_person layout. Each row shows
     * dates, rank blocks and three tap targets.
     */
    private class SeasonRankAdapter extends SuperAdapter<TotalSeasonRank> {

        public SeasonRankAdapter(Context _context, List<TotalSeasonRank> _list, int _layoutId) {
            super(_context, _list, _layoutId);
        }


        @Override
        public void onBind(SuperViewHolder holder, int position, int itemViewType, final TotalSeasonRank seasonRank) {
            LinearLayout departLayout = holder.findViewById(R.id.ll_depart);
            LinearLayout personLayout = holder.findViewById(R.id.ll_person);
            TrapeziumView personTV = holder.findViewById(R.id.trape_person_bg);
            TrapeziumView departTV= holder.findViewById(R.id.trape_part_bg);
            TextView season_name = holder.findViewById(R.id.tv_item_season_name_group);
            TextView season_time = holder.findViewById(R.id.tv_item_season_time_group);
            TextView person_rank = holder.findViewById(R.id.tv_rank_person_child);
            TextView person_score = holder.findViewById(R.id.tv_score_person_child);
            TextView person_all_rank = holder.findViewById(R.id.tv_all_rank_person_child);
            TextView depart_rank = holder.findViewById(R.id.tv_rank_part_child);
            TextView depart_score = holder.findViewById(R.id.tv_score_part_child);
            TextView depart_all_rank= holder.findViewById(R.id.tv_all_rank_part_child);
            TextView depart_name = holder.findViewById(R.id.tv_item_depart_name);
            TextView depart_cname = holder.findViewById(R.id.tv_item_depart_cname);
            TextView person_cname = holder.findViewById(R.id.tv_item_persion_cname);
            ImageView seasonInfo = holder.findViewById(R.id.iv_season_info);


            // Skin is a hex colour without the leading '#', so "FF8800" becomes "#FF8800".
            // Color.parseColor throws IllegalArgumentException on text it cannot parse.
            personTV.setColor(Color.parseColor("#"+seasonRank.getConfigList().getPerson().getSkin()));
            departTV.setColor(Color.parseColor("#"+seasonRank.getConfigList().getDepart().getSkin()));

            // The timestamps are in seconds. Multiplying by 1000L does the arithmetic in long, so
            // 1500000000 becomes 1500000000000 ms with no int overflow.
            String start = dateFormat.format(new Date(seasonRank.getStart() * 1000L));
            String end = dateFormat.format(new Date(seasonRank.getEnd() * 1000L));

            // Final so that both ranking listeners below pass the same formatted range.
            final String time = start + " - " + end;
            season_name.setText(seasonRank.getSeasonName());
            season_time.setText(time);

            // Captured for the click bundles, so the target screen knows which rankings this
            // season has.
            final boolean noPerson = seasonRank.getUserRank() ==null;
            if(noPerson){
                personLayout.setVisibility(View.GONE);
            }else{
                personLayout.setVisibility(View.VISIBLE);
                // The \r\n line break puts the label above the value.
                person_rank.setText("排行\r\n" + seasonRank.getUserRank().getRank());
                person_score.setText("积分\r\n" + seasonRank.getUserRank().getScore());
                String tempName = seasonRank.getConfigList().getPerson().getName();
                // A name over three characters is cut to its first two plus "...", so "ABCD"
                // becomes "AB..." while "ABC" is shown whole.
                if (tempName.length() > 3) {
                    tempName = tempName.substring(0, 2) + "...";
                }
                person_cname.setText(tempName);
            }

            final boolean noDepart = seasonRank.getDepartRank() ==null;
            if(noDepart){
                departLayout.setVisibility(View.GONE);
            }else{
                departLayout.setVisibility(View.VISIBLE);
                // The value may list several types separated by commas; only the first is used, so
                // "2,1" gives "2". A null or empty value falls back to "1".
                String showType = seasonRank.getConfigList().getDepart().getShowType();
                if (!TextUtils.isEmpty(showType)) {
                    if (showType.contains(",")) {
                        showType = showType.split(",")[0];
                    }
                } else {
                    //默认显示类型为 平均数
                    showType = "1";
                }

                depart_rank.setText("排行\r\n" + seasonRank.getDepartRank().getRank());
                // Type "1" labels the value as an average score; any other type labels it as a
                // total headcount.
                depart_score.setText((showType.equals("1") ? "平均分" : "总人数") + "\r\n" + seasonRank.getDepartRank().getScore());
                depart_name.setText(seasonRank.getDepartRank().getDepartName());

                String tempName = seasonRank.getConfigList().getDepart().getName();
                if (tempName.length() > 3) {
                    tempName = tempName.substring(0, 2) + "...";
                }
                depart_cname.setText(tempName);
            }

            // Both ranking buttons send the same season extras and differ only in rankType: 3
            // here, 6 below. showType goes out as the raw config value, not the first entry picked
            // above.
            person_all_rank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("rankType", 3);
                    bundle.putString("seasonId", String.valueOf(seasonRank.getSeasonId()));
                    bundle.putString("seasonName",seasonRank.getSeasonName());
                    bundle.putString("seasonTime",time);
                    bundle.putBoolean("noPerson",noPerson);
                    bundle.putBoolean("noDepart",noDepart);
                    bundle.putString("showType", seasonRank.getConfigList().getDepart().getShowType());

                    // personTab and departTab are added only when the config and its entry exist.
                    // Otherwise those keys are absent from the bundle.
                    if (seasonRank.getConfigList() != null && seasonRank.getConfigList().getPerson() != null) {
                        bundle.putString("personTab", seasonRank.getConfigList().getPerson().getName());
                    }
                    if (seasonRank.getConfigList() != null && seasonRank.getConfigList().getDepart() != null) {
                        bundle.putString("departTab", seasonRank.getConfigList().getDepart().getName());
                    }
                    openActivity(HistortRankActivity.class, bundle);
                }
            });

            depart_all_rank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("rankType", 6);
                    bundle.putString("seasonId", String.valueOf(seasonRank.getSeasonId()));
                    bundle.putString("seasonName",seasonRank.getSeasonName());
                    bundle.putString("seasonTime",time);
                    bundle.putBoolean("noPerson",noPerson);
                    bundle.putBoolean("noDepart",noDepart);
                    bundle.putString("showType", seasonRank.getConfigList().getDepart().getShowType());

                    if (seasonRank.getConfigList() != null && seasonRank.getConfigList().getPerson() != null) {
                        bundle.putString("personTab", seasonRank.getConfigList().getPerson().getName());
                    }
                    if (seasonRank.getConfigList() != null && seasonRank.getConfigList().getDepart() != null) {
                        bundle.putString("departTab", seasonRank.getConfigList().getDepart().getName());
                    }
                    openActivity(HistortRankActivity.class, bundle);

                }
            });

            // Opens the season details screen with the season id as its only extra, passed as a
            // string.
            seasonInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("seasonId",String.valueOf(seasonRank.getSeasonId()));
                    openActivity(SeasonInfoActivity.class,bundle);
                }
            });



        }
    }
}
