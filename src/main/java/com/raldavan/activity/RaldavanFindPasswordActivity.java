/*
 * Shows the password-recovery screen: a header with back button and title, a mobile number field,
 * a next-step button and an error area. Both buttons share one click listener, where the back
 * button's id closes the screen and other ids fall through to default. Page views and time are
 * reported to Umeng analytics on resume and pause, and the push agent is told of the app start on
 * creation.
 */
package com.raldavan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.raldavan.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class RaldavanFindPasswordActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected int getLayoutId() {
		return R.layout.activity_find_password;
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


	public static final String TAG = RaldavanFindPasswordActivity.class.getName();
	
	private LinearLayout titleLayout;
	private Button backButton;
	private TextView titleText;
	
	private LinearLayout errorContentLayout;
	private TextView errorContent;
	
	private EditText mobileInput;
	private Button nextStepButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		initViews();
		initData();
		// Reports the app start to the Umeng push agent on each creation of this screen.
		PushAgent.getInstance(this).onAppStart();
	}
	
	public void initViews() {
		
		
		titleLayout = (LinearLayout) findViewById(R.id.find_password_title);
		// The back button and title are looked up inside the included header layout, not the whole
		// window.
		backButton = (Button) titleLayout.findViewById(R.id.base_btn_back);
		titleText = (TextView) titleLayout.findViewById(R.id.base_tv_title);
		
		errorContentLayout = (LinearLayout) findViewById(R.id.find_password_error_content_linear);
		errorContent = (TextView) findViewById(R.id.find_password_error_content);
		
		mobileInput = (EditText) findViewById(R.id.find_pw_et_mobile);
		nextStepButton = (Button) findViewById(R.id.find_pw_next_step);
		
		backButton.setOnClickListener(this);
		titleText.setText(getString(R.string.password_find));
		// Routed to onClick, whose switch handles only the back button's id.
		nextStepButton.setOnClickListener(this);
	}

	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_btn_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onPageStart and onResume, so each visible period is measured once.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

}
