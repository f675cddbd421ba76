/*
 * Drives a one-key phone-number login through PhoneNumberAuthHelper, and falls back to
 * LoginV2Activity when the device is offline or the token request fails. initView first measures
 * two screen-coordinate regions after layout. It then registers an ActivityMonitor listener that
 * hooks touches on the auth page shown above this activity, and starts startAuthLogin. The token
 * callback hands the token to LoginHelper and, depending on the outcome, goes to SplashActivity,
 * the registration page or an organization-code dialog. The exit paths shown tear authHelper down
 * in one sequence (clear listener, remove XML and view configs, quit the page) and then null the
 * field.
 */
package com.raldavan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Region;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.raldavan.account.LoginHelper;
import com.raldavan.activity.loginv2.LoginV2Activity;
import com.raldavan.activity.loginv2.OtherOrgRegisterOneActivity;
import com.raldavan.activity.loginv2.RegistV2SecActivity;
import com.raldavan.api.UrlFactory;
import com.raldavan.application.ActivityMonitor;
import com.raldavan.base.BaseActivity;
import com.raldavan.base.BaseNavActivity;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.dialog.InputDialog;
import com.raldavan.utils.DensityUtils;
import com.raldavan.utils.StatusBarUtils;
import com.raldavan.utils.network.NetworkUtils;
import com.raldavan.widget.ConfirmDialog;
import com.raldavan.widget.ToastUtils;
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;

/**
 * 一键登录界面
 */
public class LoginActivityV5 extends BaseNavActivity {

    /**
     * Filled in by LoginActivityV5_ViewBinding; its on-screen bounds become otherLoginRegion.
     */
    @BindView(R.id.iv_login_other)
    ImageView otherLoginView;
    /**
     * Null before startAuthLogin and after each teardown, which is why every teardown block checks
     * it first.
     */
    private PhoneNumberAuthHelper authHelper;
    /**
     * Screen-coordinate rectangle covering the status bar plus the nav bar; built in initView's
     * posted runnable and tested by the auth-page touch handler.
     */
    private Region topRegion;
    /**
     * Screen-coordinate bounds of otherLoginView, likewise built after layout and tested against
     * raw touch positions.
     */
    private Region otherLoginRegion;

    // 监听当前 Activity，为授权页添加触摸处理
    private final ActivityMonitor.Listener loginStateListener = new ActivityMonitor.Listener() {
        @Override
        public void onActivityChanged() {
            // Called on each activity change, so the handler is attached to whichever activity is
            // in front at that moment.
            Activity activity = AppContext.currentActivity;
            if (activity != null) {
                String localClassName = activity.getLocalClassName();
                // Matches on a substring of the local class name so the handler lands only on the
                // SDK's auth page or a class containing "LoginActivityV5Normal". Disabling
                // finish-on-touch-outside keeps a dialog-style page open when tapped outside its
                // bounds.
                if (localClassName.contains("LoginAuthActivity") || localClassName.contains("LoginActivityV5Normal")) {
                    activity.setFinishOnTouchOutside(false);
                    // The auth page covers this activity, so taps aimed at this activity's nav bar
                    // or other-login icon reach the page's decor view instead. Raw coordinates are
                    // used because both regions are stored in screen coordinates.
                    activity.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Only ACTION_UP is checked, so one tap triggers once. Returning true
                            // consumes the tap; every other event falls through with false to the
                            // auth page.
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                // A tap over the nav bar area opens HomeActivity and tears down
                                // the auth page.
                                if (topRegion.contains((int) event.getRawX(), (int) event.getRawY())) {
                                    openActivity(HomeActivity.class);
                                    if (authHelper != null) {
                                        authHelper.setAuthListener(null);
                                        authHelper.removeAuthRegisterXmlConfig();
                                        authHelper.removeAuthRegisterViewConfig();
                                        authHelper.quitLoginPage();
                                        authHelper = null;
                                    }
                                    return true;
                                } else if (otherLoginRegion.contains((int) event.getRawX(), (int) event.getRawY())) {
                                    // Request code 9999 is matched in onActivityResult, which
                                    // restarts the auth flow when this activity resumes.
                                    openActivityForResult(OtherOrgRegisterOneActivity.class, 9999, null);
                                    if (authHelper != null) {
                                        // Unlike the top-region branch, this one also hides the
                                        // SDK's login spinner before quitting.
                                        authHelper.hideLoginLoading();
                                        authHelper.setAuthListener(null);
                                        authHelper.removeAuthRegisterXmlConfig();
                                        authHelper.removeAuthRegisterViewConfig();
                                        authHelper.quitLoginPage();
                                        authHelper = null;
                                    }
                                    return true;
                                }
                            }
                            return false;
                        }
                    });
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back is routed through exitLoginPage, so leaving always opens another screen before this
        // one finishes.
        exitLoginPage();
    }

    public void exitLoginPage() {
        // A null AppConfig2 instance sends the user to SplashActivity; otherwise to HomeActivity.
        if (AppConfig2.getInstance() == null) {
            openActivity(SplashActivity.class);
        } else {
            openActivity(HomeActivity.class);
        }
        finish();
        // Teardown runs after finish() so the SDK page is also closed, not just this activity.
        if (authHelper != null) {
            authHelper.setAuthListener(null);
            authHelper.removeAuthRegisterXmlConfig();
            authHelper.removeAuthRegisterViewConfig();
            authHelper.quitLoginPage();
            authHelper = null;
        }
    }

    @Override
    protected BackDirection getBackDirection() {
        return BackDirection.LEFT;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_v5;
    }

    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected void initView() {
        // White title and tint on a transparent bar, drawn over the page background.
        setNavTitle(getString(R.string.login_back_title), R.color.white);
        setNavTintColor(R.color.white);
        setNavBackground(R.color.transparent);
        // Posted because navBar has no size until it is laid out; getRight and getBottom would
        // read 0 if called directly here.
        navBar.post(new Runnable() {
            @Override
            public void run() {
                int width = navBar.getRight();
                int height = navBar.getBottom();
                // The status bar height is added because raw touch Y is measured from the top of
                // the screen. For example, with a right edge of 1080, a bottom of 168 and a 72 px
                // status bar, the region is (0, 0, 1080, 240).
                height += StatusBarUtils.getStatusBarHeight(getApplicationContext());
                topRegion = new Region(0, 0, width, height);
            }
        });
        // Posted for the same reason. These bounds are in screen coordinates.
        otherLoginView.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                // getLocationOnScreen gives the top-left corner, and width and height give the far
                // corner. An icon at (900, 120) sized 96x96 yields the region (900, 120, 996,
                // 216).
                otherLoginView.getLocationOnScreen(location);
                int left = location[0];
                int top = location[1];
                int right = left + otherLoginView.getWidth();
                int bottom = top + otherLoginView.getHeight();
                otherLoginRegion = new Region(left, top, right, bottom);
            }
        });
        // Registered before the auth page opens so the listener sees it appear; it is removed in
        // onDestroy.
        ActivityMonitor.getInstance().addListener(loginStateListener);

        // 初始化阿里云sdk，启动授权登录
        if (NetworkUtils.isConnected()) {
            // Offline, the SDK is skipped and LoginV2Activity opens on top of this activity.
            startAuthLogin();
        } else {
            openActivity(LoginV2Activity.class);
        }
    }

    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any return from OtherOrgRegisterOneActivity restarts the
        // flow, again with the connectivity check.
        if (requestCode == 9999) {
            if (NetworkUtils.isConnected()) {
                startAuthLogin();
            } else {
                openActivity(LoginV2Activity.class);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the monitor from holding this destroyed activity and hooking later
        // auth pages for it.
        ActivityMonitor.getInstance().removeListener(loginStateListener);
    }

    private void startAuthLogin() {
        // The loading view is hidden at the start of both token callbacks.
        showLoading();
        authHelper = PhoneNumberAuthHelper.getInstance(this, new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                hideLoading();
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    // Code 600001 is only logged; the auth page stays up waiting for the user.
                    if ("600001".equals(tokenRet.getCode())) {
                        Log.e(TAG, "唤起授权页成功：" + s);
                    }
                    if ("600000".equals(tokenRet.getCode())) {
                        Log.e(TAG, "获取token成功");
                        // Code 600000 carries the token, which LoginHelper exchanges with the
                        // server. The outcome arrives through one of four callbacks.
                        new LoginHelper(LoginActivityV5.this).loginByAliToken(tokenRet.getToken(), new LoginHelper.Callback() {
                            @Override
                            public void onSuccess() {
                                // On success the SDK page is torn down before SplashActivity
                                // opens.
                                if (authHelper != null) {
                                    authHelper.hideLoginLoading();
                                    authHelper.setAuthListener(null);
                                    authHelper.removeAuthRegisterXmlConfig();
                                    authHelper.removeAuthRegisterViewConfig();
                                    authHelper.quitLoginPage();
                                    authHelper = null;
                                }
                                openActivity(SplashActivity.class);
                            }

                            @Override
                            public void onFailure(String errMsg) {
                                // Failure leaves the auth page and helper in place, with the
                                // spinner hidden, so the user can tap login again.
                                if (authHelper != null) {
                                    authHelper.hideLoginLoading();
                                }
                                ToastUtils.makeText(getApplicationContext(), errMsg, 1).show();
                            }

                            @Override
                            public void onError(String errMsg) {
                                if (authHelper != null) {
                                    authHelper.hideLoginLoading();
                                }
                                ToastUtils.makeText(getApplicationContext(), errMsg, 1).show();
                            }

                            @Override
                            public void onNextStep(int nextWhat, final String aliToken) {
                                if (nextWhat == 40002) { // 跳转至注册页面
                                    // The token is passed on under "user_register_ali_token" for
                                    // the registration page.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("user_register_ali_token", aliToken);
                                    openActivity(RegistV2SecActivity.class, bundle);
                                } else if (nextWhat >= 22000 && nextWhat <= 23000) { // 提示机构未授权
                                    // The dialog is attached to the activity now in front, since
                                    // the auth page may cover this one. Only the second button has
                                    // a handler.
                                    new ConfirmDialog(AppContext.currentActivity, "友情提示", "所在机构未开通该产品或已到期！", "知道了", "更换机构").setConfirmListener(new ConfirmDialog.ConfirmListener() {
                                        @Override
                                        public void onSecondButtonClick() { // 更换机构
                                            new InputDialog(AppContext.currentActivity, "请输入机构授权码", "确认").show(new InputDialog.Listener() {
                                                @Override
                                                public void onInput(String content) {
                                                    // Empty input stops with a toast. Otherwise the
                                                    // trimmed code and the same token are sent through
                                                    // login, with the other arguments null.
                                                    if (TextUtils.isEmpty(content)) {
                                                        ToastUtils.makeText(AppContext.context, "授权码不能为空", 0).show();
                                                        return;
                                                    }
                                                    new LoginHelper(LoginActivityV5.this).login(null, aliToken, content.trim(), null, null, new LoginHelper.Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            if (authHelper != null) {
                                                                authHelper.hideLoginLoading();
                                                                authHelper.setAuthListener(null);
                                                                authHelper.removeAuthRegisterXmlConfig();
                                                                authHelper.removeAuthRegisterViewConfig();
                                                                authHelper.quitLoginPage();
                                                                authHelper = null;
                                                            }
                                                            ToastUtils.makeText(getApplicationContext(), "切换绑定成功", 0).show();
                                                            openActivity(SplashActivity.class);
                                                        }

                                                        @Override
                                                        public void onFailure(String errMsg) {
                                                            // Failure only toasts; the auth page remains so the
                                                            // user can try another code.
                                                            ToastUtils.makeText(getApplicationContext(), errMsg, 0).show();
                                                        }

                                                        @Override
                                                        public void onError(String errMsg) {
                                                            ToastUtils.makeText(getApplicationContext(), errMsg, 0).show();
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    }).show();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String s) {
                Log.e(TAG, "获取token失败：" + s);
                hideLoading();
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    // Code 700000 opens HomeActivity. Any other code opens LoginV2Activity with
                    // the SDK's message and a notice. If parsing throws, neither opens.
                    if ("700000".equals(tokenRet.getCode())) {
                        openActivity(HomeActivity.class);
                    } else {
                        openActivity(LoginV2Activity.class);
                        ToastUtils.makeText(LoginActivityV5.this, tokenRet.getMsg() + "\n" + "已为您自动切换到其他登录方式", 0).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This teardown runs after the try block, so it happens whatever the parse result
                // was.
                authHelper.setAuthListener(null);
                authHelper.removeAuthRegisterXmlConfig();
                authHelper.removeAuthRegisterViewConfig();
                authHelper.quitLoginPage();
                authHelper = null;
            }
        });
        authHelper.getReporter().setLoggerEnable(true);
        // Setup runs in this order: SDK key, UI config, then getLoginToken with a timeout of 5000.
        authHelper.setAuthSDKInfo("YOUR_AUTH_SDK_SECRET");
        configAuthUi(authHelper);
        authHelper.getLoginToken(this, 5000);
    }

    public void configAuthUi(PhoneNumberAuthHelper phoneNumberAuthHelper) {
        // Clearing first keeps registrations from stacking when startAuthLogin runs again after
        // onActivityResult.
        phoneNumberAuthHelper.removeAuthRegisterXmlConfig();
        phoneNumberAuthHelper.removeAuthRegisterViewConfig();

        // 宽高
        int dialogWidth = DensityUtils.px2dp(this, DensityUtils.getScreenWidth(this) * 0.8f);
        float screenHeight = DensityUtils.getScreenHeight(this);
        int dialogHeight = DensityUtils.px2dp(this, screenHeight * 0.55f);

        // 竖屏对话框是否需要底部对齐
        boolean portIsBottom = false;
        // 屏幕高度的 45%
        int offsetY = (int) -Math.abs(screenHeight * 0.45f / 2 - DensityUtils.dp2px(this, 80));

        // 按钮的上间边距（相对父控件高度的 10% 的单位）
        int topMargin = dialogHeight / 10;
        // 协议的位置
        int bottomMargin = topMargin * 7;
        // 切换其他方式的位置
        int switchMarginTop = topMargin * 3;

        // 更换手机号按钮
        phoneNumberAuthHelper.addAuthRegistViewConfig("switch_msg", new AuthRegisterViewConfig.Builder()
                .setView(createChangePhoneButton(switchMarginTop))
                .setRootViewId(0)
                .setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {
                        openActivity(LoginV2Activity.class);
                        phoneNumberAuthHelper.quitLoginPage();
                    }
                }).build());

        int navTitleSize = 18, sloganSize = 14;

        // Replaces the SDK's default top bar, which setNavHidden also turns off below.
        phoneNumberAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.custom_port_dialog_action_bar, null).build());

        // The privacy checkbox is visible but starts unchecked. Empty animation names are passed
        // for both page enter and exit.
        phoneNumberAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyColor(Color.GRAY, Color.parseColor("#002E00"))
                .setAppPrivacyOne("《用户协议》", UrlFactory.USER_AGREEMENT_URL)
                .setAppPrivacyTwo("《隐私政策》", UrlFactory.PRIVACY_POLICY_URL)
                .setPrivacyState(false)
                .setPrivacyOffsetY(bottomMargin)
                .setPrivacyTextSize(12)
                .setCheckboxHidden(false)
                .setCheckBoxHeight(14)
                .setCheckBoxWidth(14)
                .setNavHidden(true)
                .setSwitchAccHidden(true)
                .setNavReturnHidden(true)
                .setDialogBottom(portIsBottom)
                .setWebNavColor(getResources().getColor(R.color.white))
                .setWebViewStatusBarColor(getResources().getColor(R.color.white))
                .setWebNavTextColor(getResources().getColor(R.color.write_color))
                .setWebNavTextSize(navTitleSize)
                .setWebNavReturnImgPath("toolbar_back_gray")
                .setNavColor(Color.TRANSPARENT)
                .setNumFieldOffsetY(topMargin)
                .setNumberSize(24)
                .setNumberColor(Color.parseColor("#333333"))
                .setSloganOffsetY(topMargin * 2)
                .setSloganTextSize(sloganSize)
                .setLogBtnWidth(dialogWidth - 50)
                .setLogBtnMarginLeftAndRight(30)
                .setLogBtnHeight(topMargin)
                .setLogBtnText("一键登录/注册")
                .setLogBtnTextSize(16)
                .setLogBtnBackgroundPath("login_btn")
                .setLogBtnOffsetY(topMargin * 4  + topMargin / 2)
                .setPageBackgroundPath("login_bg")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")

                .setDialogWidth(dialogWidth)
                .setDialogHeight(dialogHeight)
                .setDialogOffsetY(DensityUtils.px2dp(this, offsetY))
                .setAuthPageActIn("", "")
                .setAuthPageActOut("", "")

                .create());
    }

    /**
     * 更换手机号
     */
    protected View createChangePhoneButton(int marginTop) {
        // marginTop arrives in dp and is converted to px for the layout params; the height is
        // fixed at 30 dp.
        Button button = new Button(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(this, 30));
        layoutParams.setMargins(0, DensityUtils.dp2px(context, marginTop), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        button.setText("更换手机号");
        button.setGravity(Gravity.CENTER);
        button.setTextColor(getResources().getColor(R.color.base_color));
        // Vertical padding is zeroed so the label fits the fixed 30 dp height; the side padding is
        // kept.
        button.setPadding(button.getPaddingLeft(), 0, button.getPaddingRight(), 0);
        button.setBackground(getResources().getDrawable(R.drawable.btn_round_shape_normal_stroke));
        button.setLayoutParams(layoutParams);
        return button;
    }
}
