/*
 * Shows the signed-in user's bought magazine issues in a pull-to-refresh grid whose last cell is a
 * "+" tile that switches to tab 1. A refresh or resume calls requestBoughtInfo. onUserRoleResult
 * forwards a successful answer to handler. If the total is "0" the notice view shows; otherwise
 * requestMagazineInfo follows and onMagazineData appends the tile and renders. The loaded answer
 * is kept in AppConfig.boughtData so initData can render it again without a request. handler is
 * where the grid's adapter and visibility are switched, and the grid click listener reads the same
 * cached list.
 */
package com.raldavan.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.R;

import com.raldavan.activity.RaldavanHomeActivity;
import com.raldavan.api.ApiCallbacks.MagazineCallback;
import com.raldavan.api.ApiCallbacks.UserRoleCallback;
import com.raldavan.api.HttpRequestManager;
import com.raldavan.api.ImageLoader;
import com.raldavan.app.AppConfig;
import com.raldavan.app.AppContextHolder;
import com.raldavan.base.BaseFragment;
import com.raldavan.message.MessageListeners.PackageListener;
import com.raldavan.message.MessageManager;
import com.raldavan.model.BuypackageItemModel;
import com.raldavan.model.MagazineDataModel;
import com.raldavan.model.MagazineDataResponeModel;
import com.raldavan.model.UserRoleModel;
import com.raldavan.reader.ReaderManager;
import com.raldavan.utils.StringUtils;
import com.raldavan.widget.LoadingDialog;
import com.raldavan.widget.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Gets request results through the two callback interfaces and passes successful ones to handler
 * as messages: 0 carries the user role answer, 1 fresh magazine data, and 3 means the cached data
 * should be drawn.
 */
public final class BoughtFragment extends BaseFragment implements
		View.OnClickListener, MagazineCallback, UserRoleCallback {
	private static final String TAG = BoughtFragment.class.getSimpleName();

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_bought;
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

	private static BoughtFragment instance = null;

	/**
	 * Cell size in pixels, recomputed on creation and on configuration change and read by
	 * BoughtAdapter for every cell it draws.
	 */
	private float columnWidth;
	private float columnHeight;
	private LinearLayout noticeContainer = null;
	private Button goButton = null;
	/**
	 * Null until handler case 1 or 3 first sets an adapter; onConfigurationChanged and the delayed
	 * redraw in onResume check for that.
	 */
	BoughtAdapter adapter = null;
	PullToRefreshGridView pullGridView = null;
	GridView gridView = null;

	MagazineDataResponeModel magazineData = new MagazineDataResponeModel();
	/**
	 * Non-null only while the request started in initData is outstanding; onResume checks it to
	 * avoid a second request, and onUserRoleResult, onMagazineData and onDestroy dismiss it and
	 * clear it.
	 */
	LoadingDialog loadingDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_bought, null);
		noticeContainer = (LinearLayout) view.findViewById(R.id.bought_notice_container);
		// 去书城浏览按钮
		goButton = (Button) noticeContainer.findViewById(R.id.bought_notice_go_btn);
		// 绑定按钮监听事件
		goButton.setOnClickListener(this);
		pullGridView = (PullToRefreshGridView) view.findViewById(R.id.boughtGridview);
		// A pull starts the chain again from the bought-info request; the refresh animation is
		// stopped in onUserRoleResult and handler case 0.
		pullGridView.setOnRefreshListener(new PullToRefreshGridView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				HttpRequestManager.getInstance().requestBoughtInfo();
			}
		});
		gridView = (GridView) pullGridView.getRefreshableView();

		// With a screen width of 1080 and a column value of 2, the width is (1080 - 4 * 20) / 3 =
		// 333.3 and the height 333.3 * 1.38 = 460.
		int column = getResources().getInteger(
				R.integer.main_fragment_type_weight);
		columnWidth = (AppContextHolder.getScreenWidth(this.getActivity()) 
				- (column + 2) * 20) / (column + 1.0f);
		columnHeight = columnWidth * 1.38f;
		gridView.setColumnWidth((int) columnWidth);
		// A transparent selector keeps the grid from drawing its default highlight behind a
		// pressed cell.
		gridView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		return view;
	}

	/**
	 * 加载数据，绑定GridView
	 */
	@Override
	protected void initData() {
		// 绑定回调
		HttpRequestManager.getInstance().setMagazineCallback(this);
		HttpRequestManager.getInstance().setUserRoleCallback(this);
		// Positions index AppConfig.boughtData, which is the same object as the adapter's data, so
		// the last position is the appended tile and every earlier one has an issueinfo list.
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				if (position < AppConfig.boughtData.data.size() - 1) {
					int issueid = AppConfig.boughtData.data.get(position).issueinfo.get(
							0).issueid;
					ReaderManager.getInstance().openIssue((RaldavanHomeActivity) getActivity(),
							issueid);
				} else {
					// 点击的是虚拟的+按钮
					RaldavanHomeActivity.tabHost.setCurrentTab(1);
				}
			}
		});

		// 如果图片信息未加载，重新加载
		if (AppConfig.userStatus == 4) {
			// Status 4 discards the cache and resets the status to 0, so the branch below always
			// requests again in that case.
			AppConfig.boughtData = null;
			AppConfig.userStatus = 0;
		}
		if (AppConfig.boughtData != null) {
			// The cached answer already holds the "+" tile from onMagazineData, so case 3 adds
			// none.
			handler.sendEmptyMessage(3);
		} else {
			// 加载画廊
			loadingDialog = LoadingDialog.create(this.getActivity());
			loadingDialog.setMessage(this.getString(R.string.image_loading));
			loadingDialog.show();
			// The dialog is closed by whichever of onUserRoleResult or onMagazineData runs first.
			HttpRequestManager.getInstance().requestBoughtInfo();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration arg0) {
		super.onConfigurationChanged(arg0);
		int column = getResources().getInteger(
				R.integer.main_fragment_type_weight);
		columnWidth = (AppContextHolder.getScreenWidth(this.getActivity()) - (column + 2) * 20)
				/ (column + 1.0f);
		columnHeight = columnWidth * 1.38f;
		// Setting the same adapter again makes the grid rebuild its cells, which read the new
		// columnWidth and columnHeight.
		gridView.setColumnWidth((int) columnWidth);
		if (adapter != null) {
			gridView.setAdapter(adapter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		// Ends a refresh still in progress when the fragment is destroyed.
		if (pullGridView != null) {
			pullGridView.onRefreshComplete();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0: // 用户信息成功回调
				pullGridView.onRefreshComplete();
				UserRoleModel mUser = (UserRoleModel) msg.obj;
				// 如果总条数为0，显示空白界面，不显示图书画廊
				if (mUser.total.equals("0")) {
					// With nothing bought the cache is cleared. Otherwise it stays, as the grid that
					// its clicks read still shows it, until onMagazineData stores the new answer.
					AppConfig.boughtData = null;
					pullGridView.setVisibility(View.GONE);
					noticeContainer.setVisibility(View.VISIBLE);
				} else {
					// The issues themselves come back through onMagazineData, which sends message
					// 1.
					HttpRequestManager.getInstance().requestMagazineInfo(mUser.total);
					pullGridView.setVisibility(View.VISIBLE);
					noticeContainer.setVisibility(View.GONE);
				}
				break;
			case 1:
				// 图片信息成功回调
				MagazineDataResponeModel mInfo = (MagazineDataResponeModel) msg.obj;
				adapter = new BoughtAdapter(getActivity(), mInfo);
				gridView.setAdapter(adapter);
				break;
			case 3:
				// 内存中已有数据，直接渲染出GridView
				adapter = new BoughtAdapter(getActivity(), AppConfig.boughtData);
				gridView.setAdapter(adapter);
				break;
			}
		}
	};
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		// Back from a screen that took the user-role answers (the login, the order): take them
		// back and load the bought issues of the user now signed in.
		HttpRequestManager.getInstance().setUserRoleCallback(this);
		// While the dialog is showing, the request from initData is still outstanding, so no
		// second one is started.
		if (loadingDialog == null) {
			HttpRequestManager.getInstance().requestBoughtInfo();
		}
		
		// Registers a listener that ignores package results.
		MessageManager.getInstance().setPackageListener(new PackageListener() {
			@Override
			public void onPackagesLoaded(int code, List<BuypackageItemModel> items) {
			}
		});
		
		// Redraws the existing cells 50 ms after resuming so covers and titles reflect any change
		// made while away.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}, 50);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bought_notice_go_btn:
				RaldavanHomeActivity.tabHost.setCurrentTab(1);
				break;
		}
	}

	@Override
	public void onMagazineData(int code, MagazineDataResponeModel data) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (1 == code) {
			// The grid draws its last cell as the "+" tile, so that cell is appended here.
			data.data.add(new MagazineDataModel());
			Message msg = new Message();
			msg.obj = data;
			msg.what = 1;
			// The data goes through handler so the adapter is swapped on the thread whose looper
			// the handler was created on.
			handler.sendMessage(msg);
			magazineData = data;
			// 并且每次都更新到内存
			AppConfig.boughtData = data;
		}
	}

	/**
	 * Holds the six views of one grid cell; instances are made only through from.
	 */
	public static final class BoughtItemHolder {
		public RelativeLayout coverContainer;
		public ImageView cover;
		public TextView title;
		public ImageView addIcon;
		public ImageView soonIcon;
		public ImageView updateIcon;
		
		private BoughtItemHolder(RelativeLayout mCoverContain, ImageView mConvert,
				TextView mContext, ImageView mAdd, ImageView mSoon,
				ImageView mUpdate) {
			super();
			this.coverContainer = mCoverContain;
			this.cover = mConvert;
			this.title = mContext;
			this.addIcon = mAdd;
			this.soonIcon = mSoon;
			this.updateIcon = mUpdate;
		}
		
		public static BoughtItemHolder from(View view) {
			BoughtItemHolder ih = new BoughtItemHolder(
					(RelativeLayout) view.findViewById(R.id.item_bought_cover_contain),
					(ImageView) view.findViewById(R.id.item_bought_convert),
					(TextView) view.findViewById(R.id.item_bought_context),
					(ImageView) view.findViewById(R.id.item_bought_add),
					(ImageView) view.findViewById(R.id.item_bought_soon),
					(ImageView) view.findViewById(R.id.item_bought_update));

			return ih;
		}
	}

	/**
	 * Draws one cell per element of the response list, treating the last element as the "+" tile.
	 * getView inflates a new view on every call and ignores convertView.
	 */
	public class BoughtAdapter extends BaseAdapter {
		private Context context = null;
		private MagazineDataResponeModel data = null;

		public BoughtAdapter(Context c, MagazineDataResponeModel mData) {
			context = c;
			this.data = mData;
		}

		@Override
		public int getCount() {
			// The count includes the appended "+" tile.
			return this.data.data.size();
		}

		@Override
		public Object getItem(int position) {
			return this.data.data.get(position).issueinfo.get(0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = LayoutInflater.from(context).inflate(R.layout.item_bought, null);

			BoughtItemHolder BH = BoughtItemHolder
					.from(v);
			
			// Every cover is sized to the computed column size, so cells shrink or grow with the
			// screen width.
			BH.cover.setLayoutParams(new RelativeLayout.LayoutParams((int) columnWidth, (int) columnHeight));

			if (context != null) {
				// 最后一项显示为+按钮
				if (position >= (data.data.size() - 1)) {
					BH.title.setText("");
					BH.coverContainer.setBackgroundResource(R.color.mg_bg_gray);
					BH.cover.setVisibility(View.GONE);
					BH.addIcon.setVisibility(View.VISIBLE);
					BH.coverContainer.setLayoutParams(new RelativeLayout.LayoutParams(
							(int) columnWidth, (int) columnHeight));
					BH.coverContainer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							RaldavanHomeActivity.tabHost.setCurrentTab(1);
						}
					});
				} else {
					int issueid = data.data.get(position).issueinfo.get(0).issueid;
					String issuename = data.data.get(position).issueinfo.get(0).issuename;
					String path = data.data.get(position).issueinfo.get(0).path;
					int magazineid = data.data.get(position).issueinfo.get(0).magazineid;
					String magazinename = data.data.get(position).issueinfo
							.get(0).magazinename;
					
					// A null or empty name becomes "" so the length check below cannot fail.
					if (StringUtils.isEmpty(magazinename)) {
						magazinename = "";
					}
					
					String tmpContext = magazinename;
					// Names longer than six characters keep their first six followed by "...", so
					// an eight-character name shows six characters plus "...".
					if (tmpContext.length() > 6) {
						tmpContext = magazinename.substring(0, 6).concat("...");
					}
					BH.title.setText(tmpContext);
					
					// String.replace substitutes every occurrence, so both {magazineid} markers
					// get the same value.
					String url = "{pageServer}/{path}/{magazineid}/{magazineid}-{issueid}/cover_small.mg";
					url = url.replace("{pageServer}", AppConfig.getPageServer())
							.replace("{path}", path)
							.replace("{magazineid}", String.valueOf(magazineid))
							.replace("{issueid}", String.valueOf(issueid));
					ImageLoader.getInstance().displayImage(url, issueid, BH.cover);
				}
			}
			return v;
		}
	}

	@Override
	public void onUserRoleResult(int code, UserRoleModel data) {
		pullGridView.onRefreshComplete();
		
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (1 == code) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = data;

			// 如果总条数为0，显示空白
			handler.sendMessage(msg);
		} else if (-1 == code) {
			Toast.makeText(getActivity(), getText(R.string.net_error),
					Toast.LENGTH_SHORT).show();
		}
	}
}
