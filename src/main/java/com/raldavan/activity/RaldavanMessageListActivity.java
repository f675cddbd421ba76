/*
 * Lists the messages from MessageManager in a single-column pull-to-refresh GridView. The activity
 * registers as the MessageManager callback and calls loadMessages when it is created and on each
 * pull. onMessagesLoaded replaces the shared messages list and posts message 1. The handler then
 * refreshes MessageAdapter, ends the refresh, and switches between the list and the empty
 * container. The clear dialog empties both the stored messages and the local list. Tapping a row
 * opens RaldavanMessageDetailActivity with that row's model.
 */
package com.raldavan.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.raldavan.app.AppConfig;
import com.raldavan.app.AppContextHolder;
import com.raldavan.base.BaseActivity;
import com.raldavan.config.AppContext;
import com.raldavan.message.MessageCallbacks;
import com.raldavan.message.MessageManager;
import com.raldavan.model.MessageModel;
import com.raldavan.util.BehaviourUtil;
import com.raldavan.utils.Logger;
import com.raldavan.widget.PullToRefreshBase;
import com.raldavan.widget.PullToRefreshGridView;
import com.raldavan.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class RaldavanMessageListActivity extends BaseActivity implements View.OnClickListener,
	MessageCallbacks.MessageListCallback{
	@Override
	protected int getLayoutId() {
		return R.layout.activity_messagelist;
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

	
	private static final String pageName = RaldavanMessageListActivity.class.getName();
	LinearLayout emptyContainer = null;
	PullToRefreshGridView refreshView = null;
	private GridView gridView = null;
	/**
	 * The list backs both the adapter and openMessageDetail, so it must change only through
	 * onMessagesLoaded or the clear dialog, followed by a handler update.
	 */
	public List<MessageModel> messages = new ArrayList<MessageModel>();
	MessageAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log(pageName + " onCreate");
		setContentView(R.layout.activity_messagelist);

		initViews();
		loadData();

		//启动umeng推送服务
		PushAgent.getInstance(this).onAppStart();
	}

	public void initViews(){
		Logger.log(pageName + " initViews");

		// The callback is set before loadMessages so the first result has a receiver.
		MessageManager.getInstance().setCallback(this);
		
		// Loading starts before refreshView and adapter are assigned. This works because
		// onMessagesLoaded only posts to the handler, and the UI update runs on a later main-loop
		// pass, after initViews has finished.
		MessageManager.getInstance().loadMessages();
		findViewById(R.id.base_btn_back).setOnClickListener(this);
		((TextView)findViewById(R.id.base_tv_title)).setText(getString(R.string.message));
		findViewById(R.id.base_tv_config).setBackgroundResource(R.drawable.button_selector_delete);
		findViewById(R.id.base_tv_config).setVisibility(View.VISIBLE);
		findViewById(R.id.base_tv_config).setOnClickListener(this);
		
		emptyContainer = (LinearLayout)findViewById(R.id.messagelist_text_container);
		refreshView = (PullToRefreshGridView)findViewById(R.id.messagelist_listview);
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				MessageManager.getInstance().loadMessages();
			}
		});

		gridView = (GridView) refreshView.getRefreshableView();
		// A ColorDrawable with color 0 is fully transparent, so tapped rows show no selector
		// highlight.
		gridView.setSelector(new ColorDrawable(0));
		if(adapter == null){
			adapter = new MessageAdapter();
		}
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				RaldavanMessageListActivity.this.openMessageDetail(position);
			}
		});
		gridView.setNumColumns(1);
		gridView.setAdapter(adapter);
	}

	/**
	 * position is an index into messages, which the adapter also uses. The model is passed as a
	 * Parcelable extra under "messageitem", the key the detail page reads.
	 */
	private void openMessageDetail(int position){
		Intent intent = new Intent(getApplicationContext(),
				RaldavanMessageDetailActivity.class);
		intent.putExtra("messageitem", messages.get(position));
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void loadData() {
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(this);
		BehaviourUtil.record(14, "out", "");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(this);
		BehaviourUtil.record(14, "in", "");
	}

	@Override
	public void onClick(View v) {
		Logger.log(pageName + " onClick");
		switch (v.getId()) {
		case R.id.base_btn_back:
			onBackPressed();
			break;
		case R.id.base_tv_config:
			// The confirm dialog opens only when there is something to clear. Otherwise a toast
			// reports that the list is already empty.
			if(messages != null && messages.size() > 0){
				Dialog dialog = new ClearMessagesDialog(this,
						R.style.Translucent_NoTitle);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.show();
			}else{
				ToastUtils.makeText(this, getString(R.string.message_record_clear_null), 0).show();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * After finishing, currentPage is set to 256, the value RaldavanLoginActivity's back handling
	 * compares against.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		AppConfig.currentPage = 256;
		playExitAnimation();
	}
	
	/**
	 * 清空所有消息弹出框
	 */
	class ClearMessagesDialog extends Dialog {

		public ClearMessagesDialog(Context context, int theme) {
			super(context, theme);
		}

		/**
		 * The dialog cannot be dismissed by an outside touch. Confirm clears the manager through
		 * clearMessages(0), empties the local list, and posts message 1 so the empty container
		 * appears. Cancel only closes the dialog.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.item_dialog_defineself);
			this.setCanceledOnTouchOutside(false);
			Button cofirmBtn = (Button) findViewById(R.id.clear_cache_dialog_confirm);
			Button cancelBtn = (Button) findViewById(R.id.clear_cache_dialog_cancel);
			TextView notice = (TextView) findViewById(R.id.clear_cache_dialog_notice);
			notice.setText(RaldavanMessageListActivity.this.getString(R.string.message_record_clear));
			cofirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MessageManager.getInstance().clearMessages(0);
					messages.clear();
					handler.sendEmptyMessage(1);
					ClearMessagesDialog.this.dismiss();
				}
			});

			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClearMessagesDialog.this.dismiss();
				}
			});
		}
	}

	/**
	 * With result -1 the previous list is kept. For example, 3 models with result 0 replace the
	 * list with those 3, while any models with result -1 leave the old rows showing. arg1 is set
	 * from models.size(), but the handler decides visibility from the messages list itself.
	 */
	@Override
	public void onMessagesLoaded(int result, List<MessageModel> models) {
		if(result != -1){
			messages.clear();
			messages.addAll(models);
		}
		Message msg = handler.obtainMessage(1);
		msg.what = 1;
		msg.arg1 = models.size() != 0 ? 0 : -1;
		handler.sendMessage(msg);
	}
	
	/**
	 * Every load and every clear passes through here, so notifyDataSetChanged and
	 * onRefreshComplete always run after the list changes.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//更新列表
				adapter.notifyDataSetChanged();
				refreshView.onRefreshComplete();
				if(messages.size() > 0){
					refreshView.setVisibility(View.VISIBLE);
					emptyContainer.setVisibility(View.GONE);
				}else{
					//无任何消息
					refreshView.setVisibility(View.GONE);
					emptyContainer.setVisibility(View.VISIBLE);
				}
				break;
			}
		};
	};
	
	/**
	 * 消息列表项
	 */
	 public static final class MessageViewHolder {
        public TextView titleView;
        public TextView timeView;
        public TextView contentView;

        private MessageViewHolder(TextView title, TextView time, TextView content) {
            titleView = title;
            timeView = time;
            contentView = content;
        }

        /**
         * Looks up the three row views once per inflated row, so recycled rows reuse them through
         * the view tag.
         */
        public static MessageViewHolder create(View view) {
            TextView titleView = (TextView)view.findViewById(R.id.item_messagelist_title);
            TextView timeView = (TextView)view.findViewById(R.id.item_messagelist_datetime);
            TextView contentView = (TextView)view.findViewById(R.id.item_messagelist_context);
            return new MessageViewHolder(titleView, timeView, contentView);
        }
    }
	 /**
	  * The adapter reads the activity's live messages list directly, and the item id is just the
	  * row position.
	  */
	 public class MessageAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

            MessageViewHolder holder;
            if (convertView == null) {
                // Rows are inflated with AppContext.context and no parent view.
                convertView = LayoutInflater.from(AppContext.context).inflate(
                        R.layout.item_message, null);
                holder = MessageViewHolder.create(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MessageViewHolder) convertView.getTag();
            }
            MessageModel model = null;
            // The bounds check leaves a recycled row showing its previous text if the position is
            // past the end of the list.
            if(position < messages.size()) model = messages.get(position);
            if(model != null) {
                //设置文本
                holder.titleView.setText(model.title);
                holder.contentView.setText(model.context);
                holder.timeView.setText(model.datetime);
                //设置消息状态
                if(model.status == 0) {
                    holder.titleView.setTextColor(getResources().getColor(R.color.txt_black));
                } else {
                    holder.titleView.setTextColor(getResources().getColor(R.color.txt_gray));
                }
            }
			return convertView;
		}
	}
}
