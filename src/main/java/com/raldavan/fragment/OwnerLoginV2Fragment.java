/*
 * Fetches the list of third-party units from the server and shows their names in a vertical list;
 * tapping a name opens the sign-in screen for that unit and passes the unit to it. owners is the
 * one list that both the request callback and the adapter use: loadData replaces its contents and
 * then notifies the adapter, so setupViews must have run before loadData. Failures and errors of
 * the fetch both go to the base fragment's error view, with the server's message.
 */
package com.raldavan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.com.teldadex.R;

import com.raldavan.activity.loginv2.OtherOrgRegisterSecActivity;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.BaseLazyFragment;
import com.raldavan.model.OtherOrgModel;
import com.raldavan.model.instance.Response;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 单位登录: the units (third-party organisations) whose own accounts can sign in; a tap on one
 * asks for its account and password.
 */
public class OwnerLoginV2Fragment extends BaseLazyFragment {
    private RecyclerView mOwnersRv;

    /** 单位集合, loaded when the tab is first selected. */
    public final List<OtherOrgModel> owners = new ArrayList<>();
    private OwnerAdapter adapter;

    public static OwnerLoginV2Fragment newInstance() {
        return new OwnerLoginV2Fragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_logv2_owner;
    }

    @Override
    protected View getCustomView() {
        // The list is the view handed to the base class here; it stays null until setupViews
        // assigns it.
        return mOwnersRv;
    }

    @Override
    protected void setupViews() {
        mOwnersRv = rootView.findViewById(R.id.rv_loginv2_owners);
        // The adapter is given the owners list, and loadData refills that same list and then only
        // has to notify.
        adapter = new OwnerAdapter(getActivity(), owners);
        mOwnersRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        mOwnersRv.setAdapter(adapter);
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    protected void initData() {
    }

    public void loadData() {
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // where the callbacks touch views; the subscription is registered through addSubscription.
        addSubscription(RetrofitManager.getService().getAllOtherOrg("org/thirdPartyList", "4")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<List<OtherOrgModel>>>() {
                    @Override
                    protected void onSuccess(Response<List<OtherOrgModel>> response) {
                        // A success first hides any error view left by an earlier failed attempt.
                        showErrorView(false, null, null, 0);
                        // Clearing before adding keeps a repeated load from listing the same units
                        // twice.
                        owners.clear();
                        owners.addAll(response.data);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onFailure(String msg) {
                        // onFailure and onError show the same error view with the message.
                        showErrorView(true, msg, null, 0);
                    }

                    @Override
                    protected void onError(String msg) {
                        showErrorView(true, msg, null, 0);
                    }
                }));
    }

    private class OwnerAdapter extends SuperAdapter<OtherOrgModel> {

        OwnerAdapter(Context context, List<OtherOrgModel> items) {
            super(context, items, R.layout.item_otherorg);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, final OtherOrgModel owner) {
            holder.setText(R.id.tv_item_otherorg_name, owner.getInstanceName());
            // Only the name text reacts to taps, not the rest of the row.
            holder.setOnClickListener(R.id.tv_item_otherorg_name, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The unit goes under the key select_otherorg, which the next screen must read
                    // back with the same key; putSerializable needs OtherOrgModel to be
                    // Serializable.
                    bundle.putSerializable("select_otherorg", owner);
                    openActivity(OtherOrgRegisterSecActivity.class, bundle);
                }
            });
        }
    }
}
