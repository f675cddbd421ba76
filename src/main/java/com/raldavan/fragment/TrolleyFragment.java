/*
 * Shows the cart: a grid of items awaiting purchase with a trailing "+" tile, a progress area, and
 * a price bar for the first package. On each resume the fragment registers itself with
 * MessageCenter for items and with MessageManager for packages, then asks both to load. It removes
 * both listeners and drops pending handler work on pause. The two callbacks store their lists and
 * send handler a message. Message 0 shows the grid, 2 shows the empty notice and 1 updates the
 * price bar. A one-time tips dialog may open when the view is created.
 */
package com.raldavan.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.raldavan.activity.RaldavanReaderMainActivity;
import com.raldavan.activity.RaldavanHomeActivity;
import com.raldavan.api.ImageLoader;
import com.raldavan.app.AppConfig;
import com.raldavan.app.AppContextHolder;
import com.raldavan.base.BaseFragment;
import com.raldavan.download.DownloadManager;
import com.raldavan.message.MessageCenter;
import com.raldavan.message.MessageListeners.ItemsListener;
import com.raldavan.message.MessageListeners.PackageListener;
import com.raldavan.message.MessageManager;
import com.raldavan.model.BuypackageItemModel;
import com.raldavan.model.ClassContextItemModel;
import com.raldavan.utils.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid updates happen only in handler; the two loader callbacks just store data and send it a
 * message number.
 */
@SuppressLint("HandlerLeak")
public class TrolleyFragment extends BaseFragment 
	implements ItemsListener,PackageListener {
	private static final String TAG = TrolleyFragment.class.getSimpleName();

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_trolley;
	}

	@Override
	protected View getCustomView() {
		return null;
	}

	@Override
	protected void setupViews() {
	}

	@Override
	protected void setupListeners() {
	}

	@Override
	protected void initData() {
	}

	// 没有数据时显示的布局
	LinearLayout noticeContainer = null;
	private Button goButton;
	// 展示图书的GridView
	GridView gridView = null;
	/**
	 * Replaced by the loaded list in onClassItemsLoaded; when not empty its last element is the
	 * "+" placeholder, and both the adapter and the click listener depend on that.
	 */
	List<ClassContextItemModel> classItems = new ArrayList<ClassContextItemModel>();
	TrolleyAdapter adapter = null;
	FrameLayout progressContainer = null;
	// 展示进度
	ProgressBar progressBar;
	TextView progressText1;
	TextView progressText2;
	TextView progressText3;
	TextView progressText4;
	// 显示总价
	LinearLayout buyContainer;
	TextView packagePrice;
	private TextView settleText;

	// 单元格宽高
	private float columnWidth;
	private float columnHeight;

	/**
	 * May be set to null by onPackagesLoaded; handler case 1 checks for null and for an empty list
	 * before reading the first element.
	 */
	List<BuypackageItemModel> packages = new ArrayList<BuypackageItemModel>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_trolley, null);
		noticeContainer = (LinearLayout) view.findViewById(R.id.trolly_notice_container);
		// 去书城逛逛按钮
		goButton = (Button) noticeContainer.findViewById(R.id.trolly_notice_go_btn);
		goButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RaldavanHomeActivity.tabHost.setCurrentTab(1);
			}
		});
		gridView = (GridView) view.findViewById(R.id.trolly_gridview);
		progressContainer = (FrameLayout) view.findViewById(R.id.trolly_progressbar_container);
		progressBar = (ProgressBar) view.findViewById(R.id.trolly_progressbar);
		progressText1 = (TextView) view.findViewById(R.id.trolly_tv_progressbar_1);
		progressText2 = (TextView) view.findViewById(R.id.trolly_tv_progressbar_2);
		progressText3 = (TextView) view.findViewById(R.id.trolly_tv_progressbar_3);
		progressText4 = (TextView) view.findViewById(R.id.trolly_tv_progressbar_4);

		buyContainer = (LinearLayout) view.findViewById(R.id.trolly_buy_container);
		packagePrice = (TextView) buyContainer.findViewById(R.id.trolly_pacakge_price);
		settleText = (TextView) buyContainer.findViewById(R.id.trolly_settle_accounts);
		// Settling goes through DownloadManager.packageBuy with the home activity.
		settleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadManager.getInstance()
						.packageBuy((RaldavanHomeActivity) getActivity());
			}
		});


		// Same cell sizing as the bought grid: a 1080-pixel width with a column value of 2 gives
		// 333.3 by 460 pixels.
		int column = getResources().getInteger(
				R.integer.main_fragment_type_weight);
		columnWidth = (AppContextHolder.getScreenWidth(this.getActivity()) - (column + 2) * 20)
				/ (column + 1.0f);
		columnHeight = columnWidth * 1.38f;
		gridView.setColumnWidth((int) columnWidth);
		gridView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The last position is the placeholder appended in onClassItemsLoaded. Any other
				// position opens that issue in the reader.
				if (position == (classItems.size() - 1)) {
					RaldavanHomeActivity.tabHost.setCurrentTab(1);
				} else {
					int issueId = classItems.get(position).issueid;
					Intent i = new Intent(getActivity(),RaldavanReaderMainActivity.class);
					// The whole model is passed as an extra, which requires ClassContextItemModel
					// to be Serializable or Parcelable.
					i.putExtra("classitem", classItems.get(position));
					startActivity(i);
				}
			}
		});
		
		// 按配置显示购物车提示窗口
		if(AppConfig.isTrolleyNoticeEnabled())
			showNoticeDialog(this.getActivity());
		return view;
	}

	private void registerListeners() {
		// Each listener is set before its load is started, so the load's result reaches this
		// fragment.
		MessageCenter.getInstance().setItemsListener(this);
		MessageCenter.getInstance().loadItems();
		MessageManager.getInstance().setPackageListener(this);
		MessageManager.getInstance().loadPackages();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		registerListeners();
	}


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		// With the listeners cleared and queued messages removed, no load finishing after the
		// pause can change the views.
		MessageCenter.getInstance().setItemsListener(null);
		MessageManager.getInstance().setPackageListener(null);
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int column = getResources().getInteger(
				R.integer.main_fragment_type_weight);
		
		columnWidth = (AppContextHolder.getScreenWidth(this.getActivity()) - (column + 2) * 20)
				/ (column + 1.0f);
		columnHeight = columnWidth * 1.38f;
		
		gridView.setColumnWidth((int) columnWidth);
		if (adapter != null) {
			// Setting the adapter again rebuilds every cell at the new column size.
			gridView.setAdapter(adapter);
		}
	}
	

	@Override
	public void onClassItemsLoaded(int arg0,
			List<ClassContextItemModel> items) {
		
		// When items is non-empty, classItems becomes that same list and the placeholder is added
		// to it; null or empty input leaves the cleared list and shows the notice.
		classItems.clear();
		if (items != null) {
			if (items.size() > 0) {
				classItems = items;
				// 末尾追加一项作为+按钮
				classItems.add(new ClassContextItemModel());
				handler.sendEmptyMessage(0);
			} else {
				handler.sendEmptyMessage(2);
			}
		} else {
			handler.sendEmptyMessage(2);
		}
	}
	
	@Override
	public void onPackagesLoaded(int arg0, List<BuypackageItemModel> items) {
		// When the user status allows buying, message 1 reads packages.get(0) if the list holds
		// at least one item.
		packages = items;
		handler.sendEmptyMessage(1);
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				noticeContainer.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				progressContainer.setVisibility(View.VISIBLE);

				adapter = new TrolleyAdapter();
				gridView.setAdapter(adapter);
				break;
			case 1:
				// The price bar appears only for user status 2, 10 or 11 with at least one package.
				// Otherwise it is hidden and the text cleared.
				if ((AppConfig.userStatus == 2 || AppConfig.userStatus == 10 || AppConfig.userStatus == 11)
						&& packages != null && !packages.isEmpty()) {
					buyContainer.setVisibility(View.VISIBLE);
					packagePrice
							.setText("Y"
									+ String.format("%.2f",
											packages.get(0).price/100 * 10)
									+ "/"
									+ String.format("%.1f",
											packages.get(0).storage/1024f));
				} else {
					buyContainer.setVisibility(View.GONE);
					packagePrice.setText("");
				}
				break;
			case 2:
				noticeContainer.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
				progressContainer.setVisibility(View.GONE);
				break;
			}
		};
	};

	/**
	 * Draws classItems with the last element as a "+" tile that switches to tab 1; every other
	 * cell shows cover, shortened name and a delete button.
	 */
	class TrolleyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return classItems.size();
		}

		@Override
		public Object getItem(int position) {
			return classItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new view is inflated for every call; convertView is not reused.
			View v = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_trolly, null);

			TrolleyItemHolder tih = new TrolleyItemHolder();

			tih.cover = (ImageView) v.findViewById(R.id.item_trolly_conver);
			tih.deleteButton = (ImageView) v.findViewById(R.id.item_trolly_delete);
			tih.name = (TextView) v.findViewById(R.id.item_trolly_name);
			tih.coverContainer = (RelativeLayout) v.findViewById(R.id.item_trolly_cover_contain);
			tih.addButton = (ImageView) v.findViewById(R.id.item_trolly_add);

			tih.cover.setLayoutParams(new RelativeLayout.LayoutParams((int) columnWidth,
					(int) columnHeight));

			v.setTag(tih);
			// 取相应记录
			final ClassContextItemModel model = classItems.get(position);

			// The placeholder hides name, delete button and cover and shows only the add button
			// over a gray background.
			if (position >= (classItems.size() - 1)) {
				tih.name.setVisibility(View.GONE);
				tih.deleteButton.setVisibility(View.GONE);
				tih.cover.setVisibility(View.GONE);
				tih.coverContainer.setBackgroundResource(R.color.mg_bg_gray);
				tih.addButton.setVisibility(View.VISIBLE);
				tih.coverContainer.setLayoutParams(new RelativeLayout.LayoutParams((int) columnWidth,
						(int) columnHeight));
				tih.addButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						RaldavanHomeActivity.tabHost.setCurrentTab(1);
					}
				});
			} else {
				String context = model.magazinename;
				Logger.debug("model.magazinename:"+model.magazinename);
				String tmpContext = context;
				// Names longer than six characters are cut to six and followed by "...".
				if(context.length()>6){
					tmpContext = context.substring(0, 6).concat("...");
				}
				tih.name.setText(tmpContext);

				String url = "{pageServer}/{path}/{magazineid}/{magazineid}-{issueid}/cover_small.mg";
				// String.replace fills both {magazineid} markers in the cover path.
				url = url.replace("{pageServer}", AppConfig.getPageServer())
						.replace("{path}", model.path)
						.replace("{magazineid}", String.valueOf(model.magazineid))
						.replace("{issueid}", String.valueOf(model.issueid));
				ImageLoader.getInstance().displayImage(url, model.issueid, tih.cover);
				tih.deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 删除此条记录
						DownloadManager
								.getInstance()
								.trolleyDel(
										(RaldavanHomeActivity) getActivity(),
										position);
					}
				});
				}
			return v;
		}

	}

	/**
	 * Views of one cart cell, filled in getView and stored as the view's tag.
	 */
	final class TrolleyItemHolder {
		public ImageView cover;
		public ImageView deleteButton;
		public TextView name;
		public RelativeLayout coverContainer;
		public ImageView addButton;
	}

	/**
	 * Opens the tips dialog with the translucent, untitled style.
	 */
	public void showNoticeDialog(Context context){
		Dialog dialog = new NoticeDialog(context,R.style.Translucent_NoTitle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();//显示对话框 
	}

	class NoticeDialog extends Dialog {

		public NoticeDialog(Context context, int theme) {
			super(context, theme);
			//用户已经看过小贴士，将它关闭
			AppConfig.setTrolleyNoticeEnabled(false);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.item_show_notice_trolly);
			//点击对话框以外的地方不关闭对话框
			setCanceledOnTouchOutside(false); 
			// The dialog closes only through this button, since touches outside it are ignored.
			findViewById(R.id.trolly_notice_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					
				}
			});	
		}
	
	}
}
