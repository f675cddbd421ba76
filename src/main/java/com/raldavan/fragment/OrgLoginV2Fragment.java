/*
 * Organisation login screen: the user enters an organisation code, and a tap on the login button
 * sends it to the server. On acceptance the code stores the returned instance and tells the
 * hosting login activity. setupViews first fills in the saved code and underlines the agreement
 * links, then wires the click listeners. The code lives in orgCode, which is the request argument
 * and also the value saved and tracked once the response arrives. The login button's text shows
 * progress and outcome.
 */
package com.raldavan.fragment;

import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.raldavan.activity.DefaultWebViewActivity;
import com.raldavan.activity.loginv2.LoginV2Activity;
import com.raldavan.activity.loginv2.OtherOrgRegisterOneActivity;
import com.raldavan.api.UrlFactory;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.BaseLazyFragment;
import com.raldavan.config.AppConfig2;
import com.raldavan.model.instance.InstanceModel;
import com.raldavan.model.instance.Response;
import com.raldavan.utils.EventTracker;
import com.raldavan.utils.PrefsUtils;
import com.raldavan.utils.network.NetworkUtils;
import com.raldavan.widget.MyEditText;
import com.raldavan.widget.ToastUtils;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 机构登录
 */

public class OrgLoginV2Fragment extends BaseLazyFragment {
    @BindView(R.id.tv_loginv2_getorgcode)
    TextView mGetOrgCodeTv;
    @BindView(R.id.met_loginv2_org_authcode)
    MyEditText mOrgCodeEt;
    @BindView(R.id.btn_loginv2_orglogin)
    Button mOrgLoginBtn;
    @BindView(R.id.tv_loginv2_other_login)
    TextView mOtherOrgLoginTv;

    /**
     * Holds the saved code after setup and is overwritten with the trimmed input on each submit;
     * the response callbacks read it when they run.
     */
    private String orgCode;

    @BindView(R.id.tv_user_agreement_content)
    TextView userAgreementTv;
    @BindView(R.id.tv_user_privacy)
    TextView userPrivacyTv;

    public static OrgLoginV2Fragment newInstance() {
        return new OrgLoginV2Fragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_logv2_org;
    }

    /**
     * The lazy-load and visibility hooks are left empty, so all work happens in setupViews and in
     * the click handlers.
     */
    @Override
    public void onLazyLoad() {

    }

    @Override
    public void onVisible() {

    }

    @Override
    public void onInvisible() {

    }

    @Override
    protected View getCustomView() {
        return null;
    }

    @Override
    protected void setupViews() {
        initOrgCodeInput();
        bindClickListeners();
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    protected void initData() {
    }

    /**
     * 初始化机构账号输入
     */
    private void initOrgCodeInput() {
        // The empty default covers a first run with nothing saved. The cursor is then put after
        // the last character, for example at 6 for a six-character code.
        orgCode = PrefsUtils.getString("userOrgCode", "");
        mOrgCodeEt.setText(orgCode);
        mOrgCodeEt.setSelection(orgCode.length());
        // setFlags replaces every earlier paint flag, leaving only anti-aliasing and underline.
        userAgreementTv.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.UNDERLINE_TEXT_FLAG);
        userPrivacyTv.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.UNDERLINE_TEXT_FLAG);

    }


    /**
     * 绑定事件监听
     */
    private void bindClickListeners() {
        // Shows a closable tip dialog each time; because it is cancelable, back or an outside tap
        // also dismisses it. Each open is recorded as event 20002.
        mGetOrgCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View dialogView = View.inflate(getActivity(), R.layout.dialog_getorg_tip_v2, null);
                ImageView iv_dismiss = (ImageView) dialogView.findViewById(R.id.iv_dialog_close);
                builder.setView(dialogView);
                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                iv_dismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                // The fully transparent window background lets the inflated layout's own shape
                // show instead of the default dialog background.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
                dialog.show();
                EventTracker.recordEvent(20002);
            }
        });
        mOrgLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitOrgLogin();
            }
        });

        mOtherOrgLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(OtherOrgRegisterOneActivity.class);
            }
        });

        userAgreementTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("webUrl", UrlFactory.USER_AGREEMENT_URL);
                openActivity(DefaultWebViewActivity.class, bundle);
            }
        });

        userPrivacyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("webUrl", UrlFactory.PRIVACY_POLICY_URL);
                openActivity(DefaultWebViewActivity.class, bundle);
            }
        });
    }


    /**
     * 提交机构登录
     */
    private void submitOrgLogin() {
        // Connectivity is checked before the input is read, so with no network the empty-code
        // check is never reached.
        if (!NetworkUtils.isConnected(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.networking_unconnected), Toast.LENGTH_SHORT).show();
            return;
        }
        // Trimming makes a code of only spaces count as empty, so it is rejected below.
        orgCode = mOrgCodeEt.getText().toString().trim();
        if (TextUtils.isEmpty(orgCode)) {
            Toast.makeText(getActivity(), "请输入机构帐号", Toast.LENGTH_SHORT).show();
            return;
        }

        // The request runs on the io scheduler and its callbacks are observed on the main thread,
        // because they change views and show toasts.
        addSubscription(RetrofitManager.getService().loginToOrg("api/orgInstanceInfo", "4", orgCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<InstanceModel>>() {
                    @Override
                    public void onStart() {
                        // onStart runs synchronously on the subscribing thread, here the main
                        // thread of the click, before the request is sent.
                        super.onStart();
                        mOrgLoginBtn.setText("正在认证登录...");
                    }

                    @Override
                    protected void onSuccess(Response<InstanceModel> response) {
                        // A response counts as accepted only when it is flagged successful and
                        // carries data. Otherwise the server's msg is shown and a failed login is
                        // recorded.
                        if (response.isSuccess() && response.data != null) {
                            // An instance marked expired (isExpire equal to 1) blocks login even
                            // though the server reported success. Missing instance info is not
                            // treated as expired, and login proceeds.
                            if (response.data.getInstanceInfo() != null && response.data.getInstanceInfo().getIsExpire() == 1) {
                                mOrgLoginBtn.setText("认证登录");
                                ToastUtils.makeText(getActivity(),"当前机构已过期,请联系管理员", Toast.LENGTH_SHORT).show();
                            } else {
                                // The login type, instance, org code and user name are stored
                                // before the host is told, so they are in place when
                                // onLoginSuccess runs. The host must be a LoginV2Activity or the
                                // cast throws.
                                AppConfig2.loginType = 0;
                                AppConfig2.setInstance(response.data);
                                PrefsUtils.putString("userOrgCode", orgCode);
                                PrefsUtils.putString("userName", orgCode);
                                ((LoginV2Activity) getActivity()).onLoginSuccess();
                                EventTracker.recordLogin(orgCode, 1);
                                mOrgLoginBtn.setText("认证登录成功");
                            }
                        } else {
                            mOrgLoginBtn.setText("请重新认证登录");
                            ToastUtils.makeText(getActivity(), response.msg, Toast.LENGTH_SHORT).show();
                            EventTracker.recordLogin(orgCode, 0);
                        }
                    }

                    @Override
                    protected void onFailure(String error) {
                        // A refused or failed request shows a fixed message.
                        mOrgLoginBtn.setText("请重新认证登录");
                        EventTracker.recordLogin(orgCode, 0);
                        // The toast is shown only while the fragment is still attached to an
                        // activity.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    protected void onError(String error) {
                        // Errors go through onFailure, so both paths set the same button text,
                        // record the same failed login and show the same toast.
                        onFailure(error);
                    }
                }));
    }

}
