/*
 * Start-up screen. It enables push, runs the update check once the day value has advanced, deletes
 * the log file when logging is off, reads username, orgid and enc from a VIEW intent's URI,
 * registers for status and upgrade answers, requests a token, and posts several identity values
 * through PostTask. An HTTP 200 status or an upgrade answer of 0 leads to goHome, which opens the
 * login screen when external-login parameters are present, or the home screen otherwise. Any other
 * status shows a network error and closes the screen after 100 ms. Saved log models are written to
 * an upload file and trigger LogUploader.
 */
package com.raldavan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.com.teldadex.R;

import com.raldavan.api.ApiCallbacks;
import com.raldavan.api.HttpRequestManager;
import com.raldavan.app.AppConfig;
import com.raldavan.app.AppContextHolder;
import com.raldavan.app.FilePaths;
import com.raldavan.application.RaldavanApplication;
import com.raldavan.base.BaseActivity;
import com.raldavan.message.CatalogListener;
import com.raldavan.message.LogUploader;
import com.raldavan.message.UpdateChecker;
import com.raldavan.model.LogModel;
import com.raldavan.model.UpgradeModel;
import com.raldavan.util.BehaviourUtil;
import com.raldavan.util.DataInitializer;
import com.raldavan.utils.FileUtils;
import com.raldavan.utils.Logger;
import com.raldavan.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * The splash activity of the app.
 */

public final class RaldavanSplashActivity extends BaseActivity implements
		ApiCallbacks.UpgradeListener, ApiCallbacks.StatusListener , CatalogListener.LogListener {
	@Override
	protected int getLayoutId() {
		return R.layout.activity_splash;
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


	public static final String TAG = RaldavanSplashActivity.class.getName();

	/** url schema params **/
	String username;
	String orgId;
	String encParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);
		PushAgent.getInstance(this).enable(RaldavanApplication.registerCallback);
		if(PushAgent.getInstance(this).isEnabled()){
			Logger.log(TAG + ",onCreate, had been enable push service.");
		}
		else{
			Logger.log(TAG + ",onCreate, had not been enable push service.");
		}

		if(PushAgent.getInstance(this).isRegistered()){
			Logger.log(TAG + ",onCreate, had been register push service.");
		}
		else {
			Logger.log(TAG + ",onCreate, had not been register push service.");
		}

		PushAgent.getInstance(this).onAppStart();
		// Both values are parsed as integers, and the check runs once the current value is at
		// least one more than the stored one. For example, 20 against 19 runs it, but 19 against
		// 19 does not.
		if(Integer.valueOf(DataInitializer.getCurrentDay()) >= Integer.valueOf(AppConfig.getLastCheckDay())+1){

			UpdateChecker.getInstance().check(0);
		}
		// When logging is disabled, an existing log file at the configured path is removed.
		if(!AppConfig.isLogEnabled()){
			File fileLog = new File(AppConfig.getLogFilePath());
			if(fileLog.exists() && fileLog.isFile()){

				fileLog.delete();
			}
		}

		/** intiate view components **/
		init();
		/** intiate data **/
		initData();
	}

	public void init() {
	}

	/**
	 * initiate data of RaldavanSplasnActivity
	 */
	public void initData() {

		Logger.log(TAG + ",initDatas");

		final Intent intent = getIntent();

		// Only a VIEW intent with a URI supplies these three values. Otherwise they stay null, and
		// goHome opens the home screen.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			final Uri data = intent.getData();
			if (data != null) {
				username = data.getQueryParameter("username");
				orgId = data.getQueryParameter("orgid");
				encParam = data.getQueryParameter("enc");
			}
		}

		/** register status listener **/
		HttpRequestManager.getInstance().setStatusListener(this);

		/** register upgrade listener **/
		HttpRequestManager.getInstance().setUpgradeListener(this);

		/** initiate data of applicaton**/
		DataInitializer.init();
		
		HttpRequestManager.getInstance().requestToken();

		new AppContextHolder.PostTask("REG", "RALDAVAN_USERGROUP")
		.execute();
		new AppContextHolder.PostTask(String.valueOf(AppConfig.getUserId()), "RALDAVAN_USERID")
		.execute();

		new AppContextHolder.PostTask(AppConfig.getUserName(), "USERNAME")
		.execute();
		new AppContextHolder.PostTask(AppConfig.getOrgId(), "ORGID")
		.execute();
		new AppContextHolder.PostTask(String.valueOf(AppContextHolder.getAppVersion()), "APPVERSION")
		.execute();
	}

	public void goHome() {

		new Handler().post(new Runnable() {

			@Override
			public void run() {
				// The upgrade and the status answers may both lead here: home is opened once.
				if (isFinishing()) {
					return;
				}
				// External login needs the config flag and all three query values non-null. After
				// that, each non-empty value is applied on its own, so an empty enc still opens
				// login, just without setting login mode 1.
				if (AppConfig.isExternalLoginAllowed() && username != null && orgId != null
						&& encParam != null) {
					Intent intent = new Intent(RaldavanSplashActivity.this,
							RaldavanLoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					if (!StringUtils.isEmpty(username)) {
						intent.putExtra("username", username);
						AppConfig.setUserName(username);
					}
					if (!StringUtils.isEmpty(orgId)) {
						try {
							AppConfig.setOrgId(Integer.parseInt(orgId));

							new AppContextHolder.PostTask(orgId, "ORGID").execute();
						} catch (NumberFormatException e) {
							Logger.log(TAG + ",goHome, invalid orgid: " + orgId);
						}
					}
					if (!StringUtils.isEmpty(encParam)) {
						intent.putExtra("enc", encParam);
						AppConfig.setEnc(encParam);
						AppConfig.setLoginMode(1);
					}
					startActivity(intent);
					finish();
				} else {
					/** go to Home Activity after open up **/
					startActivity(new Intent(RaldavanSplashActivity.this,
							RaldavanHomeActivity.class));
					finish();
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		BehaviourUtil.record(1, "out", "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		BehaviourUtil.record(1, "in", "");
	}

	@Override
	public void onUpgradeCheck(int resultCode, UpgradeModel data) {

		// Code 0 reaches goHome after 100 ms. Code 1 opens the home screen directly and skips the
		// external-login check. Any other code does nothing here.
		if (resultCode == 0) {

			new Handler().postDelayed(new Runnable() {
				public void run() {
					goHome();
				}
			}, 100L);
		} else if (1 == resultCode && !isFinishing()) {
			startActivity(new Intent(RaldavanSplashActivity.this,
					RaldavanHomeActivity.class));
			finish();
		}
	}

	/**
	 * Every close, including the ones in goHome and in the failed-status path, plays the base
	 * class's exit animation.
	 */
	@Override
	public void finish() {
		super.finish();
		playExitAnimation();
	}

	/**
	 * Any message whose what is non-zero starts a log upload; onLogsSaved sends 1.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what != 0){
				LogUploader.getInstance().upload();
			}
		}
		
		
	};

	/**
	 * resultCode is ignored. Each model's toString goes on its own line ending in \r\n, so two
	 * models a and b write "a\r\nb\r\n". The file at logUploadPath is overwritten, and the upload
	 * is then triggered through the handler.
	 */
	@Override
	public void onLogsSaved(int resultCode, final List<LogModel> models) {

				StringBuilder sb = new StringBuilder();
				for(int i = 0;i < models.size();i++){
					LogModel log = models.get(i);
					sb.append(log.toString()).append("\r\n");
				}
				FileUtils.writeFile(FilePaths.logUploadPath, sb.toString());

				handler.sendMessage(handler.obtainMessage(1));
	}

	@Override
	public void onResponse(int resultCode, Object data) {
		// The upload file is deleted if it exists as a regular file before upload() is called
		// again.
		File file = new File(FilePaths.logUploadPath);
		if(file.exists() && file.isFile()){
			
			file.delete();
		}
		LogUploader.getInstance().upload();
	}

	@Override
	public void onStatusResult(int result) {

		// On HTTP 200 the app data is initialised again before goHome. Any other status shows a
		// network-error toast and closes the screen after 100 ms.
		if (HttpURLConnection.HTTP_OK == result) {
			/** initiate data of applicaton**/
			DataInitializer.init();
			goHome();
		} else {
			Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT)
			.show();
			new Handler().postDelayed(new Runnable() {
				public void run() {
					finish();
				}
			}, 100L);
		}

	}
}
