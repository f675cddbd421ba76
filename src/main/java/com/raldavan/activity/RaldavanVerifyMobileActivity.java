/*
 * Confirms a phone number with an SMS code for registration, password reset or phone binding, as
 * chosen by the 'userbehaviour' extra (2, 32 or 8). On creation it asks the server for a code and
 * starts a 60-second countdown, after which a retry link appears. The server returns the expected
 * code, and Next compares an MD5 of the typed code against it. Binding then posts to the server
 * from here, while registration and reset move on to the set-password screen. Both server replies
 * arrive in the single onResult, and verifyState tells which request a reply belongs to.
 */
package com.raldavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.raldavan.base.BaseActivity;
import com.raldavan.app.AppConfig;
import com.raldavan.api.ApiCallbacks;
import com.raldavan.api.HttpRequestManager;
import com.raldavan.utils.Logger;
import com.raldavan.utils.Md5Utils;
import com.raldavan.utils.PrefsUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机验证
 * 
 */
public class RaldavanVerifyMobileActivity extends BaseActivity implements
        View.OnClickListener, ApiCallbacks.LoginCallback {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_verify_mobile;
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
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected BackDirection getBackDirection() {
        return BackDirection.LEFT;
    }

    private LinearLayout titleBar;
    private Button backButton;
    private TextView titleText;
    private LinearLayout errorContainer;
    private TextView errorText;
    private TextView showNumberText;// 展示手机号码
    private EditText inputCode;// 填写验证码
    TextView countdownText; // 倒计时
    TextView retryText;// 重新获取验证码
    private Button nextStepButton;// 下一步
    /**
     * Holds the code from a successful verifycode reply and is null until then, so Next fails the
     * comparison and shows the error.
     */
    private String serverVerifyCode;// 服务验证码，可能是md5的
    private String userHash;// 由手机号码和challengCode生成的userhash
    private String registerMobile = null; // 手机号码
    private int userBehaviour = 0; // 用户操作行为：注册:2 重置密码:32 绑定手机:8

    // 0: 等待验证码请求结果 1: 等待绑定手机请求结果
    private int verifyState = 0;

    public static final String pageName = RaldavanVerifyMobileActivity.class
            .getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile);
        // initViews must run first because it reads the mobile number and behaviour that
        // startVerification uses.
        initViews();
        startVerification();
        // 推送
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        Bundle bundleMobile = new Bundle();
        bundleMobile.putInt("userbehaviour", userBehaviour);
        // Back goes to the register screen with the same behaviour instead of simply popping this
        // one.
        openActivity(RaldavanRegisterActivity.class,bundleMobile);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from touching the views after the activity is gone.
        countDownTimer.cancel();
        super.onDestroy();
    }

    public void initViews() {
        titleBar = (LinearLayout) findViewById(R.id.verify_mobile_title);
        backButton = (Button) titleBar.findViewById(R.id.base_btn_back);
        titleText = (TextView) titleBar.findViewById(R.id.base_tv_title);
        errorContainer = (LinearLayout) findViewById(R.id.verify_mobile_error_content_linear);
        errorText = (TextView) findViewById(R.id.verify_mobile_error_content);
        inputCode = (EditText) findViewById(R.id.verify_mobile_et_mobile);
        countdownText = (TextView) findViewById(R.id.verify_mobile_tv_countdown);
        retryText = (TextView) findViewById(R.id.verify_mobile_retry);
        nextStepButton = (Button) findViewById(R.id.verify_mobile_next_step);
        showNumberText = (TextView)findViewById(R.id.verify_mobile_tv_show_number);

        // Both extras are read through getExtras() directly, so this screen expects to be launched
        // with a bundle.
        registerMobile = getIntent().getExtras().getString("registerMobile");
        userBehaviour = getIntent().getExtras().getInt("userbehaviour");
        showNumberText.setText(registerMobile);
        titleText.setText(getString(R.string.verify_mobile_number));
        countdownText.setVisibility(View.VISIBLE);
        retryText.setVisibility(View.GONE);
        backButton.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);
        retryText.setOnClickListener(this);
    }

    /**
     * 开始验证，发出验证码请求
     */
    public void startVerification() {
        // The verifycode reply comes back through onResult.
        HttpRequestManager.getInstance().setVerifyCodeCallback(this);
        String reason = null;
        // An unrecognised behaviour leaves reason null, and org.json's put then leaves the key out
        // of the request.
        if (userBehaviour == 2) {
            reason = "register";
        } else if (userBehaviour == 32) {
            reason = "reset";
        } else if (userBehaviour == 8) {
            reason = "bundle";
        }
        sendVerifyCode(reason);
    }

    /**
     * 发出验证码
     * 
     * @param reason 请求验证码的原因
     */
    private void sendVerifyCode(String reason) {
        verifyState = 0;
        Logger.log("challengCode:" + AppConfig.getHashKey());
        // Mixes the phone number with the current hash key. The result is kept for the binding
        // request and the set-password screen.
        userHash = AppConfig.hashJni.userhash(registerMobile,
                AppConfig.getHashKey());
        Logger.log("userHash:" + userHash);
        JSONObject userinfoJson = new JSONObject();
        try {
            userinfoJson.put("phonenum", registerMobile);
            userinfoJson.put("userhash", userHash);
            userinfoJson.put("reason", reason);
            userinfoJson.put("device", AppConfig.getDeviceInfo(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "{idsServer}/register/verifycode".replace("{idsServer}",
                AppConfig.getIdsServer());
        HttpRequestManager.getInstance().requestVerifyCode(url, userinfoJson);

        // Started after the request is sent; retry is offered only when the timer finishes.
        countDownTimer.start();// 开始计时
    }

    /**
     * Runs 60000 ms in 1000 ms steps; integer division turns, for example, 42800 ms left into
     * "(42s)".
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            countdownText.setText("(" + millisUntilFinished / 1000 + "s)");
        }

        @Override
        public void onFinish() {
            countdownText.setVisibility(View.GONE);
            retryText.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.base_btn_back:
            onBackPressed();
            break;
        // Reachable only after onFinish has shown this link. It resends with the same
        // behaviour-to-reason mapping and swaps the link back for the countdown.
        case R.id.verify_mobile_retry:// 重新获取验证码
            String reason = null;
            if(userBehaviour == 2){
                reason = "register";
            }else if(userBehaviour == 32){
                reason = "reset";
            }else if (userBehaviour == 8){
                reason = "bundle";
            }
            sendVerifyCode(reason);
            retryText.setVisibility(View.GONE);
            countdownText.setVisibility(View.VISIBLE);
            break;
        case R.id.verify_mobile_next_step:// 下一步
            String code = inputCode.getText().toString();
            // The typed code is hashed behind a fixed prefix: entering "1234" hashes
            // "Raldavan1234", and the lowercased hex must equal the server code exactly.
            String md5Code = Md5Utils.md5("Raldavan" + code);
            if (md5Code.toLowerCase().equals(serverVerifyCode)) {
                if (userBehaviour == 8) {
                    // 绑定手机
                    JSONObject userinfoJson = new JSONObject();
                    try {
                        userinfoJson.put("phonenum", registerMobile);
                        userinfoJson.put("userhash", userHash);
                        // Sends the server-supplied value, which the check above showed equals the
                        // hash of the typed code.
                        userinfoJson.put("verifycode", serverVerifyCode);
                        userinfoJson.put("userid", PrefsUtils.getInt("userid", 0));
                        userinfoJson.put("device", AppConfig.getDeviceInfo(this));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // verifyState is already 1 from the code reply, so onResult treats this answer
                    // as the binding result.
                    HttpRequestManager.getInstance().setBundleMobileCallback(this);
                    String url = "{idsServer}/register/mobile".replace(
                            "{idsServer}", AppConfig.getIdsServer());
                    HttpRequestManager.getInstance().bundleMobile(url, userinfoJson);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("userbehaviour", userBehaviour);
                    bundle.putString("registerMobile", registerMobile);
                    bundle.putString("registerUserHash", userHash);
                    bundle.putString("verifycode", serverVerifyCode);
                    openActivity(RaldavanSetPasswordActivity.class, bundle);
                    // Closed so that Back from the password screen does not return here.
                    finish();
                }
            } else {
                errorContainer.setVisibility(View.VISIBLE);
                errorText.setText(getString(R.string.verify_mobile_error));
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onResult(int statusCode, Object obj) {
        // 验证码处理
        if (verifyState == 0) {
            //标记验证码请求结束
            verifyState = 1;
            // 验证码请求错误
            if (-1 == statusCode) {
                // -1 is treated as a network failure; the screen stays open with the error shown.
                errorContainer.setVisibility(View.VISIBLE);
                errorText.setText(getString(R.string.net_error));
            } else if (1 == statusCode) {
                // Success stores the expected code for the Next check and saves the number as the
                // user name.
                serverVerifyCode = obj.toString();
                PrefsUtils.putString("userName", registerMobile);
            } else {
                // Any other status goes back to the caller as verifystatus and verifymessage, and
                // the activity closes 200 ms later.
                Intent intent = new Intent();
                intent.putExtra("verifystatus", statusCode);
                intent.putExtra("verifymessage", obj.toString());
                setResult(RESULT_OK, intent);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
            }
            //绑定手机请求处理
        } else if (verifyState == 1) {

            // On binding success the number becomes both the stored phone and the user name, and
            // the login screen opens.
            if (1 == statusCode) {
                showToast(getString(R.string.bundle_mobile_success));
                PrefsUtils.putString("phonenum", registerMobile);
                PrefsUtils.putString("userName", registerMobile);
                openActivity(RaldavanLoginActivity.class);
                finish();
            } else if (-1 == statusCode) {
                errorContainer.setVisibility(View.VISIBLE);
                errorText.setText(getString(R.string.net_error));
            } else {
                Intent intent = new Intent();
                intent.putExtra("verifystatus", statusCode);
                intent.putExtra("verifymessage", obj.toString());
                setResult(RESULT_OK, intent);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
            }
        }
    }
}
