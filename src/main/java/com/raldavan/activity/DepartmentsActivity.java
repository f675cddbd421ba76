/*
 * Shows the departments fetched through UserPresenter, lets the user filter them by name and makes
 * a tapped department the user's own. loadDepartments fills two lists: allDepartments holds the
 * full result and filteredDepartments backs the adapter. Tapping the search icon rebuilds
 * filteredDepartments from allDepartments, and clearing the search box restores the full list.
 * Tapping a row sends its id through setDepartmentSign and then re-fetches the user's info. That
 * info is stored in AppConfig2 before the activity finishes with result 1.
 */
package com.raldavan.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.BaseActivity;
import com.raldavan.config.AppConfig2;
import com.raldavan.model.DepartMultiModel;
import com.raldavan.model.instance.InstanceModel;
import com.raldavan.model.instance.Response;
import com.raldavan.presenter.UserPresenter;
import com.raldavan.utils.StringUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The activity is its own TextWatcher for the search box and its own click listener for the search
 * icon; initViews registers both.
 */
public class DepartmentsActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    @BindView(R.id.rl_departmrnts_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.common_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.common_toolbar_title_tv)
    TextView tvTitle;
    @BindView(R.id.srl_refresh)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.et_seach)
    EditText searchEditView;
    @BindView(R.id.iv_search)
    ImageView searchSubmit;

    private DepartmentsAdapter adapter;
    /**
     * This same instance is handed to the adapter, so it is changed in place with clear/addAll and
     * followed by notifyDataSetChanged rather than being reassigned.
     */
    private CopyOnWriteArrayList<DepartMultiModel> filteredDepartments = new CopyOnWriteArrayList<>();
    /**
     * Holds the unfiltered result of the last successful load and is the source for both search
     * and reset.
     */
    private CopyOnWriteArrayList<DepartMultiModel> allDepartments = new CopyOnWriteArrayList<>();
    /**
     * Stays null when there is no user info, and then no row shows the check mark.
     */
    private String selectedDepartmentId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_departments;
    }

    @Override
    protected void initData(Bundle extras) {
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
        if (AppConfig2.getUserInfo() != null) {
            selectedDepartmentId = String.valueOf(AppConfig2.getDepartId());
        }
        // initViews creates the adapter, so it must run before loadDepartments, whose success
        // callback calls adapter.notifyDataSetChanged.
        initViews();
        loadDepartments();
    }

    private void loadDepartments() {
        // The refresh layout is enabled while the request is in flight and disabled again on
        // success or on failure.
        mRefreshLayout.setEnabled(true);
        // The request runs on a new thread and its result comes back on the main thread, so the
        // lists and the adapter are only touched on the UI thread.
        addSubscription(new UserPresenter(this).getDepartments()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<List<DepartMultiModel>>>() {
                    @Override
                    protected void onSuccess(Response<List<DepartMultiModel>> response) {
                        mRefreshLayout.setEnabled(false);
                        // Reloading resets the filtered list to the full data, so any active
                        // search filter is dropped.
                        filteredDepartments.clear();
                        filteredDepartments.addAll(response.data);

                        allDepartments.clear();
                        allDepartments.addAll(response.data);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onFailure(String s) {
                        mRefreshLayout.setEnabled(false);
                    }
                }));

    }

    private void initViews() {
        // The toolbar's own title is blanked so that only the custom title TextView shows text.
        mToolbar.setTitle("");
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getText(R.string.select_departments));
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The adapter shares filteredDepartments by reference, which is why every filter step
        // mutates that list.
        adapter = new DepartmentsAdapter(this, filteredDepartments, R.layout.item_departments);
        mRecyclerView.setAdapter(adapter);
        searchSubmit.setOnClickListener(this);
        searchEditView.addTextChangedListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The up arrow finishes the activity without calling setResult.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Called on every edit, but it only acts when the trimmed text is empty; for example "  "
     * trims to "" and restores the list. Non-empty text filters nothing until the search icon is
     * tapped.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An emptied search box shows the full list again
        if (StringUtils.isEmpty(s.toString().trim())){
            filteredDepartments.clear();
            filteredDepartments.addAll(allDepartments);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        // Matching is a case-sensitive substring test with String.contains, so "Sales" matches
        // "Sales East" but not "sales". An empty box matches every name and shows the whole list.
        filteredDepartments.clear();
        String condition = searchEditView.getText().toString().trim();
        for (DepartMultiModel model : allDepartments) {
            if (model.getName().contains(condition)) {
                filteredDepartments.add(model);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds one department per row from the shared filteredDepartments list.
     */
    private class DepartmentsAdapter extends SuperAdapter<DepartMultiModel> {

        public DepartmentsAdapter(Context context, List<DepartMultiModel> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, final DepartMultiModel model) {
            TextView tvName = (TextView) holder.findViewById(R.id.tv_item_departments);
            RelativeLayout rl = (RelativeLayout) holder.findViewById(R.id.item_cl_departments);
            ImageView ivCheck = (ImageView) holder.findViewById(R.id.iv_check);
            // The check mark marks the user's current department. Unselected rows have their text
            // color set to black; the selected row gets back the layout's original color.
            if (tvName.getTag() == null) {
                // The tag is set once per TextView, before any setTextColor, so it keeps the
                // layout's color even when a recycled row was last bound as unselected.
                tvName.setTag(tvName.getTextColors());
            }
            // Ids are compared as strings because selectedDepartmentId was built with
            // String.valueOf.
            if (String.valueOf(model.getId()).equals(selectedDepartmentId)) {
                ivCheck.setVisibility(View.VISIBLE);
                tvName.setTextColor((ColorStateList) tvName.getTag());
            } else {
                ivCheck.setVisibility(View.GONE);
                tvName.setTextColor(DepartmentsActivity.this.getResources().getColor(R.color.black));
            }
            tvName.setText(model.getName());
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The department is set first, and the user info is re-fetched only after that
                    // succeeds.
                    new UserPresenter(DepartmentsActivity.this).setDepartmentSign(model.getId(), new UserPresenter.SimpleLoginCallback() {
                        @Override
                        public void onSuccess() {
                            addSubscription(RetrofitManager.getService().getOwnInfo("uc/userInfo", "4", AppConfig2.getUserToken())
                                    .subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new ApiSubscriber<Response<InstanceModel>>() {
                                        @Override
                                        protected void onSuccess(Response<InstanceModel> response) {
                                            Toast.makeText(DepartmentsActivity.this, "部门设置成功", Toast.LENGTH_SHORT).show();
                                            // The fresh user info is stored before finishing, and
                                            // result code 1 tells the caller that the department
                                            // changed.
                                            AppConfig2.setInstance(response.data);
                                            setResult(1);
                                            finish();
                                        }

                                        @Override
                                        protected void onFailure(String s) {
                                            Toast.makeText(DepartmentsActivity.this, "部门设置失败,请稍后重试", Toast.LENGTH_SHORT).show();
                                        }
                                    }));
                        }

                        @Override
                        public void onFail(String s) {
                            // Both failure paths show the same toast and leave the activity open,
                            // so the user can tap again.
                            Toast.makeText(DepartmentsActivity.this, "部门设置失败,请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }
}
