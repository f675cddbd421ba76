/*
 * Shows the login form, validates it, sends a JSON login request and, on success, saves the
 * returned profile and then requests the user role. The edit fields are filled on every resume,
 * first from the name and password that onResult stores in PrefsUtils and then from intent extras.
 * attemptLogin registers this activity as the login callback before it calls
 * HttpRequestManager.login. onResult handles the login reply, and onUserRoleResult passes the role
 * reply to the handler, which finishes the page only when the role result is 1. Back handling
 * depends on AppConfig.currentPage: on page 512, two presses within two seconds stop push and end
 * the process.
 */
package com.raldavan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.R;

import com.push.client.service.PushHelper;
import com.raldavan.api.ApiCallbacks;
import com.raldavan.api.HttpRequestManager;
import com.raldavan.apputils.resHash.hashjni;
import com.raldavan.app.AppConfig;
import com.raldavan.app.AppContextHolder;
import com.raldavan.base.BaseActivity;
import com.raldavan.model.UserModel;
import com.raldavan.model.UserRoleModel;
import com.raldavan.util.BehaviourUtil;
import com.raldavan.utils.Logger;
import com.raldavan.utils.PrefsUtils;
import com.raldavan.utils.StringUtils;
import com.raldavan.widget.LoadingDialog;
import com.raldavan.widget.MyEditText;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RaldavanLoginActivity extends BaseActivity implements View.OnClickListener,ApiCallbacks.LoginCallback,ApiCallbacks.UserRoleCallback{
	@Override
	protected int getLayoutId() {
		return R.layout.activity_login_bookan;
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

	
	public final static String pageName = RaldavanLoginActivity.class.getName();
	private LinearLayout titleBar;
	
	private Button backButton;

	private TextView titleView;

	private MyEditText usernameEdit;
	private MyEditText passwordEdit;
	private TextView forgetPwdText;
	private Button loginButton;
	private TextView registerText; 
	
	String userName;
	String userPassword;
	private String userHash = null;
	
	LinearLayout errorContainer;
	TextView errorText;

    LoadingDialog progressDialog = null;

    /**
	 * 用户信息
	 */
	private UserModel userModel = null;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_bookan);

		// initViews must run here, before onResume, because loadSavedAccount and the extras
		// handling write into usernameEdit and passwordEdit.
		initViews();

		//启动umeng推送服务
		PushAgent.getInstance(this).onAppStart();
	}
	
	public void initViews() {
		titleBar = (LinearLayout) findViewById(R.id.login_title);
		backButton = (Button) titleBar.findViewById(R.id.base_btn_back);
		titleView = (TextView) titleBar.findViewById(R.id.base_tv_title);

		errorContainer = (LinearLayout) findViewById(R.id.login_error_content_linear);
		errorText = (TextView) findViewById(R.id.login_error_content);

		usernameEdit = (MyEditText) findViewById(R.id.login_et_usrname);
		passwordEdit = (MyEditText) findViewById(R.id.login_et_usrpasswd);
		forgetPwdText = (TextView) findViewById(R.id.login_tv_forget_pwd);
		loginButton = (Button) findViewById(R.id.login_btn_login);
		registerText = (TextView) findViewById(R.id.login_tv_register);
		
		backButton.setVisibility(View.GONE);
		titleView.setText(getString(R.string.login));

		forgetPwdText.setOnClickListener(this);
		registerText.setOnClickListener(this);
		backButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
	}

	/**
	 * Reads the name and password that onResult saved after a successful login. An empty stored
	 * value leaves the field as it is.
	 */
	public void loadSavedAccount(){
		//填入保存的账号密码
		userName = PrefsUtils.getString("userName", "");
		userPassword = PrefsUtils.getString("userPassword", "");

		if(!StringUtils.isEmpty(userName)) {
			usernameEdit.setText(userName);
		}
		if(!StringUtils.isEmpty(userPassword)){
			passwordEdit.setText(userPassword);			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(this);
		
		// The saved account is applied first, so non-empty "username" or "userpassword" intent
		// extras overwrite it on every resume.
		loadSavedAccount();
		
		if(getIntent().getExtras() != null){
			String usrname = getIntent().getExtras().getString("username");
			String usrpasswd = getIntent().getExtras().getString("userpassword");
			if(!StringUtils.isEmpty(usrname)) {
				usernameEdit.setText(usrname);
			}
			if(!StringUtils.isEmpty(usrpasswd)){
				passwordEdit.setText(usrpasswd);			
			}
		}
		BehaviourUtil.record(2, "in","");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the login callback reference held by the HttpRequestManager singleton, and
		// dismisses a dialog still showing from an unfinished login before the window goes away.
		HttpRequestManager.getInstance().setLoginCallback(null);
		if(null != progressDialog) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(this);
		BehaviourUtil.record(2, "out","");
	}
	
	/**
	 * The forget-password and register links both open RaldavanRegisterActivity. Only the
	 * "userbehaviour" extra tells them apart: 32 for forget-password, 2 for register.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_tv_forget_pwd:
			Bundle eForgetBundle = new Bundle();
			eForgetBundle.putInt("userbehaviour", 32);
			openActivity(RaldavanRegisterActivity.class,eForgetBundle);
			break;
		case R.id.login_tv_register:
			Bundle eRegisterBundle = new Bundle();
			eRegisterBundle.putInt("userbehaviour", 2);
			openActivity(RaldavanRegisterActivity.class,eRegisterBundle);
			break;
		case R.id.base_btn_back:
			finish();
			break;		
		case R.id.login_btn_login:
			attemptLogin();
			break;
		default:
			break;
		}
	}

	private void attemptLogin() {

		// Both values are trimmed, so the password saved later in onResult is the trimmed form.
		// RaldavanModifyPasswordActivity compares against that trimmed form.
		userName = usernameEdit.getText().toString().trim();
		userPassword = passwordEdit.getText().toString().trim();
		
		// If either field is empty, only the error text is shown and no request or dialog is
		// created.
		if(	StringUtils.isEmpty(userName) || 
			StringUtils.isEmpty(userPassword)) {
			errorContainer.setVisibility(View.VISIBLE);
			errorText.setText(getString(R.string.login_usr_passwd_null));
		} else {
            // AppConfig.hashJni is created lazily here. RaldavanModifyPasswordActivity calls
            // AppConfig.hashJni.userhash without this null check.
            if(null == AppConfig.hashJni){
                AppConfig.hashJni = new hashjni();
            }
			userHash = AppConfig.hashJni.userhash(userName, AppConfig.getHashKey());

			//数据流：
			//{"username": "...",
			//"custom":{"org":null,"fun":null },
			//"password": "..."
			//"device":{...}
			//}

			final JSONObject userObj = new JSONObject();
			try {
                userObj.put("username", userName);

                JSONObject custom = new JSONObject();
                // With org.json, put with a null value removes the key, so custom is sent as an
                // empty object rather than with null fields.
                custom.put("fun", null);
                custom.put("org", null);
                userObj.put("custom",custom);
                userObj.put("password", userPassword);
                userObj.put("device",AppConfig.getDeviceInfo(RaldavanLoginActivity.this));
			}catch (JSONException e){
                e.printStackTrace();
            }

            // The dialog is kept in a field so that onResult, onUserRoleResult or onDestroy can
            // dismiss it, whichever comes first.
            progressDialog = LoadingDialog.create(this);
            progressDialog.setMessage(getString(R.string.login_ing));
            progressDialog.show();

            // The Handler belongs to the main thread, so this runs after the click handler
            // returns. The callback is registered before login is called, so the reply has a
            // receiver.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    HttpRequestManager.getInstance().setLoginCallback(RaldavanLoginActivity.this);
                    HttpRequestManager.getInstance().login(userObj);
                }
            });
        }
	}
	
	 /**
     * 标志位，标志已经在退出提示
     */
    boolean exitPending = false;
	/**
	 * On any page other than 512, back just finishes with the exit animation. On page 512 the
	 * double-press rule in handleBackPress applies.
	 */
	@Override
	public void onBackPressed() {
		if(AppConfig.currentPage != 512) {
			finish();
			playExitAnimation();
		} else {
			handleBackPress();
		}
	}
	
	/**
	 * The first press sets exitPending and starts a Timer that clears it 2000 ms later on the
	 * timer thread. A second press while the flag is still set exits. For example, presses at 0 ms
	 * and 1500 ms exit, while presses at 0 ms and 2500 ms only re-arm the flag and show the toast
	 * again.
	 */
	private void handleBackPress() {
		if(!exitPending) {
			exitPending = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer timer = new Timer();// 使用timer计时器
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					exitPending = false;
				}
			}, 2000);// 2秒后执行
		} else {
            // 中断推送
            if(PushHelper.getInstance().isStarted()) {
                PushHelper.getInstance().stop();
            }
            // All activities are finished through the app manager before System.exit(0) ends the
            // process.
            getAppManager().finishAll();
			System.exit(0);
		}
	}

	/**
	 * Result -1 shows the network error, 0 shows obj.toString() as the server's message, and 1 is
	 * success. Any other value only dismisses the dialog.
	 */
	@Override
	public void onResult(int result, Object obj) {
        if(null != progressDialog){
            progressDialog.dismiss();
            progressDialog = null;
        }

        if(-1 == result){
            errorContainer.setVisibility(View.VISIBLE);
            errorText.setText(getString(R.string.net_error));
        }else if(result == 0){
            errorContainer.setVisibility(View.VISIBLE);
            errorText.setText(obj.toString());
        }else if(1 == result){
            showToast(getString(R.string.login_success));

            // The logged-in flag is set even when obj is not a usable UserModel. In that case the
            // profile is not saved, but the role is still requested.
            AppConfig.setLoggedIn(true);
            userModel = (UserModel)obj;
            if(null != userModel){
                PrefsUtils.putString("userName", userModel.username );
                // The password is taken from the form, not from userModel, so this is the trimmed
                // text the user typed.
                PrefsUtils.putString("userPassword", userPassword);
                PrefsUtils.putInt("userid",  userModel.userid );
                PrefsUtils.putString("phonenum",  userModel.phonenum );
                PrefsUtils.putString("nick",  userModel.nick );
                PrefsUtils.putString("age",  userModel.age );
                PrefsUtils.putString("email",  userModel.email );
                PrefsUtils.putString("level",  userModel.level );
                PrefsUtils.putString("assets", userModel.assets);
                PrefsUtils.putInt("sex", userModel.sex);

                // Two AppContextHolder.PostTask runs are started: one with the fixed pair
                // "REG"/"RALDAVAN_USERGROUP", and one with the user id as a string and
                // "RALDAVAN_USERID".
                new AppContextHolder.PostTask("REG", "RALDAVAN_USERGROUP").execute();
                new AppContextHolder.PostTask(String.valueOf(userModel.userid), "RALDAVAN_USERID").execute();
            }

            //用户登录获取用户分组
            HttpRequestManager.getInstance().setUserRoleCallback((ApiCallbacks.UserRoleCallback)this);
            // The page is not closed here. It closes only after onUserRoleResult reports 1 through
            // the handler.
            HttpRequestManager.getInstance().requestUserRole();

            errorContainer.setVisibility(View.INVISIBLE);
        }
	}

    @Override
    public void onUserRoleResult(int result, UserRoleModel obj) {
        // The result is passed through the handler, so finish() runs on the looper that created
        // the handler. That looper is the main thread, because the field is set when the activity
        // is constructed.
        Logger.log(pageName + " ,onHttpUserRoleCallback");
        if(null != progressDialog){
            progressDialog.dismiss();
            progressDialog = null;
        }

        Message msg = handler.obtainMessage(1);
        msg.arg1 = result;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * Only a role result of 1 finishes the page. Any other value leaves the login form open with
     * no message, and msg.obj is not read.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    //获取用户分组成功后关闭登录页
                    if(1 == msg.arg1){
                        finish();
                    }
                    break;
            }
        }
    };
}
