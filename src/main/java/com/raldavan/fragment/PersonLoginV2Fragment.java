/*
 * Handles phone-and-password sign-in for a person account: on setup it refills the form from saved
 * preferences and wires the click handlers, and the login button validates input and then runs a
 * two-step request chain. The first call posts the credentials; only when it succeeds with data is
 * its token used to fetch the user's info, and that second response decides the outcome. A usable
 * response is stored in AppConfig2, the credentials are saved according to the remember-password
 * checkbox, and the hosting LoginV2Activity is told of the success. The userName and userPassword
 * fields carry the current credentials from restore or input through to the async callbacks.
 */
package com.raldavan.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.com.teldadex.R;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import com.raldavan.activity.DefaultWebViewActivity;
import com.raldavan.activity.loginv2.ForgetPwdV2Activity;
import com.raldavan.activity.loginv2.LoginV2Activity;
import com.raldavan.activity.loginv2.RegistV2Activity;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.UrlFactory;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.BaseLazyFragment;
import com.raldavan.config.AppConfig2;
import com.raldavan.model.instance.InstanceModel;
import com.raldavan.model.instance.Response;
import com.raldavan.utils.EventTracker;
import com.raldavan.utils.EditTextUtils;
import com.raldavan.utils.PrefsUtils;
import com.raldavan.utils.StringUtils;
import com.raldavan.utils.ViewUtils;
import com.raldavan.utils.network.NetworkUtils;
import com.raldavan.widget.MyEditText;
import com.raldavan.widget.ToastUtils;

public class PersonLoginV2Fragment extends BaseLazyFragment {

    @BindView(R.id.met_loginv2_phone)
    MyEditText mPersonPhoneEt;

    @BindView(R.id.met_loginv2_person_pwd)
    MyEditText mPersonPwdEt;
    @BindView(R.id.iv_loginv2_person_pwd_see)
    ImageView mSeePersonPwdIv;

    @BindView(R.id.cb_loginv2_rememberPwd)
    AppCompatCheckBox mRememberPwdCb;
    @BindView(R.id.btn_loginv2_login)
    Button mPersonLoginBtn;

    @BindView(R.id.tv_loginv2_register)
    TextView mNewUserRegisterTv;
    @BindView(R.id.tv_loginv2_forget_pwd)
    TextView mForgetPwdTv;
    @BindView(R.id.tv_user_agreement_content)
    TextView userAgreementTv;
    @BindView(R.id.tv_user_privacy)
    TextView userPrivacyTv;

    /**
     * Current credentials, filled by restoreSavedLogin, overwritten with the trimmed form input in
     * doLogin, and read again in the response callbacks for saving and tracking.
     */
    private String userName, userPassword;
    /**
     * Starts false, matching a masked password field; each eye-icon click flips it.
     */
    private boolean passwordVisible;

    public static PersonLoginV2Fragment newInstance() {
        return new PersonLoginV2Fragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_logv2_person;
    }

    @Override
    protected View getCustomView() {
        return null;
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected void setupListeners() {
        // Restoring runs before the listeners are attached, so setting the checkbox from
        // preferences does not fire the remember-password tracking event.
        restoreSavedLogin();
        bindListeners();
    }

    private void restoreSavedLogin() {
        // The password is restored only when the remember flag was saved as true; otherwise it
        // starts empty.
        userName = PrefsUtils.getString("userName", "");
        userPassword = PrefsUtils.getBoolean("isCheckBox", false) ? PrefsUtils.getString("userPassword", "") : "";
        String phone = PrefsUtils.getString("userPhone", "");

        // The saved user name is used if it passes the phone check; if not, the saved phone is
        // tried and userName takes its value; if neither passes, both credentials are blanked.
        // Each branch leaves userName equal to the text put in the phone field, or empty, which
        // keeps the setSelection below within range.
        if (StringUtils.isPhoneNumber(userName)) {
            mPersonPhoneEt.setText(userName);
            mPersonPwdEt.setText(userPassword);
        } else if (StringUtils.isPhoneNumber(phone)) {
            mPersonPhoneEt.setText(phone);
            mPersonPwdEt.setText(userPassword);
            userName = phone;
        } else {
            userName = "";
            userPassword = "";
        }

        // Places the cursor after the restored number, or at 0 when nothing was restored, and
        // drops focus so the field is not active on open.
        mPersonPhoneEt.setSelection(userName.length());
        mPersonPhoneEt.clearFocus();

        try {
            new ViewUtils.Builder(mRememberPwdCb, AppConfig2.getThemeColor()).build().apply();
        } catch (Exception e) {
            // styling the checkbox is optional
        }
        // The checkbox mirrors the same saved flag that gated the password restore above.
        boolean isRemember = PrefsUtils.getBoolean("isCheckBox", false);
        if (isRemember) mRememberPwdCb.setChecked(true);
        else mRememberPwdCb.setChecked(false);

        // setFlags replaces the paint's existing flags, so anti-aliasing is set alongside
        // underline to keep these two link texts smooth.
        userAgreementTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        userPrivacyTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    private void bindListeners() {
        mRememberPwdCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Reports the new state as 1 when checked and 0 when unchecked.
                EventTracker.trackRememberPassword(isChecked ? 1 : 0);

            }
        });

        mSeePersonPwdIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // HideReturnsTransformationMethod shows the password as typed and
                // PasswordTransformationMethod masks it; the icon swaps to match, and the cursor
                // is moved to the end in both states.
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    mPersonPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); //显示密码
                    mSeePersonPwdIv.setImageResource(R.drawable.open_eye);
                    EditTextUtils.moveCursorToEnd(mPersonPwdEt);
                } else {
                    mPersonPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏密码
                    mSeePersonPwdIv.setImageResource(R.drawable.close_eye);
                    EditTextUtils.moveCursorToEnd(mPersonPwdEt);
                }

                // Reports the new visibility as 1 or 0 together with a fixed code.
                EventTracker.trackPasswordVisible(passwordVisible ? 1 : 0, 20002);
            }
        });

        mPersonLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doLogin();
            }
        });

        mNewUserRegisterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(RegistV2Activity.class);
            }
        });

        mForgetPwdTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(ForgetPwdV2Activity.class);
            }
        });

        userAgreementTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Both legal links open the same web view activity, which receives the page
                // address under the key webUrl.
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

    private void doLogin() {
        // Checks run in order: network first, then the phone format, then a non-empty password;
        // the first failure shows a toast and no request is sent.
        if (!NetworkUtils.isConnected(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.networking_unconnected), Toast.LENGTH_SHORT).show();
        } else {
            // Trimmed input replaces the fields, so the values later saved and tracked are exactly
            // the ones that were sent.
            userName = mPersonPhoneEt.getText().toString().trim();
            if (!StringUtils.isPhoneNumber(userName)) {
                Toast.makeText(getActivity(), "请输入有效手机号码", Toast.LENGTH_SHORT).show();
            } else {
                userPassword = mPersonPwdEt.getText().toString().trim();
                if (TextUtils.isEmpty(userPassword))
                    Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT).show();
                else {
                    // Two calls are chained: the credential post, then, on its success, the
                    // user-info request with the returned token. Work runs on a new thread and
                    // results come back on the main thread, where the callbacks change views.
                    addSubscription(RetrofitManager.getService().loginToPerson("uc/login", userName, userPassword, "4", 1)
                            .flatMap(new Func1<Response<InstanceModel>, Observable<Response<InstanceModel>>>() {
                                @Override
                                public Observable<Response<InstanceModel>> call(Response<InstanceModel> model) {
                                    // A failed or empty first response becomes an error carrying
                                    // the server message, so the user-info call is skipped and the
                                    // subscriber's error path shows that message.
                                    return model.isSuccess() && model.data != null ? RetrofitManager.getService().getOwnInfo("uc/userInfo", "4", model.data.getToken()) : Observable.error(new Exception(model.msg));
                                }
                            })
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ApiSubscriber<Response<InstanceModel>>() {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                    // The button label doubles as the status display: in progress
                                    // here, then a retry, plain or success label in the callbacks.
                                    mPersonLoginBtn.setText("正在登录...");
                                }

                                @Override
                                protected void onSuccess(Response<InstanceModel> data) {
                                    // Outcomes are checked in order: server failure, expired
                                    // instance (getIsExpire equals 1), usable instance info, and
                                    // finally missing data or instance info, which is reported to
                                    // the user as an unregistered phone.
                                    if (!data.isSuccess()) {
                                        mPersonLoginBtn.setText("重新登录");
                                        ToastUtils.makeText(getActivity(), data.msg, Toast.LENGTH_SHORT).show();
                                        EventTracker.trackLogin(userName, 0);
                                    } else if (data.data != null && data.data.getInstanceInfo() != null && data.data.getInstanceInfo().getIsExpire() == 1) {
                                        mPersonLoginBtn.setText("登录");
                                        ToastUtils.makeText(getActivity(), "当前机构已过期,请联系管理员", Toast.LENGTH_SHORT).show();
                                    } else if (data.data != null && data.data.getInstanceInfo() != null) {
                                        // The cast to LoginV2Activity below requires this fragment
                                        // to be hosted by that activity; any other host throws
                                        // ClassCastException after the global state and
                                        // preferences have already been written.
                                        AppConfig2.loginType = 1;
                                        AppConfig2.setInstance(data.data);

                                        // Both the user name and phone keys receive the phone
                                        // number, which restoreSavedLogin reads back next time.
                                        // The checkbox decides whether the password is kept; when
                                        // unchecked the stored password is blanked and the flag
                                        // cleared.
                                        PrefsUtils.putString("userPhone", userName);
                                        PrefsUtils.putString("userName", userName);
                                        if (mRememberPwdCb.isChecked()) {
                                            PrefsUtils.putString("userPassword", userPassword);
                                            PrefsUtils.putBoolean("isCheckBox", true);
                                        } else {
                                            PrefsUtils.putString("userPassword", "");
                                            PrefsUtils.putBoolean("isCheckBox", false);
                                        }

                                        ((LoginV2Activity) getActivity()).onLoginSuccess();

                                        EventTracker.trackLogin(userName, 1);
                                        mPersonLoginBtn.setText("登录成功");
                                    } else {
                                        mPersonLoginBtn.setText("重新登录");
                                        EventTracker.trackLogin(userName, 0);
                                        ToastUtils.makeText(getActivity(), "该手机号没有注册，请点击新用户注册", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                protected void onError(String message) {
                                    // Reached for transport errors and for the error raised in the
                                    // flatMap; it resets the label, tracks a failed login and
                                    // shows the message.
                                    mPersonLoginBtn.setText("重新登录");
                                    EventTracker.trackLogin(userName, 0);
                                    ToastUtils.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                protected void onFailure(String message) {
                                    // Failures share the error handling, so both paths look the
                                    // same to the user.
                                    onError(message);
                                }
                            }));
                }
            }
        }
    }

    @Override
    public void onVisible() {

    }

    @Override
    protected void initData() {

    }
}
