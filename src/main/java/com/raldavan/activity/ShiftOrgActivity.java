/*
 * Lets a user move their account to another organization by authorization code. On start the
 * screen fills a list with the user's past codes, if a user token exists. Tapping a list entry or
 * typing a code sets authCode. The check step, started from a tap or from submit, asks whether
 * that code needs a department and shows the department row if so. shiftOrg then either rebinds
 * the signed-in account or logs in with the phone and password from the extras. Tapping the
 * department row fetches the organization's departments into a bottom wheel dialog, and the chosen
 * entry is sent with the request. On success a sticky ResetOrgActivity.ResetOrgEvent is posted and
 * SplashActivity is opened.
 */
package com.raldavan.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.teldadex.R;

import com.aliyun.v5.AliLogHelper;
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.BaseNavActivity;
import com.raldavan.config.AppContext;
import com.raldavan.config.AppConfig2;
import com.raldavan.model.DepartMultiModel;
import com.raldavan.model.instance.Response;
import com.raldavan.model.instance.GrandOrgListModel;
import com.raldavan.model.instance.InstanceInfoModel;
import com.raldavan.model.instance.InstanceModel;
import com.raldavan.presenter.CallbackHelper;
import com.raldavan.presenter.QueryCallbackHelper;
import com.raldavan.presenter.UserPresenter;
import com.raldavan.widget.MyEditText;

import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.OnItemClickListener;
import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * @ Description: 改变所属机构
 */

@SuppressWarnings("all")
public class ShiftOrgActivity extends BaseNavActivity {

    /**
     * These four views are assigned and cleared by ShiftOrgActivity_ViewBinding, which is why they
     * are package-visible rather than private.
     */
    @BindView(R.id.rl_org)
    RecyclerView orgRecyclerView;
    @BindView(R.id.et_org_input)
    MyEditText inputView;
    @BindView(R.id.ll_depart)
    LinearLayout mDepartLayout;
    @BindView(R.id.met_depart)
    TextView mDepartTv;

    /**
     * phone, pwd and countryCode come from the extras, and decide in shiftOrg whether to rebind or
     * to log in.
     */
    private String phone;
    private String pwd;
    private int countryCode;
    /**
     * Backing list handed to OrgAdapter; it is final and refilled in place so the adapter keeps
     * seeing the same instance.
     */
    private final ArrayList<GrandOrgListModel> orgList = new ArrayList<>();
    /**
     * Current code, written by list taps and by every edit of the input field, and read by submit
     * and the department row.
     */
    private String authCode;
    /**
     * Resolved once in initViews and used by OrgAdapter.onBind for current and other
     * organizations.
     */
    private int mWriteColor;
    private int mDisableColor;
    /**
     * Set only by the dialog's submit button and reset to null on each input edit; null means no
     * department id is sent.
     */
    private DepartMultiModel selectedDepart;

    @Override
    protected void initData(Bundle extras) {
        phone = extras.getString("phone");
        pwd = extras.getString("pwd");
        // Bundle.getInt returns 0 when the key is absent, so 0 is treated as "no country code" in
        // shiftOrg.
        countryCode = extras.getInt("countryCode");
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_shift_org;
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected BackDirection getBackDirection() {
        return BackDirection.LEFT;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.mg_bg_gray_light;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected void initView() {
        setNavTitle(AppContext.context.getString(R.string.reset_org));
        setNavBackground(R.color.mg_bg_gray_light);
        // initViews must run first: the list request's success handler calls
        // orgRecyclerView.getAdapter(), which is only set there.
        initViews();
        loadGrandOrgList();
    }




    @OnClick(R.id.bt_org_submit)
    void submit() {
        // Covers both a null code (nothing chosen yet) and an empty input; otherwise the
        // department check runs before any switch request.
        if (TextUtils.isEmpty(authCode)) {
            Toast.makeText(getApplicationContext(), AppContext.context.getString(R.string.str_authorization_code_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        checkAuthCode(authCode);
    }


    /**
     * 选择机构
     */
    private void shiftOrg(final String authCode) {
        // The row is only shown after checkDepartNeed reported true, so a department name is
        // required only for such codes; hideLoading is needed because checkAuthCode already showed
        // the loading view.
        if (mDepartLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mDepartTv.getText().toString().trim())) {
            hideLoading();
            Toast.makeText(this,AppContext.context.getString(R.string.str_select_org_arch),Toast.LENGTH_SHORT).show();
            return;
        }
        // Without full credentials the signed-in account is rebound; with them a login is made
        // that carries the code. Either way the department id is passed as a string, or null when
        // none was picked.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwd) || countryCode == 0) {
            UserPresenter presenter = new UserPresenter(this);
            presenter.rebindOrg(authCode, selectedDepart != null ? String.valueOf(selectedDepart.getId()) : null, callback);
        } else {
            UserPresenter presenter = new UserPresenter(ShiftOrgActivity.this);
            presenter.loginByPhonePassword(phone, pwd, authCode, countryCode, selectedDepart != null ? String.valueOf(selectedDepart.getId()) : null, callback);
        }
    }

    /**
     * Shared by both request paths in shiftOrg; the error-code hooks are handed to CallbackHelper
     * together with this callback.
     */
    private final UserPresenter.LoginCallback callback = new UserPresenter.LoginCallback() {
        @Override
        public void onSuccess() {
            hideLoading();
            Toast.makeText(getApplicationContext(), AppContext.context.getString(R.string.str_shift_success), Toast.LENGTH_SHORT).show();
            AliLogHelper.getInstance().logBind();
            // Posted sticky so a subscriber that registers after this screen has moved on still
            // receives it.
            EventBus.getDefault().postSticky(new ResetOrgActivity.ResetOrgEvent(true));
            openActivity(SplashActivity.class);
        }

        @Override
        public void onErrorCode(int codeError, String codeErrorMsg) {
            CallbackHelper.onErrorCode(this, codeError, codeErrorMsg);
        }

        @Override
        public void onCodeError(int code) {
            CallbackHelper.onCodeError(this, code);
        }

        @Override
        public void onPrepare() {
            CallbackHelper.onPrepare(this);
        }

        @Override
        public void onError(String error) {
            hideLoading();
            showToast(error);
        }

        @Override
        public void onFailure(String error) {
            hideLoading();
            showToast(error);
        }
    };

    /**
     * 校验授权码是否需要二级机构
     */
    private void checkAuthCode(final String authCode) {
        // The loading view opened here stays up through the department check and the later
        // shiftOrg request, and is closed by whichever of them ends or fails.
        showLoading();
        UserPresenter presenter = new UserPresenter(this);
        presenter.checkDepartNeed(authCode, new UserPresenter.ResultCallback<Boolean>() {
            @Override
            public void onPrepare() {
                QueryCallbackHelper.onPrepare(this);
            }

            @Override
            public void onSuccess(Boolean result) {
                // A false or null result leaves the row's visibility as it is; shiftOrg runs on
                // every successful check.
                if (Boolean.TRUE.equals(result)) {
                    mDepartLayout.setVisibility(View.VISIBLE);
                }
                shiftOrg(authCode);
            }

            @Override
            public void onFailure(String error) {
                showToast(error);
                hideLoading();
            }

            @Override
            public void onError(String error) {
                showToast(error);
                hideLoading();
            }
        });
    }

    /**
     * 获取授权码历史列表
     */
    private void loadGrandOrgList() {
        String token = AppConfig2.getUserToken();
        // With no token nothing is requested and the list stays empty.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        showLoading();
        Observable<Response<List<GrandOrgListModel>>> grandOrgList = RetrofitManager.getService().getGrandOrgList("uc/orgUserAuthList", "4", token);
        Subscription subscription = grandOrgList.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<Response<List<GrandOrgListModel>>>() {
            @Override
            protected void onFailure(String msg) {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                hideLoading();
            }

            @Override
            protected void onError(String msg) {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                hideLoading();
            }
            @Override
            protected void onSuccess(Response<List<GrandOrgListModel>> data) {
                hideLoading();
                // Cleared and refilled in place because the adapter holds this same list.
                orgList.clear();
                orgList.addAll(data.data);
                orgRecyclerView.getAdapter().notifyDataSetChanged();
            }
        });
        // Registered with the base activity, which keeps the subscription with its other
        // subscriptions.
        addSubscription(subscription);
    }

    /**
     * 按授权码查询机构，再加载其部门列表供选择
     */
    private void loadDepartList(String authCode) {
        // Two requests are chained: the first resolves the code to an organization instance, the
        // second loads that instance's departments.
        showLoading();
        Observable<Response<InstanceModel>> instance = RetrofitManager.getService().loginToOrg("api/orgInstanceInfo", "4", authCode);
        Observable<Response<List<DepartMultiModel>>> flatMap = instance.flatMap(new Func1<Response<InstanceModel>, Observable<Response<List<DepartMultiModel>>>>() {
            @Override
            public Observable<Response<List<DepartMultiModel>>> call(Response<InstanceModel> response) {
                // A failed or empty instance response ends the stream with an error carrying
                // response.msg, so the department request is skipped.
                if (response.isSuccess() && null != response.data) {
                    InstanceInfoModel instanceInfo = response.data.getInstanceInfo();
                    UserPresenter presenter = new UserPresenter(ShiftOrgActivity.this);
                    return presenter.getDepartmentsByInstance(String.valueOf(instanceInfo.getId()));
                } else {
                    return Observable.error(new Exception(response.msg));
                }
            }
        });
        Subscription subscription = flatMap.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<Response<List<DepartMultiModel>>>() {
            @Override
            protected void onFailure(String msg) {
                showToast(AppContext.context.getString(R.string.str_data_request_fail) + msg);
                hideLoading();
            }

            @Override
            protected void onError(String msg) {
                showToast(msg);
                hideLoading();
            }

            @Override
            protected void onSuccess(Response<List<DepartMultiModel>> response) {
                hideLoading();
                // A fresh list per load, so a dialog never shows departments from an earlier code.
                ArrayList<DepartMultiModel> departList = new ArrayList<>();
                // The wheel gets the list as filled in by AppConfig2.departFlat from the response
                // data, not the response list itself.
                AppConfig2.departFlat(departList, response.data);
                showDepartDialog(departList);
            }
        });
        addSubscription(subscription);
    }

    private void initViews() {
        mWriteColor = getResources().getColor(R.color.write_color);
        mDisableColor = getResources().getColor(R.color.base_color_disable);
        OrgAdapter adapter = new OrgAdapter(this, orgList);
        orgRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        orgRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View holder, int viewType, int layoutPosition) {
                // A tap resets the department state and checks the tapped code at once, without
                // pressing submit. Order matters: clearing inputView fires the text watcher, which
                // sets authCode to "" and selectedDepart to null, and only the next line assigns
                // the tapped entry's code.
                mDepartLayout.setVisibility(View.GONE);
                mDepartTv.setText("");
                inputView.setText("");
                authCode = orgList.get(layoutPosition).getOrganizationAuthCode();
                checkAuthCode(authCode);
            }
        });
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit hides the department row and drops the chosen department, so a
                // department picked for an earlier code is not sent with a new one.
                mDepartLayout.setVisibility(View.GONE);
                mDepartTv.setText("");
                selectedDepart = null;
                authCode = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mDepartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The department list depends on the code, so the row does nothing without one.
                if (TextUtils.isEmpty(authCode)) {
                    Toast.makeText(getApplicationContext(), AppContext.context.getString(R.string.str_authorization_code_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                loadDepartList(authCode);
            }
        });
    }

    /**
     * 显示授权码历史列表
     */
    private class OrgAdapter extends SuperAdapter<GrandOrgListModel> {

        /**
         * Binds each code-history entry to the item_org row layout.
         */
        public OrgAdapter(Context context, List<GrandOrgListModel> data) {
            this(context, data, R.layout.item_org);
        }

        public OrgAdapter(Context context, List<GrandOrgListModel> data, int layoutResId) {
            super(context, data, layoutResId);
        }


        /**
         * Both branches set colour, weight and the check icon because rows are recycled and would
         * otherwise keep the previous entry's look.
         */
        @Override
        public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, GrandOrgListModel item) {
            TextView name = (TextView) holder.findViewById(R.id.tv_org_name);
            ImageView checked = (ImageView) holder.findViewById(R.id.iv_checked);
            name.setText(item.getOrganizationName());
            if (item.isCurrentlyOrgUser()) {
                name.setTextColor(mWriteColor);
                name.setTypeface(null, Typeface.BOLD);
                checked.setVisibility(View.VISIBLE);
            } else {
                name.setTextColor(mDisableColor);
                name.setTypeface(null, Typeface.NORMAL);
                checked.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the departments on a wheel in a bottom dialog; the dialog closes through either of its
     * two buttons, and setCancelable(false) stops the back key from dismissing it.
     */
    private void showDepartDialog(final ArrayList<DepartMultiModel> departLists) {
        final Dialog dialog = new Dialog(this, R.style.BottomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.bottom_depart_dialog, null);
        dialog.setContentView(view);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Stretches the content to the full display width so the dialog spans the bottom of the
        // screen.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.setCancelable(false);
        dialog.show();
        final TextView tvClose = (TextView) view.findViewById(R.id.tv_close);
        TextView tvSubmit = (TextView) view.findViewById(R.id.tv_submit);
        EditText etSearch = (EditText) view.findViewById(R.id.et_search);
        final WheelView wheelView = (WheelView) view.findViewById(R.id.wv_list);
        wheelView.setCyclic(false);
        wheelView.setTextSize(20);
        // The wheel adapter wraps the same list, so a wheel index is also an index into
        // departLists, which the submit button and the search rely on.
        wheelView.setAdapter(new ArrayWheelAdapter(departLists));
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The currently centred wheel entry becomes both the shown name and
                // selectedDepart.
                mDepartTv.setText(departLists.get(wheelView.getCurrentItem()).getName());
                selectedDepart = departLists.get(wheelView.getCurrentItem());
                dialog.cancel();
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Jumps to the first department whose name contains the trimmed text; for example
                // typing "Sa" over [Admin, Sales East, Sales West] selects index 1. Empty text
                // matches the first entry, and no match leaves the wheel where it is.
                for (DepartMultiModel model : departLists) {
                    if (model.getName().contains(s.toString().trim())) {
                        int index = wheelView.getAdapter().indexOf(model);
                        wheelView.setCurrentItem(index);
                        break;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
