/*
 * Hosts the Umeng feedback fragment for the conversation id passed in the intent, adding it only
 * on first creation so a restored fragment is kept. A new intent refreshes the fragment, looking
 * it up by container when the field was lost. The back button hides the soft keyboard and
 * schedules BackDelayRunnable 500 ms later. Resume and pause report the page to analytics and
 * record behaviour 15 as "in" and "out"; every finish sets AppConfig.pageState to 64.
 */
package com.raldavan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.raldavan.app.AppConfig;
import com.raldavan.base.BaseActivity;
import com.raldavan.util.BehaviourUtil;
import com.raldavan.utils.Logger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.fragment.FeedbackFragment;

public class RaldavanFeedBackActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = RaldavanFeedBackActivity.class.getName();

	private FeedbackFragment fragment;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_feedback;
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.debug(TAG + " OnCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initViews();
		initData();

		// After a recreation the fragment manager restores the fragment, so adding another here
		// would put two in the container.
		if (savedInstanceState == null) {
			fragment = FeedbackFragment.newInstance(getIntent().getStringExtra(
					"conversation_id"));
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.container, fragment);
			ft.commit();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The field is null when the activity was recreated, since the fragment was then restored
		// rather than created here.
		if (fragment == null) {
			fragment = (FeedbackFragment) getSupportFragmentManager()
					.findFragmentById(R.id.container);
		}
		fragment.refresh();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		// Set on each finish, whichever path closes the screen.
		AppConfig.pageState = 64;
	}

	@Override
	protected void onDestroy() {
		Logger.debug(TAG + " onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		// Paired with the "in" record in onResume, so each visible period gets one in and one out.
		BehaviourUtil.record(15, "out", "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		BehaviourUtil.record(15, "in", "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_btn_back:
			// The keyboard is hidden first, using the back button's window token.
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			Handler h = new Handler();
			// BackDelayRunnable runs 500 ms after the hide request, on the main thread's handler.
			h.postDelayed(new BackDelayRunnable(this), 500);
			break;
		default:
			break;
		}
	}

	public void initViews() {
		((TextView) findViewById(R.id.base_tv_title))
				.setText(getString(R.string.feedback));
		findViewById(R.id.base_btn_back).setOnClickListener(this);

	}

	public void initData() {

	}
}
