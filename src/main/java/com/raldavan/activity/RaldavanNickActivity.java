/*
 * Reuses one input page for editing either a nickname or an email address, chosen by the
 * "userbehaviour" extra: 128 for nickname, 256 for email. Saving validates the text and returns it
 * to the caller through setResult(RESULT_OK) under the "nick" or "email" key, then finishes. With
 * any other mode, the title, hint and icon stay as the layout sets them, and Save does nothing.
 */
package com.raldavan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.raldavan.base.BaseActivity;
import com.raldavan.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class RaldavanNickActivity extends BaseActivity implements View.OnClickListener{
	@Override
	protected int getLayoutId() {
		return R.layout.activity_nick;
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

	
	public final static String pageName = RaldavanNickActivity.class.getName();
	private LinearLayout titleBar;
	
	private Button backButton;

	private TextView titleView;
	
	private EditText inputEdit;
	private ImageView iconView;
	private Button saveButton;
	
	/**
	 * Stays 0 unless the "userbehaviour" extra is 128 or 256. With 0, neither branch in initViews
	 * or onClick applies.
	 */
	private int userBehaviour = 0;
	
	private LinearLayout errorContainer = null;
	private TextView errorText = null;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nick);

		initViews();
		loadData();

		//启动umeng推送服务
		PushAgent.getInstance(this).onAppStart();
	}
	
	public void initViews() {
		titleBar = (LinearLayout) findViewById(R.id.nick_title);
		backButton = (Button) titleBar.findViewById(R.id.base_btn_back);
		titleView = (TextView) titleBar.findViewById(R.id.base_tv_title);
		
		inputEdit = (EditText) findViewById(R.id.nick_et_mobile);
		saveButton = (Button) findViewById(R.id.nick_btn_save);
		iconView = (ImageView) findViewById(R.id.nick_iv_mobile);
		
		errorContainer = (LinearLayout) findViewById(R.id.nick_error_content_linear);
		errorText = (TextView) findViewById(R.id.nick_error_content);
		
		if(getIntent() != null) {
			// getInt returns 0 when the key is absent, which selects neither mode.
			userBehaviour = getIntent().getExtras().getInt("userbehaviour");
			if(128 == userBehaviour) {
				titleView.setText(getString(R.string.nick));
				inputEdit.setHint(getString(R.string.nick_hint));
				iconView.setBackgroundResource(R.drawable.ic_login_usr);
			} else if(256 == userBehaviour) {
				titleView.setText(getString(R.string.email));
				inputEdit.setHint(getString(R.string.email_hint));
				iconView.setBackgroundResource(R.drawable.ic_email);
			}
		}
				
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}
	
	public void loadData(){
		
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_btn_back:
			// Finishing without setResult gives the caller RESULT_CANCELED, so the back button
			// discards the edit.
			finish();
			break;		
		case R.id.nick_btn_save:
			if(128 == userBehaviour) {
				String nick = inputEdit.getText().toString();
				// Only a non-empty nickname is returned. An empty one shows the error and keeps
				// the page open.
				if(!StringUtils.isEmpty(nick)){
					Intent intent = new Intent();
					intent.putExtra("nick", nick);
					this.setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					errorContainer.setVisibility(View.VISIBLE);
					errorText.setText(getString(R.string.nick_null));
				}
			} else if(256 == userBehaviour) {
				String email = inputEdit.getText().toString();
				// An email must be non-empty and pass StringUtils.isEmail. Both failures show the
				// same email_null message.
				if(!StringUtils.isEmpty(email)){
					if(StringUtils.isEmail(email)){
						Intent intent = new Intent();
						intent.putExtra("email", email);
						this.setResult(Activity.RESULT_OK, intent);
						finish();
					} else {
						errorContainer.setVisibility(View.VISIBLE);
						errorText.setText(getString(R.string.email_null));
					}
				} else {
					errorContainer.setVisibility(View.VISIBLE);
					errorText.setText(getString(R.string.email_null));
				}
			}
			break;
		default:
			break;
		}
	}

}
