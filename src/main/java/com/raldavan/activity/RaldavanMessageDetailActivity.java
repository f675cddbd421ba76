/*
 * Shows one MessageModel, passed as the Parcelable extra "messageitem", by filling the title, date
 * and body views. While it does so, it marks the message in MessageManager with status 1. A tap on
 * the cancel container closes the page. Umeng page analytics and a behaviour record are written on
 * resume and pause.
 */
package com.raldavan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.raldavan.base.BaseActivity;
import com.raldavan.message.MessageManager;
import com.raldavan.model.MessageModel;
import com.raldavan.util.BehaviourUtil;
import com.raldavan.utils.Logger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class RaldavanMessageDetailActivity extends BaseActivity {
	@Override
	protected int getLayoutId() {
		return R.layout.activity_message_detail;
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

	
	private final static String pageName = RaldavanMessageDetailActivity.class.getName();
	
	private MessageModel message = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log(pageName + ",[onCreate]");
		setContentView(R.layout.activity_message_detail);

		initViews();

		//启动umeng推送服务
		PushAgent.getInstance(this).onAppStart();
	}
	
	public void initViews(){
		Logger.log(pageName + ",[initViews]");
		
		// If the extra is missing, the text views keep their layout defaults and no status change
		// is made.
		message = (MessageModel)getIntent().getParcelableExtra("messageitem");
		if(message != null) {
			TextView intro = (TextView)findViewById(R.id.catalog_title);
			intro.setText(message.title);
			
			TextView datetime = (TextView)findViewById(R.id.activity_message_datetime);
			datetime.setText(message.datetime);
			
			TextView context = (TextView)findViewById(R.id.activity_message_context);
			context.setText(message.context);
			
			// Status 1 is the value RaldavanMessageListActivity's adapter draws with a gray title;
			// status 0 is drawn in black.
			MessageManager.getInstance().updateStatus(message.id, 1);
		}
		
		// This listener is attached whether or not a message was passed, so the page can always be
		// closed.
		findViewById(R.id.catalog_cancel_container).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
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
		BehaviourUtil.record(14, "message_details", "");
	}
}
