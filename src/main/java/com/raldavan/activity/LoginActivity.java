/*
 * Signs a user in either with a mobile number and its code or password, or with an organization
 * account name and password, picking the path by whether the trimmed name passes
 * StringUtils.isMobile. A successful login saves instance and account data to preferences and
 * AppConfig2, then calls loadSkin. loadSkin applies a default or downloaded theme and then calls
 * loadAds, whose handleAds opens either the ad screen or the home screen and finishes this one.
 * The back key and the toolbar up arrow skip login: they reuse AppConfig2.defaultInstance or fetch
 * an instance, and open LoginV2Activity if that fails. On start the screen also asks for external
 * storage write permission, and keeps offering dialogs and the app settings page until it is
 * granted or the user cancels, which kills the process.
 */
package com.raldavan.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.jakewharton.rxbinding.view.RxView;
import rx.functions.Action1;
import com.dd.processbutton.iml.ActionProcessButton;
import com.raldavan.activity.loginv2.LoginV2Activity;
import com.badoo.mobile.util.WeakHandler;
import com.raldavan.api.ApiClient;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.base.ActivityStack;
import com.raldavan.base.BaseActivity;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppFlags;
import com.raldavan.config.AppContext;
import com.raldavan.model.ADV2;
import com.raldavan.model.ADsV2;
import com.raldavan.model.BaseResponse;
import com.raldavan.model.ExpireTime;
import com.raldavan.model.instance.InstanceModel;
import com.raldavan.model.OrgLoginData;
import com.raldavan.model.PersonLoginData;
import com.raldavan.model.SkinModel;
import com.raldavan.utils.JsonUtils;
import com.raldavan.utils.Logger;
import com.raldavan.utils.PrefsUtils;
import com.raldavan.utils.EventTracker;
import com.raldavan.utils.StringUtils;
import com.raldavan.utils.network.NetworkUtils;
import com.raldavan.widget.LoadingDialog;
import com.raldavan.widget.MyEditText;
import com.raldavan.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import skin.support.SkinCompatManager;
import skin.support.design.app.SkinMaterialViewInflater;
import skin.support.actionprocessbutton.app.SkinActionProcessButtonInflater;
import skin.support.segmentgroup.app.SkinSegmentGroupInflater;
import skin.support.cardview.app.SkinCardViewInflater;
import com.lzy.okserver.OkDownload;
import com.lzy.okgo.OkGo;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okgo.model.Progress;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.File;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity {
    /* 获取手机验证码按钮时间 */
    private int countdownSeconds = 60;
    /* 手机号码/用户名 */
    private String userName;
    /* 密码/验证码 */
    private String userPassword;

    /**
     * Fields marked with BindView are filled by ButterKnife from the inflated layout, so none of
     * them may be read before that binding has run.
     */
    @BindView(R.id.common_toolbar_title_tv)
    TextView tvTitle;

    @BindView(R.id.common_toolbar)
    Toolbar mToolbar;

    @BindView(R.id.cb_login_remember_pwd)
    CheckBox mCbRememberPwd;

    @BindView(R.id.login_tv_how_get_org)
    TextView mGetOrgAccount;

    /**
     * Progress button driven by value: onLoginStarted sets 20 to show activity, onLoginFailed sets
     * -1, and resetLoginButton returns it to 0 with its normal text.
     */
    @BindView(R.id.login_btn_login)
    ActionProcessButton mLoginBtn;

    /**
     * Custom edit text whose clear icon is hidden while a code countdown locks the number, and
     * shown again when the countdown ends or the request fails.
     */
    @BindView(R.id.login_et_usrname)
    MyEditText mEtUserName;

    @BindView(R.id.login_et_usrpasswd)
    MyEditText mEtPassword;

    @BindView(R.id.login_get_phone_code)
    TextView mGetPhoneCode;

    @BindView(R.id.login_error_content)
    TextView mTvError;

    /**
     * Container for mTvError; it is switched between VISIBLE and INVISIBLE rather than GONE, so
     * the form layout keeps its space when no error shows.
     */
    @BindView(R.id.login_error_content_linear)
    LinearLayout mLinearLayoutErrorContent;

    /**
     * Kept in a field so the close button's listener can dismiss it; it is replaced each time the
     * popup opens and set to null once closed.
     */
    private PopupWindow orgPopupWindow;

    /**
     * Created on the first showLoading call and reused afterwards, so its message is fixed at
     * creation.
     */
    private LoadingDialog loadingDialog;

    /**
     * Carries the countdown runnables posted by requestPhoneCode; a message whose what is 0 opens
     * HomeActivity, and returning false leaves the message unconsumed. The code request's onError
     * clears every pending runnable and message here.
     */
    private WeakHandler countdownHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                openActivity(HomeActivity.class);
            }
            return false;
        }
    });


    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initData(Bundle extras) {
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
    protected View getHeaderView() {
        return null;
    }


    /**
     * Shared by the runtime permission request and every launch of the app settings page, so both
     * onRequestPermissionsResult and onActivityResult filter on this one code.
     */
    private static final int REQUEST_CODE_STORAGE = 1;

    /**
     * Only the first entry is ever checked, but requestPermissions needs an array.
     */
    private String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Counts returns from the settings page with the permission still denied: the first such
     * return reopens settings with a toast, and any later one shows a blocking dialog instead.
     */
    private int permissionRequestCount = 0;

    /**
     * The permission request is asynchronous, so the toolbar and listeners are set up right away
     * whether or not storage access is held yet; the answer arrives later in
     * onRequestPermissionsResult.
     */
    @Override
    protected void initView() {
        if (ContextCompat.checkSelfPermission(this, storagePermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, storagePermissions, REQUEST_CODE_STORAGE);
        }

        // Marks the standalone mode, the same value goHomeOrSelectInstance and requestInstanceInfo
        // set; doLogin later overwrites it with 0 before an organization login, or with 1 after a
        // personal login that returns an instance.
        AppConfig2.loginType = 2;
        initToolbarAndListeners();
    }

    /**
     * Last permission dialog shown, kept so onActivityResult can dismiss it once the permission
     * has been granted in settings.
     */
    private AlertDialog permissionDialog;

    /**
     * Handles only a denial of the storage request; a grant, or an empty result array from an
     * interrupted request, falls through with nothing shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //只在高于6.0才申请权限
        if (requestCode == REQUEST_CODE_STORAGE && (Build.VERSION.SDK_INT >= 23)) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // True when the user denied without choosing never to be asked again, so asking
                // again in place can still bring up the system prompt; false means the prompt will
                // not appear, so the other branch sends the user to app settings.
                if (shouldShowRequestPermissionRationale(permissions[0])) {
                    permissionDialog = null;
                    // Not cancelable, so the user must pick a button; a renewed request comes back
                    // through this same method with the new answer.
                    permissionDialog = new AlertDialog.Builder(this)
                            .setTitle("存储权限不可用")
                            .setMessage("")
                            .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Checks again before asking, in case the permission was
                                    // granted while the dialog was open.
                                    if (ContextCompat.checkSelfPermission(LoginActivity.this, storagePermissions[0]) != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(LoginActivity.this, storagePermissions, REQUEST_CODE_STORAGE);
                                    }
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining ends this screen and then kills the whole app
                                    // process, not only the activity.
                                    finish();
                                    Process.killProcess(Process.myPid());
                                }
                            })
                            .setCancelable(false)
                            .show();
                } else {
                    permissionDialog = null;
                    permissionDialog = new AlertDialog.Builder(this)
                            .setTitle("存储权限不可用")
                            .setMessage("请在-应用设置-权限-中允许")
                            .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens this app's details page in system settings; on return
                                    // onActivityResult runs with REQUEST_CODE_STORAGE and checks
                                    // the permission again.
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivityForResult(intent, REQUEST_CODE_STORAGE);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    Process.killProcess(Process.myPid());
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            }
        }
    }

    /**
     * Runs on return from the app settings page and decides, from the live permission state,
     * whether to prompt again or close the open dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //只在高于6.0才申请权限
        if (requestCode == REQUEST_CODE_STORAGE && (Build.VERSION.SDK_INT >= 23)) {

            if (ContextCompat.checkSelfPermission(this, storagePermissions[0]) != PackageManager.PERMISSION_GRANTED) { //否 再次申请
                // First return without the permission: reopen settings straight away with a short
                // hint and no dialog; permissionRequestCount makes later returns take the dialog
                // path.
                if (permissionRequestCount == 0) {
                    permissionRequestCount++;
                    ToastUtils.makeText(getApplication(), "请允许存储权限", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivityForResult(intent, REQUEST_CODE_STORAGE);
                } else {
                    permissionDialog = null;
                    // Later returns without the permission show the same blocking choice as
                    // onRequestPermissionsResult: open settings again, or cancel and kill the
                    // process.
                    permissionDialog = new AlertDialog.Builder(LoginActivity.this)
                            .setTitle("存储权限不可用")
                            .setMessage("请在-应用设置-权限-中允许")
                            .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivityForResult(intent, REQUEST_CODE_STORAGE);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    Process.killProcess(Process.myPid());
                                }
                            })
                            .setCancelable(false)
                            .show();
                }

            } else { // 是
                // Permission granted: close any permission dialog still on screen; the isShowing
                // check covers a dialog already closed by its own button.
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }
            }
        }
    }

    /**
     * Shows the get-code button only while the trimmed account text passes StringUtils.isMobile.
     * It is called on focus change, on every text change and on the Next key, so the button
     * appears as soon as the typed text qualifies.
     */
    private void updateGetCodeVisibility() {
        if (StringUtils.isMobile(mEtUserName.getText().toString().trim().toString())) {
            mGetPhoneCode.setVisibility(View.VISIBLE);
        } else {
            mGetPhoneCode.setVisibility(View.GONE);
        }
    }

    /**
     * The toolbar up arrow takes the same route as the back key rather than simply closing the
     * screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                goHomeOrSelectInstance();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * With a cached default instance, it becomes the active instance, is saved under
     * "instanceInfo" and home opens at once; without one, requestInstanceInfo fetches it first.
     * Either way this screen finishes only after a destination is chosen.
     */
    private void goHomeOrSelectInstance() {
        // 单机登录，当前在单机登录界面，跳转到首页
        AppConfig2.loginType = 2;
        if (AppConfig2.defaultInstance != null) {
            AppConfig2.setInstance(AppConfig2.defaultInstance);
            PrefsUtils.putString("instanceInfo",
                    JsonUtils.toJson(AppConfig2.defaultInstance));
            openActivity(HomeActivity.class);
            finish();
        } else {//单机版实例化
            requestInstanceInfo();
        }
    }

    /**
     * Both requestInstanceInfo callbacks call this with false, so the dialog never stays up after
     * the request ends.
     */
    private void showLoading(boolean show) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this, LoadingDialog.LoadingStyle.CIRCLE);
            loadingDialog.setMessage("加载默认资源中...");
        }

        if (show) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    /**
     * Fetches a fixed instance by id on an IO thread and handles the result on the main thread. On
     * status 0 the instance is saved, made active and cached as AppConfig2.defaultInstance, so the
     * next back press takes the quick path in goHomeOrSelectInstance. Any other status, or a
     * network error, opens LoginV2Activity instead.
     */
    private void requestInstanceInfo() {
        AppConfig2.loginType = 2;
        showLoading(true);
        addSubscription(ApiClient.getService().getInstanceById("Organization.instanceById", 17483)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<BaseResponse<InstanceModel>>() {
                    @Override
                    protected void onSuccess(BaseResponse<InstanceModel> instanceInfoBeanBaseResponse) {
                        showLoading(false);
                        if (instanceInfoBeanBaseResponse.status == 0) {
                            PrefsUtils.putString("instanceInfo",
                                    JsonUtils.toJson(instanceInfoBeanBaseResponse.data));
                            AppConfig2.defaultInstance = instanceInfoBeanBaseResponse.data;
                            AppConfig2.setInstance(instanceInfoBeanBaseResponse.data);
                            openActivity(HomeActivity.class);
                            finish();
                        } else {
                            Logger.e("111111111");
                            openActivity(LoginV2Activity.class);
                            finish();
                        }
                    }

                    @Override
                    protected void onError(String msg) {
                        showLoading(false);
                        Logger.e("222222222");
                        openActivity(LoginV2Activity.class);
                        finish();
                    }
                }));
    }


    /**
     * Sets up the toolbar title and up arrow and wires every input listener; it runs once from
     * initView, after the views are bound.
     */
    public void initToolbarAndListeners() {
        mToolbar.setTitle("");
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getText(R.string.app_name));
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // In endless mode any progress between 1 and 99, such as the 20 set by onLoginStarted,
        // shows a running animation rather than a fill level.
        mLoginBtn.setMode(ActionProcessButton.Mode.ENDLESS);
        // 显示文本
        mGetOrgAccount.setText(Html.fromHtml(getString(R.string.login_get_account_tips)));

        // 用户名框焦点改变监听
        mEtUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateGetCodeVisibility();
            }
        });

        // 用户名框文本变化监听
        mEtUserName.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateGetCodeVisibility();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 用户名框键盘形式监听
        mEtUserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false after the update lets the keyboard's default Next behaviour
                // still move focus to the password field.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    updateGetCodeVisibility();
                }
                return false;
            }
        });

        // 密码框键盘回车触发登录
        mEtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key hides the keyboard and logs in directly; returning true consumes
                // the action so nothing else handles it.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    doLogin();
                    return true;
                }
                return false;
            }
        });

        // 监听记住密码选项
        mCbRememberPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EventTracker.trackRememberPassword(isChecked?1:0);
            }

        });

        //登陆按钮按下事件
        RxView.clicks(mLoginBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void avoid) {
                doLogin();
            }
        });

        //获取手机验证码事件
        RxView.clicks(mGetPhoneCode).subscribe(new Action1<Void>() {
            @Override
            public void call(Void avoid) {
                requestPhoneCode();
            }
        });

        //获取机构账号事件
        RxView.clicks(mGetOrgAccount).subscribe(new Action1<Void>() {
            @Override
            public void call(Void avoid) {
                showHowGetOrgPopup();
                // Tracks the opening of the popup under the same page id used by this screen's
                // other tracking calls.
                EventTracker.recordEvent(20002);
            }
        });

    }

    /**
     * Builds a full-screen, focusable popup with the account instructions and anchors it under the
     * toolbar; the close icon is the only control inside it.
     */
    private void showHowGetOrgPopup() {
        View orgContentView = View.inflate(this, R.layout.popupwindow_hao_get_org, null);
        ImageView ivClose = (ImageView) orgContentView.findViewById(R.id.popup_get_org_close);
        TextView threeHowGetOrg = (TextView) orgContentView.findViewById(R.id.how_get_org_3);
        threeHowGetOrg.setText(Html.fromHtml(getString(R.string.how_get_org_3)));

        orgPopupWindow = new PopupWindow(orgContentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        orgPopupWindow.setTouchable(true);
        orgPopupWindow.setOutsideTouchable(true);
        // An empty but non-null background drawable is what lets the popup close on outside
        // touches and the back key on older platform versions.
        orgPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        orgPopupWindow.showAsDropDown(mToolbar, 0, 0);

        //设置顶部关闭按钮的监听
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orgPopupWindow.dismiss();
                orgPopupWindow = null;
            }
        });
    }

    /**
     * Reads the trimmed number and, if it passes StringUtils.isMobile, starts the visible
     * countdown right away, before the server answers, then sends the code request.
     */
    private void requestPhoneCode() {
        userName = mEtUserName.getText().toString().trim();

        if (!StringUtils.isMobile(userName)) {
            mLinearLayoutErrorContent.setVisibility(View.VISIBLE);
            mTvError.setText(getString(R.string.login_phone_null));
        } else {
            // Each run decrements countdownSeconds and reposts itself after 1000 ms until it
            // reaches zero. Starting from 60, the first run shows 59 at once and the sixtieth run,
            // about 59 seconds later, hits 0, restores the button and number field and resets the
            // count to 60.
            Runnable countdownTask = new Runnable() {
                @Override
                public void run() {
                    countdownSeconds--;
                    if (countdownSeconds == 0) {
                        mGetPhoneCode.setText(getText(R.string.login_phone_code));
                        mGetPhoneCode.setEnabled(true);
                        mEtUserName.setEnabled(true);
                        mEtUserName.setClearIconVisible(true);
                        countdownSeconds = 60;
                    } else {
                        mGetPhoneCode.setText(countdownSeconds + "秒后重新获取");
                        countdownHandler.postDelayed(this, 1000);
                    }
                }
            };
            countdownHandler.post(countdownTask);

            addSubscription(ApiClient.getService().getPhoneCode("User.verifyCode", userName, "0")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriber<BaseResponse<ExpireTime>>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            setLoginInputsEnabled(false);
                            mGetPhoneCode.setEnabled(false);
                        }

                        @Override
                        protected void onSuccess(BaseResponse<ExpireTime> response) {
                            // The server refused: its errorCode text is shown and the inputs
                            // unlock, but the countdown keeps running, so the code button stays
                            // disabled until it reaches zero.
                            if (response.status != 0) {
                                mLinearLayoutErrorContent.setVisibility(View.VISIBLE);
                                mTvError.setText(response.errorCode);
                                setLoginInputsEnabled(true);
                                mEtUserName.setClearIconVisible(true);
                                EventTracker.trackVerifyCode(userName, 0,
                                        20002);
                            } else {
                                // Success re-enables the login inputs but then locks the number
                                // field until the countdown ends, so the code cannot be used with
                                // a different number. Resetting the count to 60 restarts it: if
                                // the reply lands when it shows 58, the next tick shows 59.
                                setLoginInputsEnabled(true);
                                countdownSeconds = 60;
                                mEtUserName.setEnabled(false);
                                mEtUserName.setClearIconVisible(false);
                                mLinearLayoutErrorContent.setVisibility(View.INVISIBLE);
                                EventTracker.trackVerifyCode(userName, 1,
                                        20002);
                            }
                        }

                        @Override
                        protected void onError(String msg) {
                            // A failed request stops the countdown by clearing the handler, makes
                            // the code button usable again at once, and shows the failure message.
                            setLoginInputsEnabled(true);
                            countdownHandler.removeCallbacksAndMessages(null);
                            mGetPhoneCode.setText(getText(R.string.login_phone_code));
                            mGetPhoneCode.setEnabled(true);
                            countdownSeconds = 60;
                            resetLoginButton();
                            mLinearLayoutErrorContent.setVisibility(View.VISIBLE);
                            mTvError.setText(getText(R.string.login_phone_code_fail));
                            EventTracker.trackVerifyCode(userName, 0,
                                    20002);
                        }
                    }));
        }
    }

    /**
     * Switches the login button and both text fields together; the get-code button is not touched
     * and is managed by the countdown.
     */
    private void setLoginInputsEnabled(boolean enabled) {
        if (enabled) {
            mLoginBtn.setEnabled(true);
            mEtPassword.setEnabled(true);
            mEtUserName.setEnabled(true);
        } else {
            mLoginBtn.setEnabled(false);
            mEtPassword.setEnabled(false);
            mEtUserName.setEnabled(false);
        }
    }

    /**
     * Progress 0 returns the button from its progress or error state to normal, alongside the
     * restored login text.
     */
    private void resetLoginButton() {
        mLoginBtn.setText(getString(R.string.login_login));
        mLoginBtn.setProgress(0);
    }

    /**
     * The untrimmed account text is kept in the userName field, not in the Bundle, so it carries
     * over to the next onResume of this same instance through restoreSavedAccount.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        userName = mEtUserName.getText().toString();
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Puts userName back into the field first; only when that leaves it blank are the saved name
     * and, if "isCheckBox" is true, the saved password loaded from preferences. For example, with
     * nothing typed, a saved name and the flag false, the name fills in and the password is set to
     * empty, so the password field is left unchanged.
     */
    public void restoreSavedAccount() {
        mEtUserName.setText(userName);

        if (TextUtils.isEmpty(mEtUserName.getText().toString().trim())) {
            userName = PrefsUtils.getString("userName", "");
            userPassword = PrefsUtils.getBoolean("isCheckBox", false) ? PrefsUtils.getString("userPassword", "") : "";
        }

        if (!StringUtils.isEmpty(userName)) {
            mEtUserName.setText(userName);
            if (!StringUtils.isEmpty(userPassword)) {
                mEtPassword.setText(userPassword);
            }
        } else {
            // Nothing to restore: both fields are cleared, and the cursor below goes to position
            // 0.
            mEtUserName.setText("");
            mEtPassword.setText("");
        }
        // Puts the cursor after the restored name so typing continues at the end of it.
        mEtUserName.setSelection(userName.length());
    }


    /**
     * Starts the analytics page, records the resume event, then restores saved credentials; intent
     * extras "username" and "userpassword" are applied after that, so non-empty extras take
     * precedence over the restored values.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);

        EventTracker.onEvent(9999, 20002);
        restoreSavedAccount();

        if (getIntent().getExtras() != null) {
            String userNameExtra = getIntent().getExtras().getString("username");
            String passwordExtra = getIntent().getExtras().getString("userpassword");
            if (!StringUtils.isEmpty(userNameExtra)) {
                mEtUserName.setText(userNameExtra);
            }
            if (!StringUtils.isEmpty(passwordExtra)) {
                mEtPassword.setText(passwordExtra);
            }
        }
    }

    /**
     * Closes the analytics page opened in onResume and records the pause event under the same page
     * id.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);

        EventTracker.onEvent(9998,
                20002);
    }

    /**
     * Locks every input and puts the button into its running animation for the time the login
     * request is in flight.
     */
    private void onLoginStarted() {
        setLoginInputsEnabled(false);
        mLoginBtn.setProgress(20);
    }

    /**
     * Progress -1 is set and then replaced by resetLoginButton's 0 in the same call; the lasting
     * effects are the unlocked inputs and the failure message.
     */
    private void onLoginFailed() {
        mLoginBtn.setProgress(-1);
        setLoginInputsEnabled(true);
        resetLoginButton();

        mLinearLayoutErrorContent.setVisibility(View.VISIBLE);
        mTvError.setText(getText(R.string.login_failure));
    }

    /**
     * Hides any old error, reads trimmed inputs and refuses to send a request when either is empty
     * or there is no network. A name passing StringUtils.isMobile goes to the personal login, any
     * other to the organization login, and both successful paths end in loadSkin.
     */
    private void doLogin() {
        mLinearLayoutErrorContent.setVisibility(View.INVISIBLE);

        userName = mEtUserName.getText().toString().trim();
        userPassword = mEtPassword.getText().toString().trim();

        if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(userPassword)) {
            mLinearLayoutErrorContent.setVisibility(View.VISIBLE);
            mTvError.setText(getString(R.string.login_usr_passwd_null));
        } else if (!NetworkUtils.isConnected(LoginActivity.this)) {
            mLinearLayoutErrorContent.setVisibility(View.VISIBLE);
            mTvError.setText(getString(R.string.networking_unconnected));
        } else {
            if (StringUtils.isMobile(userName)) {
                addSubscription(ApiClient.getService().loginToPersonOld("User.login", "4", userPassword, userName, 1)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ApiSubscriber<BaseResponse<PersonLoginData>>() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                onLoginStarted();
                            }

                            @Override
                            protected void onSuccess(BaseResponse<PersonLoginData> response) {
                                if (response.status != 0) {
                                    mLinearLayoutErrorContent.setVisibility(View.VISIBLE);
                                    mTvError.setText(response.errorCode);
                                    setLoginInputsEnabled(true);
                                    resetLoginButton();
                                    EventTracker.trackLogin(userName, 0);
                                } else {
                                    // The personal account has no instance yet: the number, code
                                    // and remember choice go to PersonBindOrgActivity and the
                                    // session key is kept in AppConfig2. This screen is not
                                    // finished, so its inputs are unlocked for when the user
                                    // returns.
                                    if (response.data.getInstanceInfo() == null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("phone", userName);
                                        bundle.putString("phoneCode", userPassword);
                                        bundle.putBoolean("isChecked", mCbRememberPwd.isChecked());
                                        AppConfig2.userKey = response.data.getKey();
                                        openActivity(PersonBindOrgActivity.class, bundle);
                                        setLoginInputsEnabled(true);
                                        resetLoginButton();
                                        EventTracker.trackLogin(userName, 1);
                                    } else {
                                        // Personal login with an instance: the instance, user and
                                        // organization control data are saved as JSON before
                                        // AppConfig2.setInstance makes the response the active
                                        // instance.
                                        AppConfig2.loginType = 1;//个人账号登录

                                        mLinearLayoutErrorContent.setVisibility(View.INVISIBLE);
                                        PrefsUtils.putString("instanceInfo",
                                                JsonUtils.toJson(response.data.getInstanceInfo()));
                                        PrefsUtils.putString("userControlInfo",
                                                JsonUtils.toJson(response.data.getUserInfo()));
                                        PrefsUtils.putString("orgControlInfo",
                                                JsonUtils.toJson(response.data.getOrgUserInfo()));

                                        AppConfig2.setInstance(response.data);

                                        PrefsUtils.putString("userName", userName);
                                        PrefsUtils.putString("userkey", response.data.getKey());

                                        // The password and remember flag are written only when
                                        // getPasswordType() returns 1; otherwise whatever was
                                        // saved by an earlier login stays in preferences.
                                        if (response.data.getPasswordType() == 1) {
                                            PrefsUtils.putString("userPassword", userPassword);
                                            if (mCbRememberPwd.isChecked()) {
                                                PrefsUtils.putBoolean("isCheckBox", true);
                                            } else {
                                                PrefsUtils.putBoolean("isCheckBox", false);
                                            }
                                        }

                                        // Read from AppConfig2 after setInstance, so setInstance
                                        // must run before this line for "orgid" to match the new
                                        // login.
                                        PrefsUtils.putString("orgid", String.valueOf(AppConfig2.getInstanceId()));
                                        PrefsUtils.putBoolean("isFirstLogin", true);
                                        PrefsUtils.putBoolean("isLogined", true);
                                        // Continues to the skin and ad steps; this screen finishes
                                        // only when handleAds picks the next one.
                                        loadSkin();
                                        EventTracker.trackLogin(userName, 1);
                                    }
                                }
                            }

                            @Override
                            protected void onError(String msg) {
                                onLoginFailed();
                                EventTracker.trackLogin(userName, 0);
                            }
                        }));

            } else {
                // Set before the request is sent, so it stays 0 even if the organization login
                // then fails.
                AppConfig2.loginType = 0;//组织账号登录
                addSubscription(ApiClient.getService().loginToOrg("OrganizationUser.login", "3", "4", userName, userPassword)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ApiSubscriber<BaseResponse<OrgLoginData>>() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                onLoginStarted();
                            }

                            @Override
                            protected void onSuccess(BaseResponse<OrgLoginData> response) {
                                if (response.status != 0) {
                                    mLinearLayoutErrorContent.setVisibility(View.VISIBLE);
                                    mTvError.setText(response.errorCode);
                                    setLoginInputsEnabled(true);
                                    resetLoginButton();
                                    EventTracker.trackLogin(userName, 0);
                                } else {
                                    mLinearLayoutErrorContent.setVisibility(View.INVISIBLE);
                                    PrefsUtils.putString("instanceInfo",
                                            JsonUtils.toJson(response.data.getInstanceInfo()));
                                    // Removes personal user data saved by an earlier personal
                                    // login, so only organization data sits beside the new
                                    // instance.
                                    PrefsUtils.remove("userControlInfo");
                                    PrefsUtils.putString("orgControlInfo",
                                            JsonUtils.toJson(response.data.getOrgUserInfo()));

                                    AppConfig2.setInstance(response.data);//保存之前把个人账号退出登录

                                    PrefsUtils.putString("userName", userName);
                                    // The password is kept only when the remember box is checked,
                                    // and otherwise overwritten with an empty string;
                                    // restoreSavedAccount also checks "isCheckBox" before using
                                    // it.
                                    PrefsUtils.putString("userPassword", mCbRememberPwd.isChecked() ? userPassword : "");
                                    if (mCbRememberPwd.isChecked()) {
                                        PrefsUtils.putBoolean("isCheckBox", true);
                                    } else {
                                        PrefsUtils.putBoolean("isCheckBox", false);
                                    }
                                    PrefsUtils.putString("orgid", String.valueOf(AppConfig2.getInstanceId()));
                                    PrefsUtils.putBoolean("isFirstLogin", true);
                                    PrefsUtils.putBoolean("isLogined", true);

                                    loadSkin();
                                    EventTracker.trackLogin(userName, 1);
                                }
                            }

                            @Override
                            protected void onError(String msg) {
                                onLoginFailed();
                                EventTracker.trackLogin(userName, 0);
                            }
                        }));

            }
        }
    }

    /**
     * Asks for the active instance's skin for this platform and screen size. A bad status, null
     * data, an error, skin id 0 or an empty file URL all restore the default theme. An existing
     * file is loaded directly, and a missing one is downloaded first, with SkinDownloadListener
     * applying it. Every path ends in exactly one call to loadAds.
     */
    public void loadSkin() {
        addSubscription(ApiClient.getService()
                .getSkinOld("Organization.skinCustom",
                        AppConfig2.getInstanceId() + "",
                        "android",
                        AppContext.getScreenSize() + "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<BaseResponse<SkinModel>>() {
                    @Override
                    protected void onSuccess(
                            BaseResponse<SkinModel> response) {
                        if (response.status == 0 && response.data != null) {
                            int skinId = response.data.getId();
                            if (skinId == 0) {
                                SkinCompatManager.getInstance().restoreDefaultTheme();
                                loadAds();
                            } else {
                                // Downloaded skins stay in a fixed folder under the storage path,
                                // so a later login that gets the same file name skips the
                                // download.
                                String skinFolder = AppContext.getStoragePath() + "/.bookan" + "/skin";
                                String downloadUrl = response.data.getFile();

                                if (TextUtils.isEmpty(downloadUrl)) {
                                    SkinCompatManager.getInstance().restoreDefaultTheme();
                                    loadAds();
                                } else {
                                    // The name keeps the leading slash, so a URL ending in
                                    // "/blue.skin" gives "/blue.skin"; File(parent, child) still
                                    // resolves it inside skinFolder, and the same string is passed
                                    // to loadSkin.
                                    String skinFileName = downloadUrl.substring(downloadUrl.lastIndexOf("/"));
                                    File skinFile = new File(skinFolder, skinFileName);
                                    if (skinFile.exists()) {//皮肤文件已下载则直接加载，否则先下载
                                        // Applies the skin app-wide, with inflaters for each view
                                        // library in use, so those widgets restyle too; the skin
                                        // id is saved to preferences only in the download path,
                                        // not here.
                                        SkinCompatManager
                                                .withoutActivity((Application) AppContext.context.getApplicationContext())
                                                //更新 Design Support LibraryView
                                                .addInflater(new SkinMaterialViewInflater())
                                                //更新 ActionProcessButton
                                                .addInflater(new SkinActionProcessButtonInflater())
                                                //更新 SegmentGroup Library
                                                .addInflater(new SkinSegmentGroupInflater())
                                                //更新 CardView v7、
                                                .addInflater(new SkinCardViewInflater())
                                                .loadSkin(skinFileName, 2);
                                        loadAds();
                                    } else {
                                        // Queues a download task keyed by the URL into the skin
                                        // folder under the expected name; loadAds is called from
                                        // the listener once the download finishes or fails.
                                        OkDownload.request(downloadUrl, OkGo.<File>get(downloadUrl))
                                                .folder(skinFolder)
                                                .fileName(skinFileName)
                                                .save()
                                                .register(new SkinDownloadListener(skinId, skinFileName))
                                                .start();
                                    }
                                }
                            }
                        } else {
                            SkinCompatManager.getInstance().restoreDefaultTheme();
                            loadAds();
                        }
                    }

                    @Override
                    protected void onError(String msg) {
                        SkinCompatManager.getInstance().restoreDefaultTheme();
                        loadAds();
                    }
                })
        );
    }

    /**
     * Fetches the active instance's ads; a bad status, null data or a network error all pass null,
     * which makes handleAds go straight to the home screen.
     */
    public void loadAds() {
        addSubscription(ApiClient.getService().getAdsOld("Organization.adInfo", AppConfig2.getInstanceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<BaseResponse<ADsV2>>() {
                    @Override
                    protected void onSuccess(BaseResponse<ADsV2> response) {
                        if (response.status == 0 && response.data != null) {
                            handleAds(response.data);
                        } else {
                            handleAds((ADsV2) null);
                        }
                    }

                    @Override
                    protected void onError(String msg) {
                        handleAds((ADsV2) null);
                    }
                }));
    }

    /**
     * With at least one ad, opens AdV2Activity carrying the first "startup" ad (matched
     * case-insensitively) if that ad has pages. For example, with ads [banner, startup without
     * pages], the loop stops at the startup entry without adding it, and AdV2Activity still opens
     * with an empty bundle.
     */
    private void handleAds(ADsV2 adsV2) {
        if (adsV2 != null && adsV2.getAds() != null && adsV2.getAds().size() > 0) {
            Bundle bundle = new Bundle();

            // 只取第一个启动页广告
            for (ADV2 adData : adsV2.getAds())
                if ("startup".equalsIgnoreCase(adData.getTypeName())) {
                    if (adData.getPages() != null && adData.getPages().size() > 0) {
                        bundle.putParcelable("addatamodel", adData);
                    }
                    // Stops at the first startup ad whether or not it was attached, so later
                    // startup entries are never considered.
                    break;
                }

            openActivity(AdV2Activity.class, bundle);
            finish();
        } else {
            boolean isHaveHome = false;
            // Without ads, home opens only when no HomeActivity is already in the app's activity
            // stack, which avoids stacking a second one; this screen finishes either way.
            Stack<Activity> activities = ActivityStack.getInstance().getActivities();
            if (activities != null) {
                for (Activity act : activities) {
                    if (act.getClass() == HomeActivity.class) {
                        isHaveHome = true;
                    }
                }
            }

            if (!isHaveHome) {
                openActivity(HomeActivity.class);
            }
            finish();
        }
    }

    /**
     * Back never simply closes this screen; it takes the same route as the up arrow, into home or
     * the instance request.
     */
    @Override
    public void onBackPressed() {
        // 单机登录，当前在单机登录界面，跳转到首页
        goHomeOrSelectInstance();
    }

    /**
     * Set for one second after the first back press in exitOnDoubleBack; a second press while it
     * is set leaves the app.
     */
    private boolean exitPending = false;

    /**
     * The first press shows a hint and arms a Timer that clears the flag after 1000 ms on the
     * timer's own thread. A second press within that window sends a home intent, which moves the
     * app to the background without finishing it.
     */
    private void exitOnDoubleBack() {
        if (!exitPending) {
            exitPending = true;
            ToastUtils.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT)
                    .show();

            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 1000);
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Download callback that carries the skin id and file name into the finish handler, so the
     * skin can be applied and its id saved once the file exists.
     */
    private class SkinDownloadListener extends DownloadListener {
        private int skinId;
        private String fileName;

        public SkinDownloadListener(int skinId, String fileName) {
            super("skindownload");
            this.skinId = skinId;
            this.fileName = fileName;
        }

        @Override
        public void onStart(Progress task) {

        }

        @Override
        public void onProgress(Progress task) {

        }

        /**
         * A failed download falls back to the default theme and still continues to the ad step, so
         * login is not held up by the skin.
         */
        @Override
        public void onError(Progress task) {
            SkinCompatManager.getInstance().restoreDefaultTheme();
            loadAds();
        }

        @Override
        public void onFinish(File file, Progress task) {
            // Saves the id of the skin just applied under AppFlags.SKIN_ID, then loads the file
            // with the same inflaters used for an existing skin and moves on to the ads.
            PrefsUtils.putInt(AppFlags.SKIN_ID, skinId);
            SkinCompatManager
                    .withoutActivity((Application) AppContext.context.getApplicationContext())
                    //更新 Design Support Library
                    .addInflater(new SkinMaterialViewInflater())
                    //更新 ActionProcessButton
                    .addInflater(new SkinActionProcessButtonInflater())
                    //更新 SegmentGroup Library
                    .addInflater(new SkinSegmentGroupInflater())
                    //更新 CardView v7
                    .addInflater(new SkinCardViewInflater())
                    .loadSkin(fileName, 2);
            loadAds();
        }

        @Override
        public void onRemove(Progress task) {

        }
    }
}
