/*
 * Screen that binds a phone number to the current organization account, either by registering new
 * credentials or by rebinding an existing user. Startup loads a captcha image; the get-code tap
 * runs checkPhone2, which validates the phone and captcha text, asks the server about the number
 * and may switch registerMode off before sendVcode starts a 60-second countdown and requests a
 * phone code with captchaId and verificationCode. The confirm tap runs submitBinding, which sends
 * either a register or a rebind request depending on registerMode. On success it stores the
 * returned instance in AppConfig2, optionally binds the picked department, and then opens
 * SplashActivity. These steps share the phone, captcha, mode and countdown fields, so the captcha
 * must be loaded and the phone code requested before confirming.
 */
package com.raldavan.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.com.teldadex.GlideUtils;
import cn.com.teldadex.R;

import com.jakewharton.rxbinding.view.RxView;
import com.bigkoo.pickerview.lib.WheelView;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.base.BaseActivity;
import com.raldavan.base.BaseNavActivity;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.helper.DepartmentHelper;
import com.raldavan.model.DepartMultiModel;
import com.raldavan.model.VcCaptchaModel;
import com.raldavan.model.instance.Response;
import com.raldavan.model.instance.CheckPhoneModel;
import com.raldavan.model.instance.InstanceInfoModel;
import com.raldavan.model.instance.InstanceModel;
import com.raldavan.utils.EditTextUtils;
import com.raldavan.utils.StringUtils;
import com.raldavan.widget.LoadingDialog;
import com.raldavan.widget.MyEditText;
import com.raldavan.widget.ConfirmDialog;
import com.raldavan.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ActiveOrgToPersonV2Activity extends BaseNavActivity {
    @BindView(R.id.met_active_phone_num)
    MyEditText mPhoneNumEd;
    @BindView(R.id.btn_active_get_phone_code)
    TextView mGetPhoneCode;
    @BindView(R.id.btn_active_confirm)
    Button mConfirmBtn;
    @BindView(R.id.iv_active_see_pwd)
    AppCompatImageView mSeePwdIv;
    @BindView(R.id.met_active_phone_code)
    MyEditText mPhoneCodeEd;
    @BindView(R.id.met_active_pwd)
    MyEditText mPwdEd;
    @BindView(R.id.iv_met_registerv2_verification_pic)
    ImageView mVCodeShowView;
    @BindView(R.id.met_registerv2_verification)
    MyEditText mVCodeView;
    @BindView(R.id.met_registerv2_name)
    MyEditText mRegNameEt;
    @BindView(R.id.met_registerv2_depart)
    TextView mRegDepartTv;
    @BindView(R.id.ll_register_name)
    LinearLayout mRegNameLayout;
    @BindView(R.id.ll_register_depart)
    LinearLayout mRegDepartLayout;
    @BindView(R.id.ll_password)
    LinearLayout passwordLayout;

    /**
     * Set only by the department picker's submit button; stays null if nothing is picked, which
     * skips the department binding after registration.
     */
    private DepartMultiModel selectedDepart;
    private LoadingDialog progressDialog;
    //是否密码可见
    private boolean passwordVisible;
    //手机号
    private String phoneNum;
    //注册模式
    private boolean registerMode = true;
    /**
     * Current countdown timer, kept so stopCountdown can cancel it early, for example when a new
     * captcha is loaded.
     */
    private Subscription countdownSubscription;
    /**
     * Number shown on the get-code button; decremented once per tick and reset to 60 by
     * stopCountdown, so every countdown starts from 60.
     */
    private int countdownSeconds = 60;
    //密码
    private String password;
    /**
     * Server id of the last captcha image, set by loadCaptcha and sent with the captcha text in
     * sendVcode; it is null until a captcha load succeeds.
     */
    private String captchaId;
    /**
     * Captcha text as read in checkPhone2; sendVcode reuses this stored value rather than reading
     * the field again.
     */
    private String verificationCode = "";
    /**
     * Phone verification code, read from its field on each submit.
     */
    private String phoneCode;

    @Override
    protected BackDirection getBackDirection() {
        return BackDirection.LEFT;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_active_org_to_person_v2;
    }

    @Override
    protected void initData(Bundle extras) {

    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected void initView() {
        // initViews sets row visibility and starts the first captcha load; bindClickListeners then
        // wires the tap handlers.
        initViews();
        bindClickListeners();
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    /**
     * 绑定监听事件
     */
    private void bindClickListeners() {
        //刷新图形验证码
        RxView.clicks(mVCodeShowView).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // A tap on the captcha image fetches a new one, and loadCaptcha also stops any
                // running countdown so the get-code button becomes usable again.
                loadCaptcha();
            }
        });
        //获取手机验证码
        RxView.clicks(mGetPhoneCode).subscribe(new Action1<Void>() {
            @Override
            public void call(Void vod) {
                // While the countdown keeps this button disabled, its taps do not reach this
                // handler.
                checkPhone2();
            }
        });
        RxView.clicks(mConfirmBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Uses the current mode, which checkPhone2 may have switched to rebinding after
                // the user confirmed the other-organization dialog.
                submitBinding(registerMode);
                // Runs right after the request is started, so the get-code button becomes enabled
                // even while a countdown is still showing.
                mGetPhoneCode.setEnabled(true);
            }
        });
        RxView.clicks(mRegDepartLayout).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Departments can only be fetched with a non-empty organization auth code taken
                // from the stored instance info; otherwise only a toast is shown.
                if (AppConfig2.getInstanceInfo() != null
                        && !TextUtils.isEmpty(AppConfig2.getInstanceInfo().getOrganizationAuthCode())) {
                    loadDepartments(AppConfig2.getInstanceInfo().getOrganizationAuthCode());
                } else {
                    showToast("");
                }
            }
        });
    }

    /**
     * 获取所有的部门
     *
     * @param organizationAuthCode
     */
    private void loadDepartments(String organizationAuthCode) {
        // The loading indicator is hidden in both onSuccess and onFailure, so it never stays on
        // after the chain ends.
        showLoading();
        // Two chained requests: loginToOrg turns the auth code into an instance model, and flatMap
        // then fetches that instance's departments by its numeric id.
        addSubscription(RetrofitManager.getService()
                .loginToOrg("api/orgInstanceInfo", "4", organizationAuthCode)
                .flatMap(new Func1<Response<InstanceModel>, Observable<Response<List<DepartMultiModel>>>>() {
                    @Override
                    public Observable<Response<List<DepartMultiModel>>> call(
                            final Response<InstanceModel> instanceModelApiResponse) {
                        // A failed or empty first response becomes Observable.error carrying the
                        // server message, so the department request is skipped and the
                        // subscriber's onFailure runs.
                        if (instanceModelApiResponse.isSuccess() && instanceModelApiResponse.data != null) {
                            InstanceInfoModel instanceInfo
                                    = instanceModelApiResponse.data.getInstanceInfo();
                            return new DepartmentHelper(ActiveOrgToPersonV2Activity.this)
                                    .getDepartments(String.valueOf(instanceInfo.getId()));
                        } else {
                            return Observable.error(new Exception(instanceModelApiResponse.msg));
                        }
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<List<DepartMultiModel>>>() {
                    @Override
                    protected void onSuccess(Response<List<DepartMultiModel>> arrayApiResponse) {
                        hideLoading();
                        // The response data is copied into an ArrayList because the picker and its
                        // click handlers take that type.
                        showDepartPicker(new ArrayList<>(arrayApiResponse.data));
                    }

                    @Override
                    protected void onFailure(String msg) {
                        showToast("");
                        hideLoading();
                    }
                }));
    }

    /**
     * 显示部门选择
     *
     * @param list
     */
    private void showDepartPicker(final ArrayList<DepartMultiModel> list) {
        // The bottom dialog cannot be dismissed by back or an outside tap because of
        // setCancelable(false), so it closes only through its close or submit text.
        final Dialog dialog = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.bottom_depart_dialog, null);
        dialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // Widens the content to the full display width so the sheet spans the bottom edge.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.setCancelable(false);
        dialog.show();
        TextView closeTv = (TextView) contentView.findViewById(R.id.tv_close);
        TextView submitTv = (TextView) contentView.findViewById(R.id.tv_submit);
        final WheelView wheelView = (WheelView) contentView.findViewById(R.id.wv_list);
        wheelView.setCyclic(false);
        wheelView.setTextSize(20);
        wheelView.setAdapter(new com.bigkoo.pickerview.adapter.ArrayWheelAdapter<>(list));
        closeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        submitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the wheel's current index both for the label and for the stored
                // department, so the list must be non-empty for submit to work.
                mRegDepartTv.setText(list.get(wheelView.getCurrentItem()).getName());
                selectedDepart = list.get(wheelView.getCurrentItem());
                dialog.cancel();
            }
        });
    }

    /**
     * 检查手机号
     */
    private void checkPhone2() {
        // Stored in the field because sendVcode and submitBinding read phoneNum from it.
        phoneNum = mPhoneNumEd.getText().toString().trim();
        // Phone format is checked first; the captcha text is checked only after a valid number.
        if (!StringUtils.isValidPhone(phoneNum)) {
            ToastUtils
                    .makeText(getApplication(), getString(R.string.login_phone_null), Toast.LENGTH_SHORT)
                    .show();
        } else {
            //图形验证码不能为空
            verificationCode = mVCodeView.getText().toString().trim();
            if (TextUtils.isEmpty(verificationCode)) {
                ToastUtils.makeText(this, "", Toast.LENGTH_SHORT).show();
                return;
            }
            // Asks the server whether the number already belongs to an organization user; every
            // outcome except a non-success response ends in sendVcode or a dialog.
            addSubscription(RetrofitManager.getService().checkPhone("uc/checkLogin", phoneNum)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriber<Response<CheckPhoneModel>>() {

                        @Override
                        protected void onSuccess(Response<CheckPhoneModel> mApiResponse) {
                            if (!mApiResponse.isSuccess()) {
                                ToastUtils
                                        .makeText(getApplicationContext(), mApiResponse.msg, Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                // A null payload or an id of -1 falls through to sendVcode in the
                                // current mode.
                                if (mApiResponse.data != null
                                        && mApiResponse.data.getOrganizationUserId() != -1) {
                                    int organizationUserId = mApiResponse.data.getOrganizationUserId();
                                    // Example: if the server returns 42 and the stored
                                    // organization user id is also 42, the number is already bound
                                    // here; if it returns 57, the other-organization dialog is
                                    // shown; if it returns 0, the code is sent with no dialog.
                                    if (organizationUserId == AppConfig2.getOrganizationUserId()) {
                                        // 当前机构内的已有用户
                                        new ConfirmDialog(ActiveOrgToPersonV2Activity.this, "",
                                                "手机号已绑定当前机构，无需重复绑定。请直接通过手机号登录。", "", "")
                                                .setConfirmListener(new ConfirmDialog.ConfirmListener() {
                                                    @Override
                                                    public void onConfirm() {
                                                        // Clears the stored instance and switches the login
                                                        // type before opening the phone login screen, then
                                                        // closes this one.
                                                        AppConfig2.cleanInstance();
                                                        //更新登录类型
                                                        AppConfig2.loginType = 2;
                                                        openActivity(LoginActivityV5.class);
                                                        finish();
                                                    }
                                                }).show();
                                    } else if (organizationUserId != 0) {
                                        // 非0且非当前的userId，说明用户ID在其他机构
                                        new ConfirmDialog(ActiveOrgToPersonV2Activity.this, "",
                                                "手机号已绑定在其他机构，确定要绑定在当前机构吗？", "", "")
                                                .setConfirmListener(new ConfirmDialog.ConfirmListener() {
                                                    @Override
                                                    public void onConfirm() {
                                                        // Rebinding needs no password, name or department,
                                                        // so those rows are hidden before the code is sent.
                                                        passwordLayout.setVisibility(View.GONE);
                                                        mRegNameLayout.setVisibility(View.GONE);
                                                        mRegDepartLayout.setVisibility(View.GONE);
                                                        // This is the only place the mode becomes false, and
                                                        // nothing on this screen sets it back to true.
                                                        registerMode = false;
                                                        sendVcode();
                                                    }
                                                }).show();
                                    } else {
                                        sendVcode();
                                    }
                                } else {
                                    sendVcode();
                                }
                            }
                        }

                        @Override
                        protected void onFailure(String throwable) {
                            //开始发送验证码
                            sendVcode();
                        }
                    }));
        }
    }

    /**
     * 发送验证码
     */
    private void sendVcode() {
        // The countdown starts before the request, so the button is disabled at once whatever the
        // response turns out to be.
        startCountdown();
        // The type argument follows registerMode: "1" while registering and "4" after switching to
        // rebinding; the captcha id and text from the last load and check go along with it.
        addSubscription(RetrofitManager.getService().getVcSend("uc/vcsend", phoneNum, registerMode ? "1" : "4",
                "bookan", captchaId, verificationCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<Object>>() {

                    @Override
                    protected void onSuccess(Response<Object> objectApiResponse) {
                        // A non-zero code only shows the server message; the countdown already
                        // running is not stopped.
                        if (objectApiResponse.code != 0) {
                            ToastUtils
                                    .makeText(ActiveOrgToPersonV2Activity.this, objectApiResponse.msg,
                                            Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                    @Override
                    protected void onFailure(String throwable) {
                    }
                }));
    }

    /**
     * 加载验证码
     */
    private void loadCaptcha() {
        // Resetting the countdown first returns the get-code button to its idle state, because a
        // new captcha is needed before another code request.
        stopCountdown();
        addSubscription(RetrofitManager.getService().getVcCaptcha("uc/vccaptcha")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<VcCaptchaModel>>() {
                    @Override
                    protected void onSuccess(Response<VcCaptchaModel> captchaModel) {
                        if (captchaModel.code == 0 && captchaModel.data != null) {
                            // Replaces the stored id so the next sendVcode matches the image now
                            // shown.
                            captchaId = captchaModel.data.getUniqid();
                            //Base64 解码后显示验证码图片
                            byte[] bitmapArray;
                            // The image arrives as a Base64 string; decoding yields the raw bytes
                            // that Glide loads into the captcha view.
                            bitmapArray = Base64.decode(captchaModel.data.getImage(), Base64.DEFAULT);
                            GlideUtils.with(AppContext.context).load(bitmapArray)
                                    .into(mVCodeShowView);
                        } else {
                            //显示验证码失败的提示
                            ToastUtils.makeText(ActiveOrgToPersonV2Activity.this, captchaModel.msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    protected void onFailure(String throwable) {
                    }
                }));
    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {

        // Emits immediately and then every second, limited to 60 emissions. Example: the tick at 0
        // s shows 60, the tick at 1 s shows 59, and the 60th tick at 59 s shows 1, after which
        // take completes and onCompleted resets the button.
        countdownSubscription = Observable
                .interval(0L, 1L, TimeUnit.SECONDS)
                .take(60)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        // Completion and error both go through stopCountdown, which re-enables the
                        // button and resets the counter to 60.
                        stopCountdown();
                    }

                    @Override
                    public void onError(Throwable e) {
                        stopCountdown();
                    }

                    @Override
                    public void onNext(Object aLong) {
                        onTick((Long) aLong);
                    }

                    public void onTick(Long lng) {
                        // Observed on the main thread, so these view updates are allowed here.
                        mGetPhoneCode.setEnabled(false);
                        mGetPhoneCode.setText(countdownSeconds + "");
                        countdownSeconds--;
                    }
                });
        // The countdown is also handed to addSubscription, the same way as the network requests.
        addSubscription(countdownSubscription);
    }

    /**
     * 停止倒计时
     */
    private void stopCountdown() {
        // The null check makes this safe to call before any countdown has started, such as during
        // the first captcha load in initViews.
        if (countdownSubscription != null && !countdownSubscription.isUnsubscribed()) {
            countdownSubscription.unsubscribe();
        }
        mGetPhoneCode.setEnabled(true);
        mGetPhoneCode.setText("");
        countdownSeconds = 60;
    }

    /**
     * 提交绑定信息
     *
     * @param registerMode 注册
     */
    private void submitBinding(boolean registerMode) {
        // Both values are read fresh from the fields, so a number edited after the code was sent
        // is what gets submitted.
        phoneCode = mPhoneCodeEd.getText().toString().trim();
        phoneNum = mPhoneNumEd.getText().toString().trim();

        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtils
                    .makeText(getApplication(), "", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (TextUtils.isEmpty(phoneCode)) {
            ToastUtils
                    .makeText(getApplication(), "", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // Holds either the register request or the rebind request; both are subscribed the same
        // way below.
        Observable<Response<InstanceModel>> observable;
        if (registerMode) {
            //注册
            password = mPwdEd.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                ToastUtils.makeText(getApplication(), "", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            //判断
            if (AppConfig2.getInstanceInfo() != null && "".equalsIgnoreCase(
                    AppConfig2.getInstanceInfo().getOrganizationAuthCode())) {
                if (TextUtils.isEmpty(mRegNameEt.getText().toString().trim())) {
                    ToastUtils.makeText(this, "", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(mRegDepartTv.getText().toString().trim())) {
                    ToastUtils.makeText(this, "", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Falls back to an empty name when the field has no text, which is the case when the
            // name row is hidden.
            String name = mRegNameEt.getText() != null ? mRegNameEt.getText().toString().trim() : "";
            // Register call: it sends the stored organization user id, the fixed value 4, the
            // name, the password, the phone and the phone code.
            observable = RetrofitManager.getService()
                    .activeOrgToPerson("uc/register", AppConfig2.getOrganizationUserId(), 4,
                            name, password, phoneNum, phoneCode);
        } else {
            //重绑
            observable = RetrofitManager.getService()
                    .reBingOrgV2ForID("uc/reBinding", phoneNum, phoneCode, String.valueOf(AppConfig2.getOrganizationUserId()), 4);
        }
        addSubscription(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<InstanceModel>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The button is disabled before the request goes out, so repeated taps
                        // cannot send a second submission; every non-success branch enables it
                        // again.
                        mConfirmBtn.setEnabled(false);
                        mConfirmBtn.setText("");
                    }

                    @Override
                    protected void onSuccess(Response<InstanceModel> mApiResponse) {

                        // Code 2 switches to phone login and opens LoginActivityV5 without
                        // finishing this screen.
                        if (mApiResponse.code == 2) {
                            mConfirmBtn.setEnabled(true);
                            mConfirmBtn.setText(getString(R.string.bind));
                            AppConfig2.loginType = 2;
                            ToastUtils.makeText(getApplication(),
                                    "", Toast.LENGTH_SHORT).show();
                            openActivity(LoginActivityV5.class);
                            return;
                        }

                        if (mApiResponse.code != 0) {

                            mConfirmBtn.setEnabled(true);
                            mConfirmBtn.setText(getString(R.string.bind));

                            ToastUtils.makeText(getApplication(), mApiResponse.msg, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            //注册成功
                            AppConfig2.loginType = 1;
                            // The returned instance is stored before the check below, so that
                            // check reads the new instance's auth code, not the one present when
                            // the screen opened.
                            AppConfig2.setInstance(mApiResponse.data);
                            // A department is bound only when registering, when the new auth code
                            // is empty and when one was picked; otherwise the app goes straight to
                            // SplashActivity.
                            if (AppConfig2.getInstanceInfo() != null && "".equalsIgnoreCase(
                                    AppConfig2.getInstanceInfo().getOrganizationAuthCode())
                                    && registerMode && selectedDepart != null) {
                                new DepartmentHelper(ActiveOrgToPersonV2Activity.this)
                                        .bindDepartment(selectedDepart.getId(), new DepartmentHelper.Callback() {
                                            @Override
                                            public void onSuccess() {
                                                finish();
                                                openActivity(SplashActivity.class);
                                            }

                                            @Override
                                            public void onFailure(String errorMsg) {
                                                finish();
                                                openActivity(SplashActivity.class);
                                            }
                                        });
                            } else {
                                finish();
                                openActivity(SplashActivity.class);
                            }
                        }
                    }

                    @Override
                    protected void onFailure(String throwable) {
                        // A transport failure restores the button and shows the error text.
                        mConfirmBtn.setEnabled(true);
                        mConfirmBtn.setText(getString(R.string.bind));
                        ToastUtils.makeText(getApplication(), throwable + "",
                                Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    private void initViews() {
        setNavTitle("");
        // The name and department rows are shown only when the stored auth code is exactly empty;
        // missing instance info or any other code hides them.
        if (AppConfig2.getInstanceInfo() != null && "".equalsIgnoreCase(
                AppConfig2.getInstanceInfo().getOrganizationAuthCode())) {
            mRegNameLayout.setVisibility(View.VISIBLE);
            mRegDepartLayout.setVisibility(View.VISIBLE);
        } else {
            mRegNameLayout.setVisibility(View.GONE);
            mRegDepartLayout.setVisibility(View.GONE);
        }
        mSeePwdIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between plain and masked text, swaps the eye icon, and moves the cursor
                // to the end in both cases so typing continues after the last character.
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    //显示为明码
                    mPwdEd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mSeePwdIv.setImageResource(R.drawable.open_eye);
                    EditTextUtils.moveCursorToEnd(mPwdEd);
                } else {
                    mPwdEd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mSeePwdIv.setImageResource(R.drawable.close_eye);
                    EditTextUtils.moveCursorToEnd(mPwdEd);
                }
            }
        });
        // Loads the first captcha at startup so captchaId is set before the first get-code tap.
        loadCaptcha();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
