/*
 * Final step of registration or password reset after mobile verification. It reads a behaviour
 * flag, phone number, user hash and verify code from the intent extras, checks the two password
 * fields, and posts a JSON body to the ids server: to /register/mobile when the flag is 2, or to
 * /register/password with reason "reset" when it is 32. HttpRequestManager reports back through
 * onResult, which on success opens the login screen with the phone and password, and otherwise
 * shows the server's message or a network error. The listeners are registered in onCreate and
 * cleared in onDestroy.
 */
package com.raldavan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.raldavan.api.ApiCallbacks;
import com.raldavan.api.HttpRequestManager;
import com.raldavan.app.AppConfig;
import com.raldavan.base.BaseActivity;
import com.raldavan.utils.StringUtils;
import com.raldavan.widget.MyEditText;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class RaldavanSetPasswordActivity extends BaseActivity implements
		View.OnClickListener , ApiCallbacks.LoginCallback{
	@Override
	protected int getLayoutId() {
		return R.layout.activity_set_password;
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
		return false;
	}

	@Override
	protected BackDirection getBackDirection() {
		return BackDirection.LEFT;
	}


	public static final String TAG = RaldavanSetPasswordActivity.class.getName();

	private LinearLayout titleBar;
	private Button backButton;
	private TextView titleText;
	private LinearLayout errorContainer;
	private TextView errorText;

	private MyEditText passwordEdit;
	private MyEditText confirmPasswordEdit;
	private Button submitButton;

	private TextView phoneNumberText;
	private String phoneNumber = null;
	private String userHash = null;
	private String verifyCode = null;
	private String password = null;
	/**
	 * Keeps -1 until initView reads the extras. A value other than 2 or 32 makes submit send
	 * nothing and makes onResult ignore any answer.
	 */
	private int userBehaviour = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both the register and the reset answers come to this activity's onResult, which relies
		// on userBehaviour, not the request, to tell them apart.
		registerListeners();
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onBackPressed() {

		// Back does not simply pop this screen. It opens the verification screen, passing back the
		// flag and phone number under the same keys this screen reads, and then finishes.
		Bundle bundle1 = new Bundle();
		bundle1.putInt("userbehaviour",userBehaviour);
		bundle1.putString("registerMobile",phoneNumber);
		openActivity(RaldavanVerifyMobileActivity.class, bundle1);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		HttpRequestManager.getInstance().setRegisterListener(null);
		HttpRequestManager.getInstance().setPasswordListener(null);
		super.onDestroy();
	}

	public void initView() {

		titleBar = (LinearLayout) this.findViewById(R.id.set_password_title);
		backButton = (Button) titleBar.findViewById(R.id.base_btn_back);
		titleText = (TextView) titleBar.findViewById(R.id.base_tv_title);

		errorContainer = (LinearLayout) this
				.findViewById(R.id.set_password_error_content_linear);
		errorText = (TextView) this
				.findViewById(R.id.set_password_error_content);

		passwordEdit = (MyEditText) this.findViewById(R.id.set_password_et_pwd);
		confirmPasswordEdit = (MyEditText) this
				.findViewById(R.id.set_password_confirm_et_pwd);

		/** submit button **/
		submitButton = (Button) this
				.findViewById(R.id.set_password_btn_accomplish);

		/** text view to show phone number **/
		phoneNumberText = (TextView) this
				.findViewById(R.id.set_password_tv_show_number);

		/** get user behaviour flag and phone number param from the bundle **/
		userBehaviour = this.getIntent().getExtras()
				.getInt("userbehaviour");
		// The intent must carry extras, because each lookup dereferences getExtras(). A missing
		// userbehaviour reads as 0, which matches neither submit branch.
		phoneNumber = this.getIntent().getExtras()
				.getString("registerMobile");
		userHash = this.getIntent().getExtras()
				.getString("registerUserHash");
		verifyCode = this.getIntent().getExtras()
				.getString("verifycode");
		/** set title text **/
		titleText.setText(getString(R.string.set_password));

		phoneNumberText.setText(phoneNumber);

		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	public void registerListeners() {

		HttpRequestManager.getInstance().setRegisterListener(this);
		HttpRequestManager.getInstance().setPasswordListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.set_password_btn_accomplish:
			// Both fields are trimmed before comparing, so " abc " and "abc" count as equal, and a
			// field of only spaces counts as empty.
			String tempPassword = passwordEdit.getText().toString().trim();
			String tempConfirmPassword = confirmPasswordEdit.getText()
					.toString().trim();
			/**
			 * check password and confirm_password are null or not. check two
			 * password whether is equal
			 **/
			if (StringUtils.isEmpty(tempPassword)
					|| StringUtils.isEmpty(tempConfirmPassword)) {
				errorContainer.setVisibility(View.VISIBLE);
				errorText.setText(getString(R.string.set_password_notice_null));
			} else if (!tempPassword.equals(tempConfirmPassword)) {
				errorContainer.setVisibility(View.VISIBLE);
				errorText.setText(getString(R.string.set_password_different));
			} else {
				/**
				 * set password for user
				 */
				password = tempPassword;
				if(userBehaviour == 2){

					// The registration body carries the phone number, user hash, password, verify
					// code and device info.
					JSONObject jsonObjectB = new JSONObject();
					try {
						jsonObjectB.put("phonenum", phoneNumber);
						jsonObjectB.put("userhash", userHash);
						jsonObjectB.put("password", tempPassword);
						jsonObjectB.put("verifycode", verifyCode);
						jsonObjectB.put("device", AppConfig.getDeviceInfo(this));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The endpoint is built by replacing {idsServer} with the configured server
					// address.
					HttpRequestManager.getInstance().register(
							"{idsServer}/register/mobile"
							.replace("{idsServer}",
									AppConfig.getIdsServer()),
									jsonObjectB);
				}
				else if(userBehaviour == 32){
					// Same body as registration plus reason "reset", sent to the password
					// endpoint.
					JSONObject jsonObjectB = new JSONObject();
					try {
						jsonObjectB.put("reason", "reset");
						jsonObjectB.put("phonenum", phoneNumber);
						jsonObjectB.put("userhash", userHash);
						jsonObjectB.put("password", tempPassword);
						jsonObjectB.put("verifycode", verifyCode);
						jsonObjectB.put("device", AppConfig.getDeviceInfo(this));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					HttpRequestManager
					.getInstance()
					.resetPassword("{idsServer}/register/password"
							.replace(
									"{idsServer}",
									AppConfig.getIdsServer()),
									jsonObjectB);

				}
			}
			break;
		case R.id.base_btn_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResult(int resultCode, Object data) {

		// resultCode 1 is success, and 0 carries the server's error message in data, which must
		// then be non-null. Any other code is treated as a network error. Both flags handle
		// answers the same way and differ only in their success toast.
		switch (userBehaviour) {
		case 2:

			if (1 == resultCode) {
				showToast(getString(R.string.register_success));

				Bundle bundle1 = new Bundle();
				bundle1.putString("username", phoneNumber);
				bundle1.putString("userpassword", password);
				openActivity(RaldavanLoginActivity.class, bundle1);
				finish();

			} else if (resultCode == 0){
				/** display error message get from server **/
				errorContainer.setVisibility(View.VISIBLE);
				errorText.setText(data.toString());
			}
			else {
				errorContainer.setVisibility(View.VISIBLE);
				errorText.setText(getString(R.string.net_error));
			}
			break;

		case 32:

			if (1 == resultCode) {
				showToast(getString(R.string.find_pwd_success));

				Bundle bundle1 = new Bundle();
				bundle1.putString("username", phoneNumber);
				bundle1.putString("userpassword", password);
				openActivity(RaldavanLoginActivity.class, bundle1);
				finish();

			} else if (resultCode == 0) {
				/** display error message get from server **/
				errorContainer.setVisibility(View.VISIBLE);
				errorText.setText(data.toString());
			} else {
				errorContainer.setVisibility(View.VISIBLE);
				errorText.setText(getString(R.string.net_error));
			}
			break;
		default:
			break;
		}

	}
}
