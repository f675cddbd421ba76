/*
 * Changes the password from a three-field form. First it checks the old password against the one
 * that login saved in PrefsUtils, then that the new password and its confirmation are non-empty
 * and equal. It then sends a JSON body to the idsServer's register/password address through
 * HttpRequestManager. The activity is registered as the password callback from onCreate to
 * onDestroy. onResult shows the matching error, or shows a toast and finishes on result 1.
 */
package com.raldavan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.raldavan.api.ApiCallbacks;
import com.raldavan.api.HttpRequestManager;
import com.raldavan.app.AppConfig;
import com.raldavan.base.BaseActivity;
import com.raldavan.utils.PrefsUtils;
import com.raldavan.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class RaldavanModifyPasswordActivity extends BaseActivity implements View.OnClickListener,ApiCallbacks.LoginCallback{
	@Override
	protected int getLayoutId() {
		return R.layout.activity_modify_password;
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

	
	public final static String pageName = RaldavanModifyPasswordActivity.class.getName();
	private LinearLayout titleBar;
	
	private Button backButton;

	private TextView titleView;
	
	private LinearLayout errorContainer;
	private TextView errorText;
	
	private EditText oldPwdEdit;
	private EditText newPwdEdit;
	private EditText confirmPwdEdit;
	private Button confirmButton;
	
	private String oldPassword;
	private String newPassword;
	private String confirmPassword;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);

		initViews();
		registerListener();

		//启动umeng推送服务
		PushAgent.getInstance(this).onAppStart();
	}
	
    public void initViews() {
		titleBar = (LinearLayout) findViewById(R.id.modify_password_title);
		backButton = (Button) titleBar.findViewById(R.id.base_btn_back);
		titleView = (TextView) titleBar.findViewById(R.id.base_tv_title);
		
		errorContainer = (LinearLayout) findViewById(R.id.modify_password_error_content_linear);
		errorText = (TextView) findViewById(R.id.modify_password_error_content);

		oldPwdEdit = (EditText) findViewById(R.id.modify_password_et_old_pwd);
		newPwdEdit = (EditText) findViewById(R.id.modify_password_et_new_pwd);
		confirmPwdEdit = (EditText) findViewById(R.id.modify_password_et_new_pwd_confirm);
		confirmButton = (Button) findViewById(R.id.modify_password_btn_confirm);
		
		titleView.setText(getString(R.string.modify_password));
		
		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}
    
    public void registerListener(){
    	// Registers this activity to receive the modifyPassword reply. onDestroy clears the
    	// registration again.
    	HttpRequestManager.getInstance().setPasswordCallback(this);
    }
	

	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		// The callback is cleared before super.onDestroy runs.
		HttpRequestManager.getInstance().setPasswordCallback(null);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_btn_back:
			finish();
			break;		
		case R.id.modify_password_btn_confirm:
			// These values are not trimmed, but login saves the trimmed password. A saved "abc"
			// therefore fails against a typed " abc".
			oldPassword = oldPwdEdit.getText().toString();
			newPassword = newPwdEdit.getText().toString();
			confirmPassword = confirmPwdEdit.getText().toString();
			//修改密码
			String mb = "{idsServer}/register/password";
			
			String savedPassword = PrefsUtils.getString("userPassword", "");
			// Checks run in order: old password empty, old password not equal to the saved one,
			// new or confirm empty, new and confirm different. The first failure shows its message
			// and returns without sending.
			if(StringUtils.isEmpty(oldPassword)) {
				errorContainer.setVisibility(View.VISIBLE);
				errorText.setText(getString(R.string.modify_pwd_null));
				return;
			}
			if(!savedPassword.equals(oldPassword)){
				errorContainer.setVisibility(View.VISIBLE);
				errorText.setText(getString(R.string.modify_pwd_currentpwd_error));
				return;
			}
			if(StringUtils.isEmpty(newPassword) || 
					StringUtils.isEmpty(confirmPassword)){
					errorContainer.setVisibility(View.VISIBLE);
					errorText.setText(getString(R.string.modify_pwd_null));
					return;
			}
			if(!newPassword.equals(confirmPassword)){
				errorContainer.setVisibility(View.VISIBLE);
				errorText.setText(getString(R.string.modify_pwd_difference));
				return;
			}else{
				JSONObject obj = new JSONObject();
				try {
					obj.put("reason", "change");
					obj.put("phonenum", PrefsUtils.getString("phonenum", ""));
					// The user hash is recomputed from the saved userName with AppConfig.hashJni.
					// This relies on that instance already existing, as RaldavanLoginActivity
					// creates it when it first attempts a login.
					obj.put("userhash", AppConfig.hashJni.userhash(PrefsUtils.getString("userName", ""), AppConfig.getHashKey()));
					obj.put("oldpassword", oldPassword);
					obj.put("password", newPassword);
					obj.put("code", "");
					obj.put("device", AppConfig.getDeviceInfo(this));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				HttpRequestManager.getInstance().modifyPassword(mb.replace("{idsServer}", AppConfig.getIdsServer()), obj);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResult(int result, Object obj) {
		// Result -1 shows the network error and 0 shows obj.toString(). Result 1 shows a toast and
		// closes the page. Any other value shows the generic server error.
		if(-1 == result){
			errorContainer.setVisibility(View.VISIBLE);
			errorText.setText(getString(R.string.net_error));
		}else if(result == 0){
			errorContainer.setVisibility(View.VISIBLE);
			errorText.setText(obj.toString());
		}else if(1 == result){
			
			showToast(getString(R.string.modify_pwd_success));
			finish();
			
		}else{
			errorContainer.setVisibility(View.VISIBLE);
			errorText.setText(getString(R.string.server_error));
		}
		
	}
	
}
