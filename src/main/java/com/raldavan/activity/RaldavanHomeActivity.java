/*
 * Hosts the home screen's tabs in a FragmentTabHost and handles push prompts, the VIP entry and
 * the exit gesture. onCreate registers a receiver for "callback_receiver_action" and a
 * network-state receiver, builds the indicator views, and picks tab set A or B from
 * AppConfig.getTabStyle(). Each onResume shows any push dialog carried by the intent, reports
 * device info and checks the resume flag. tabHost, badgeView and updateIcon are static so other
 * code can reach them; tabHost is cleared in onDestroy. A second back press within two seconds of
 * the first ends the whole process.
 */
package com.raldavan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.R;

import com.raldavan.api.ApiCallbacks;
import com.raldavan.api.HttpRequestManager;
import com.raldavan.api.ImageLoader;
import com.raldavan.app.AppConfig;
import com.raldavan.app.TabConfig;
import com.raldavan.base.BaseActivity;
import com.raldavan.model.BuypackageItemModel;
import com.raldavan.model.PayChannelItemModel;
import com.raldavan.service.NetworkBroadCastReciver;
import com.raldavan.utils.Logger;
import com.raldavan.utils.PrefsUtils;
import com.raldavan.utils.StringUtils;
import com.raldavan.widget.ConfirmDialog;
import com.raldavan.widget.MyBadgeView;
import com.raldavan.widget.TextDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class RaldavanHomeActivity extends BaseActivity implements
		View.OnClickListener, TabHost.OnTabChangeListener, ApiCallbacks.BuyPackageCallback {
	@Override
	protected int getLayoutId() {
		return R.layout.activity_home;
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


	/**
	 * Set by the first back press; BackDelayRunnable clears it 2000 ms later on the Timer's
	 * thread.
	 */
	static Boolean exitPressed = false;
	private static final String TAG = RaldavanHomeActivity.class.getSimpleName();

	@SuppressWarnings("rawtypes")
	private static Class[] tabClasses;
	private String[] tabTitles;
	private int[] tabIcons;

	/**
	 * Set by each new instance and nulled in onDestroy, so readers must check for null as
	 * CallbackRunnable does.
	 */
	public static FragmentTabHost tabHost;
	public static MyBadgeView badgeView;
	public static ImageView updateIcon;

	ImageView titleIcon;
	private ImageView trailIcon;

	/**
	 * Four indicator views from one layout. Only the first, second and fourth serve as tab
	 * indicators; the third's icon carries badgeView.
	 */
	private View firstTabView;
	private View secondTabView;
	private View thirdTabView;
	private View fourthTabView;

	private ImageView firstTabIcon;
	private ImageView secondTabIcon;
	private ImageView thirdTabIcon;
	private ImageView fourthTabIcon;

	private TextView firstTabText;
	private TextView secondTabText;
	private TextView thirdTabText;
	private TextView fourthTabText;

	private CallbackReceiver callbackReceiver;
	public Handler handler = new Handler();

	private BroadcastReceiver networkReceiver;

	/**
	 * Filled by onBuyPackageResult; onClick passes it on, null if no matching package has arrived
	 * yet.
	 */
	private BuypackageItemModel vipPackage = null;

	private int tabIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		HttpRequestManager.getInstance().attach(this, true);
		callbackReceiver = new CallbackReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("callback_receiver_action");
		// Unregistered in onDestroy, as is the network receiver below.
		registerReceiver(callbackReceiver, intentFilter);

		// 注册广播接收器
		networkReceiver = new NetworkBroadCastReciver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, mFilter);

		tabHost = null;
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// FragmentTabHost must be set up with a fragment manager and content container before tabs
		// are added.
		tabHost.setup(this, this.getSupportFragmentManager(),
				R.id.home_fragment_content);
		tabHost.getTabWidget().setDividerDrawable(null);
		tabHost.setOnTabChangedListener(null);
		tabHost.setOnTabChangedListener(this);

		titleIcon = (ImageView) findViewById(R.id.home_title_name_iv);
		trailIcon = (ImageView) findViewById(R.id.home_title_trail_iv);

		// For example, logo server "L" and organisation "7" give "L/7.png"; the same URL is reused
		// when the logo is tapped.
		String logoServer = "{logoimgserver}/{orgid}.png"
				.replace("{logoimgserver}", AppConfig.getLogoServer())
				.replace("{orgid}", AppConfig.getOrgId());
		ImageLoader.getInstance().displayLogo(logoServer, AppConfig.getOrgId(), titleIcon);
		titleIcon.setOnClickListener(new LogoClickListener(this,logoServer));

		if (AppConfig.getUserId() < 0 || AppConfig.getPackageType() == 1) {
			trailIcon.setVisibility(View.VISIBLE);
		} else {
			trailIcon.setVisibility(View.INVISIBLE);
		}

		// Must run before the tab loops, which fill and return the views it creates.
		initTabViews();

		tabHost.setCurrentTab(0);
		tabHost.clearAllTabs();

		tabTitles = null;
		tabIcons = null;
		tabClasses = null;

		// Style 1 uses set B with getCompactTabView, which maps index 0 to the first view and 1 to
		// the fourth and returns null for other indexes.
		if (AppConfig.getTabStyle() == 1) {
			tabTitles = TabConfig.TITLES_B;
			tabIcons = TabConfig.ICONS_B;
			tabClasses = TabConfig.CLASSES_B;

			int tabSize = tabTitles.length;
			for (int i = 0; i < tabSize; i++) {

				// Tab ids are the index as text, "0", "1" and so on, which onTabChanged compares
				// against.
				TabHost.TabSpec tabSpec = tabHost.newTabSpec(String.valueOf(i))
						.setIndicator(getCompactTabView(i));
				tabHost.addTab(tabSpec, tabClasses[i], null);
				// Each pass overwrites the tag, so it ends holding the last index.
				tabHost.setTag(i);
			}
		} else {
			tabTitles = TabConfig.TITLES_A;
			tabIcons = TabConfig.ICONS_A;
			tabClasses = TabConfig.CLASSES_A;
			int tabSize = tabTitles.length;

			for (int i = 0; i < tabSize; i++) {

				// getTabView maps indexes 0, 1 and 2 to the first, second and fourth views.
				TabHost.TabSpec tabSpec = tabHost.newTabSpec(String.valueOf(i))
						.setIndicator(getTabView(i));
				tabHost.addTab(tabSpec, tabClasses[i], null);
				tabHost.setTag(i);
			}
		}

		// Lets the update check run on any network, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
	}

	/**
	 * Inflates the four indicators and looks up their parts; the update icon is found only in the
	 * fourth, and the badge sits on the third icon.
	 */
	public void initTabViews() {
		firstTabView = getLayoutInflater()
				.inflate(R.layout.item_home, null);
		secondTabView = getLayoutInflater()
				.inflate(R.layout.item_home, null);
		thirdTabView = getLayoutInflater()
				.inflate(R.layout.item_home, null);
		fourthTabView = getLayoutInflater()
				.inflate(R.layout.item_home, null);

		firstTabIcon = (ImageView) firstTabView
				.findViewById(R.id.item_home_imageview);
		firstTabText = (TextView) firstTabView
				.findViewById(R.id.item_home_textview);

		secondTabIcon = (ImageView) secondTabView
				.findViewById(R.id.item_home_imageview);
		secondTabText = (TextView) secondTabView
				.findViewById(R.id.item_home_textview);

		thirdTabIcon = (ImageView) thirdTabView
				.findViewById(R.id.item_home_imageview);
		thirdTabText = (TextView) thirdTabView
				.findViewById(R.id.item_home_textview);

		fourthTabIcon = (ImageView) fourthTabView
				.findViewById(R.id.item_home_imageview);
		fourthTabText = (TextView) fourthTabView
				.findViewById(R.id.item_home_textview);
		updateIcon = (ImageView) fourthTabView
				.findViewById(R.id.item_home_update);

		badgeView = new MyBadgeView(this);
		badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);// 位置
		badgeView.setTargetView(thirdTabIcon);
	}

	/**
	 * Called from each onResume. A new-issue or text push shows its dialog once, because the
	 * extras are removed afterwards. Both type checks use the values read before removal and
	 * ignore case.
	 */
	public void checkPushMessages() {
		if (AppConfig.isUpdateAvailable()) {
			updateIcon.setVisibility(View.VISIBLE);
		}

		String pushTitle = getIntent().getStringExtra("pushtitle");
		String pushType = getIntent().getStringExtra("pushtype");

		if (!StringUtils.isEmpty(pushTitle) && !StringUtils.isEmpty(pushType)
				&& pushType.equalsIgnoreCase("racknewissue")) {
			ConfirmDialog dialog = new ConfirmDialog(this, "温馨提示", pushTitle,
					"去看看", "忽略");
			dialog.setConfirmListener(new ConfirmCancelClickListener(this));
			dialog.show();

			removePushExtra("pushtitle");
			removePushExtra("pushtype");
		}

		if (!StringUtils.isEmpty(pushTitle) && !StringUtils.isEmpty(pushType)
				&& pushType.equalsIgnoreCase("text")) {
			TextDialog dialog = new TextDialog(this, pushTitle);
			dialog.show();

			removePushExtra("pushtitle");
			removePushExtra("pushtype");
		}

		// A JSONException is ignored, and the object is posted with whatever fields were set.
		JSONObject deviceObject = new JSONObject();
		try {
			deviceObject.put("username", AppConfig.getUserName());
			deviceObject.put("orgid", AppConfig.getOrgId());
			deviceObject.put("device", AppConfig.getDeviceId());
		} catch (JSONException e) {
		}
		HttpRequestManager.getInstance()
				.postDeviceInfo(deviceObject, new UserInfoCallback(this));
	}

	private void removePushExtra(String name) {
		if (getIntent().hasExtra(name)) {
			getIntent().removeExtra(name);
		}
	}

	private View getTabView(int idx) {
		View view = null;

		switch (idx) {
		case 0:
			firstTabIcon.setBackgroundResource(tabIcons[0]);
			firstTabText.setText(tabTitles[0]);
			view = firstTabView;

			break;

		case 1:
			secondTabIcon.setBackgroundResource(tabIcons[1]);
			secondTabText.setText(tabTitles[1]);
			view = secondTabView;

			break;

		case 2:
			fourthTabIcon.setBackgroundResource(tabIcons[2]);
			fourthTabText.setText(tabTitles[2]);
			view = fourthTabView;

			break;

		default:
			break;
		}

		return view;
	}

	private View getCompactTabView(int idx) {
		View view = null;

		switch (idx) {
		case 0:
			firstTabIcon.setBackgroundResource(tabIcons[0]);
			firstTabText.setText(tabTitles[0]);
			view = firstTabView;

			break;

		case 1:
			fourthTabIcon.setBackgroundResource(tabIcons[1]);
			fourthTabText.setText(tabTitles[1]);
			view = fourthTabView;

			break;

		default:
			break;
		}

		return view;
	}

	/**
	 * Clears every label to black, then colours the one for tabId. Style 1 maps id "1" to the
	 * fourth label; otherwise "1" and "2" go to the second and fourth.
	 */
	@Override
	public void onTabChanged(String tabId) {
		Logger.d(TAG + "onTabChanged:" + tabId);
		updateTabColors();
		if (AppConfig.getTabStyle() == 1) {
			if ("0".equals(tabId)) {
				firstTabText.setTextColor(getResources().getColor(
						R.color.bg_green_tab));
			} else if ("1".equals(tabId)) {
				fourthTabText.setTextColor(getResources().getColor(
						R.color.bg_green_tab));
			}
		} else {
			if ("0".equals(tabId)) {
				firstTabText.setTextColor(getResources().getColor(
						R.color.bg_green_tab));
			} else if ("1".equals(tabId)) {
				secondTabText.setTextColor(getResources().getColor(
						R.color.bg_green_tab));
			} else if ("2".equals(tabId)) {
				fourthTabText.setTextColor(getResources().getColor(
						R.color.bg_green_tab));
			}
		}
	}

	private void updateTabColors() {
		// In simple-tab mode only the first, second and fourth labels are reset to black.
		if (!AppConfig.isSimpleTabs()) {
			firstTabText.setTextColor(getResources().getColor(R.color.black));
			secondTabText.setTextColor(getResources().getColor(R.color.black));
			thirdTabText.setTextColor(getResources().getColor(R.color.black));
			fourthTabText.setTextColor(getResources().getColor(R.color.black));
		} else {
			firstTabText.setTextColor(getResources().getColor(R.color.black));
			secondTabText.setTextColor(getResources().getColor(R.color.black));
			fourthTabText.setTextColor(getResources().getColor(R.color.black));
		}
	}

	@Override
	public void onClick(View v) {

		Intent intent = null;
		switch (v.getId()) {
		// A user who is not logged in goes to the login screen instead. Otherwise the VIP screen
		// gets vipPackage as "payindex", channel 1 and a one-element magazine list.
		case R.id.home_title_vip_iv:
			if (!AppConfig.isLoggedIn()) {
				intent = new Intent(this,
						RaldavanLoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				return;
			}
			intent = new Intent(this,
					RaldavanSuperVipActivity.class);
			intent.putExtra("payindex", vipPackage);
			intent.putExtra("paychannel", 1);
			intent.putExtra("magazineidList", new int[] { -1 });
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}

	@Override
	public void onBuyPackageResult(int status,
			List<BuypackageItemModel> buypackageItems,
			List<PayChannelItemModel> paychannelUrls) {
		// Keeps the package whose duration and quantity are both -1. The loop does not stop at a
		// match, so the last match wins, and it is also stored in AppConfig.vipPackage.
		if (buypackageItems != null && buypackageItems.size() > 0) {
			for (int index = 0; index < buypackageItems.size(); index++) {
				if (buypackageItems.get(index).duration == -1
						&& buypackageItems.get(index).quantity == -1) {
					vipPackage = buypackageItems.get(index);
					AppConfig.vipPackage = vipPackage;
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackPress();
		}
		return false;
	}

	/**
	 * The first press shows a toast and starts a two-second timer. A press while exitPressed is
	 * still true destroys the image loader if it was set up, finishes every activity and calls
	 * System.exit(0).
	 */
	private void handleBackPress() {
		if (!exitPressed) {
			exitPressed = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();

			Timer t = new Timer();
			t.schedule(new BackDelayRunnable(this), 2000);
		} else {
			if (com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
			}
			getAppManager().finishAll();
			System.exit(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);

		checkPushMessages();
		// Flag 1024 returns to the first tab and is left as is; any other value is reset to 0.
		if (AppConfig.resumeFlag == 1024) {
			tabHost.setCurrentTab(0);
		} else {
			AppConfig.resumeFlag = 0;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The static reference is dropped so it does not keep this activity's view after
		// destruction.
		if (tabHost != null) {
			tabHost = null;
		}
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
		}
		unregisterReceiver(callbackReceiver);

		// The "CurrentBookShelfStatus" preference is removed when this screen is destroyed.
		PrefsUtils.remove("CurrentBookShelfStatus");
	}

	/**
	 * Posts a CallbackRunnable to handler, which was created on the thread that built the
	 * activity.
	 */
	class CallbackReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"callback_receiver_action")) {
				handler.post(new CallbackRunnable(this));
			}
		}
	}

	/** Lets the next back press count as a first one again. */
	static class BackDelayRunnable extends TimerTask {
		BackDelayRunnable(RaldavanHomeActivity activity) {
		}

		@Override
		public void run() {
			exitPressed = false;
		}
	}

	/** A tap on the organisation's logo loads it again. */
	static class LogoClickListener implements View.OnClickListener {
		private final RaldavanHomeActivity activity;
		private final String logoUrl;

		LogoClickListener(RaldavanHomeActivity activity, String logoUrl) {
			this.activity = activity;
			this.logoUrl = logoUrl;
		}

		@Override
		public void onClick(View v) {
			ImageLoader.getInstance().displayLogo(logoUrl, AppConfig.getOrgId(), activity.titleIcon);
		}
	}

	/** "Go and see" on a new-issue push opens the store tab. */
	static class ConfirmCancelClickListener implements ConfirmDialog.ConfirmListener {
		ConfirmCancelClickListener(RaldavanHomeActivity activity) {
		}

		@Override
		public void onConfirm() {
			tabHost.setCurrentTab(1);
		}
	}

	/** The device report's answer; nothing depends on it. */
	static class UserInfoCallback implements ApiCallbacks.LoginCallback {
		UserInfoCallback(RaldavanHomeActivity activity) {
		}

		@Override
		public void onResult(int code, Object data) {
			Logger.d(TAG + " device info: " + code);
		}
	}

	/** A callback broadcast asks the current tab to show again. */
	static class CallbackRunnable implements Runnable {
		CallbackRunnable(CallbackReceiver receiver) {
		}

		@Override
		public void run() {
			if (tabHost != null) {
				tabHost.setCurrentTab(tabHost.getCurrentTab());
			}
		}
	}
}
