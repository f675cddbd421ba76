/*
 * Shows an organisation ranking for either the week or the month, chosen by an argument given to
 * newInstance. initViews attaches an adapter to the list, wires pull-to-refresh and starts the
 * first load. loadRankData requests the ranking with the stored user token and org id, then hands
 * the response to bindRankData. bindRankData shows the current user's own entry in the header
 * views, and passes the org ranking list to the adapter. Every request callback turns the refresh
 * spinner off.
 */
package com.raldavan.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.raldavan.adapter.OrgRankAdapter;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.BaseFragment;
import com.raldavan.config.AppHelper;
import com.raldavan.config.FusionField;
import com.raldavan.model.OrgRankModel;
import com.raldavan.model.instance.ApiResponse;
import com.raldavan.utils.DateTimeUtils;

import imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * org rank page
 */

public class OrgRankFragment extends BaseFragment {

    @BindView(R.id.srf_Layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.tv_rank)
    TextView rankTv;

    @BindView(R.id.iv_rank)
    ImageView rankIv;

    @BindView(R.id.iv_rank_icon)
    ImageView rankIconIv;

    @BindView(R.id.tv_rank_name)
    TextView rankNameTv;

    @BindView(R.id.tv_rank_score)
    TextView rankScoreTv;

    @BindView(R.id.rl_rank)
    RecyclerView rankRlv;

    /**
     * Only TYPE_WEEK is tested; any other value of showType selects the month ranking.
     */
    private static final int TYPE_WEEK = 0;
    private static final int TYPE_MONTH = 1;

    // Whether the week or the month ranking is shown
    private int showType = TYPE_WEEK;

    /**
     * Given to the adapter when it is created and never filled in this class; fresh rows reach the
     * adapter through setItems in bindRankData.
     */
    private final List<OrgRankModel.OrgdataBean.OrgDataRankBaseBean> rankList = new ArrayList<>();

    /**
     * The "show_type" key must match the one read in readArguments.
     */
    public static OrgRankFragment newInstance(int showType) {
        OrgRankFragment orgRankFragment = new OrgRankFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("show_type", showType);
        orgRankFragment.setArguments(bundle);
        return orgRankFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_org_rank;
    }

    @Override
    protected View createContentView() {
        return null;
    }

    @Override
    protected void initViews() {
        // The adapter has to be set before the first load, because bindRankData skips the list
        // update when the adapter is null.
        rankRlv.setLayoutManager(new LinearLayoutManager(getActivity()));
        OrgRankAdapter orgRankAdapter = new OrgRankAdapter(getActivity(), rankList);
        rankRlv.setAdapter(orgRankAdapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRankData();
            }
        });
        loadRankData();
    }

    @Override
    protected void readArguments(Bundle arguments) {
        // With no "show_type" entry, getInt returns 0, which is TYPE_WEEK.
        showType = arguments.getInt("show_type");
    }

    @Override
    protected void onResumeHook() {

    }

    @Override
    protected void onHiddenHook() {

    }

    @Override
    public void onDestroyHook() {

    }

    //Query the org rank data
    private void loadRankData() {
        // The spinner is turned on before each request, and each of the three callbacks turns it
        // back off.
        swipeRefreshLayout.setRefreshing(true);
        // Sends the endpoint path together with the user token and org id held in FusionField.
        RetrofitManager
                .getService()
                .getOrgRankData("bigdata/LastStatisticsReaddata", FusionField.getUserToken(), FusionField.getOrgId())
                .w5(Schedulers.f())
                .I3(AndroidSchedulers.mainThread())
                .r5(new ApiSubscriber<ApiResponse<OrgRankModel>>() {
                    @Override
                    protected void onFailMessage(String msg) {
                        // Failure and error are handled the same way: show the message, then stop
                        // the spinner if the layout is still bound.
                        showToast(msg);
                        if (swipeRefreshLayout != null && swipeRefreshLayout.h()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    protected void onErrorMessage(String msg) {
                        showToast(msg);
                        if (swipeRefreshLayout != null && swipeRefreshLayout.h()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    protected void onSuccess(ApiResponse<OrgRankModel> data) {
                        OrgRankModel orgRankModel = data.data;
                        // The binding's unbind() nulls rankTv when the views go away, so a
                        // response that arrives later is dropped instead of written to missing
                        // views.
                        if (rankTv != null) {
                            bindRankData(orgRankModel);
                        }
                        if (swipeRefreshLayout != null && swipeRefreshLayout.h()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    //bind org rank data to views
    private void bindRankData(OrgRankModel orgRankModel) {
        // The period is chosen once; the user entry and the org list below both come from that
        // same period.
        OrgRankModel.UserdataBean userdata = orgRankModel.getUserdata();
        OrgRankModel.OrgdataBean orgdata = orgRankModel.getOrgdata();
        OrgRankModel.UserdataBean.UserDataRankBaseBean userDataRankBaseBean;
        List<OrgRankModel.OrgdataBean.OrgDataRankBaseBean> orgdataBeans;
        if (showType == TYPE_WEEK) {
            // The current user's own ranking is taken as the first element of the user list.
            userDataRankBaseBean = userdata.getWeek().get(0);
            orgdataBeans = orgdata.getWeek();
        } else {
            userDataRankBaseBean = userdata.getMonth().get(0);
            orgdataBeans = orgdata.getMonth();
        }
        // Places 1 to 3 show a medal image, and every other value shows text.
        switch (userDataRankBaseBean.getSort()) {
            case 1:
                // INVISIBLE rather than GONE keeps the hidden view's space, so the header layout
                // does not shift between the text and image cases.
                rankTv.setVisibility(View.INVISIBLE);
                rankIv.setVisibility(View.VISIBLE);
                rankIv.setImageResource(R.drawable.icon_rank_one);
                break;
            case 2:
                rankTv.setVisibility(View.INVISIBLE);
                rankIv.setVisibility(View.VISIBLE);
                rankIv.setImageResource(R.drawable.icon_rank_two);
                break;
            case 3:
                rankTv.setVisibility(View.INVISIBLE);
                rankIv.setVisibility(View.VISIBLE);
                rankIv.setImageResource(R.drawable.icon_rank_three);
                break;
            default:
                Integer sort = userDataRankBaseBean.getSort();
                // A sort of 0 shows the "no rank" string, while any other value such as 7 is shown
                // as the text "7".
                rankTv.setText(sort == 0 ? AppHelper.appContext.getString(R.string.str_rank_no) : sort.toString());
                rankTv.setVisibility(View.VISIBLE);
                rankIv.setVisibility(View.INVISIBLE);
                break;
        }
        rankNameTv.setText(userDataRankBaseBean.getUserinfo().getNickName());
        // getS() holds seconds as a string, for example "90", which becomes 90000 ms; the 1000L
        // keeps the product in long arithmetic, and a non-numeric value makes parseLong throw
        // NumberFormatException.
        rankScoreTv.setText(DateTimeUtils.formatTime(Long.parseLong(userDataRankBaseBean.getS()) * 1000L, 3));
        // The same default drawable is passed in both drawable slots.
        new ImageLoader().loadImage(getActivity(), rankIconIv, userDataRankBaseBean.getUserinfo().getPhoto(), R.drawable.icon_rank_def_icon, R.drawable.icon_rank_def_icon, 3);
        // The list is replaced only while the adapter set in initViews is still attached.
        if (rankRlv.getAdapter() != null) {
            ((OrgRankAdapter) rankRlv.getAdapter()).setItems(orgdataBeans);
        }

    }

}
