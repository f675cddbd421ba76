/*
 * Lets a personal user registered by phone bind to an organisation account, then signs them in and
 * moves on to the main flow. initData takes phone, phoneCode and isChecked from the launch
 * arguments. doBindOrg sends the phone values, the entered account and password, and
 * AppConfig2.userKey to the API. A successful reply is saved into PrefsUtils and AppConfig2, and
 * then a chain runs in order: loadSkin chooses a skin, downloading it if needed, and applies it;
 * loadAds fetches adverts; openNextPage opens AdV2Activity or HomeActivity. A status of 2 sends
 * the user to LoginV2Activity, and leaving by Up or back clears AppConfig2.userKey.
 */
package com.raldavan.activity;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.jakewharton.rxbinding.view.RxView;
import rx.functions.Action1;
import com.dd.processbutton.iml.ActionProcessButton;
import com.raldavan.activity.loginv2.LoginV2Activity;
import com.badoo.mobile.util.WeakHandler;
import com.raldavan.api.ApiClient;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.base.ActivityStack;
import com.raldavan.base.BaseActivity;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppFlags;
import com.raldavan.config.AppContext;
import com.raldavan.model.ADV2;
import com.raldavan.model.ADsV2;
import com.raldavan.model.BaseResponse;
import com.raldavan.model.PersonLoginData;
import com.raldavan.model.SkinModel;
import com.raldavan.utils.JsonUtils;
import com.raldavan.utils.PrefsUtils;
import com.raldavan.utils.EventTracker;
import com.raldavan.widget.MyEditText;
import com.raldavan.widget.ToastUtils;

import skin.support.design.app.SkinMaterialViewInflater;
import skin.support.actionprocessbutton.app.SkinActionProcessButtonInflater;
import skin.support.segmentgroup.app.SkinSegmentGroupInflater;
import skin.support.cardview.app.SkinCardViewInflater;
import com.lzy.okserver.OkDownload;
import com.lzy.okgo.OkGo;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okgo.model.Progress;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Stack;

import skin.support.SkinCompatManager;

/**
 * 个人用户绑定机构的页面
 *
 */

public class PersonBindOrgActivity extends BaseActivity {

    @BindView(R.id.tv_explain)
    TextView mExplainTv;
    @BindView(R.id.met_bindorg_orgaccount)
    MyEditText mOrgAccountEt;
    @BindView(R.id.met_bindorg_pwd)
    MyEditText mOrgPwdEt;
    @BindView(R.id.common_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.common_toolbar_title_tv)
    TextView tvTitle;
    @BindView(R.id.btn_bindorg_confirm)
    ActionProcessButton btnBindOrgConfirm;

    /**
     * Rebuilt on each tap of the explanation link and set to null when its close image is tapped.
     */
    private PopupWindow howGetOrgPopup;
    /**
     * The callback handles no message and returns false for each one.
     */
    private WeakHandler uiHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            return false;
        }
    });
    private String phone;//手机号
    private String phoneCode, orgAccount, orgPwd;
    private boolean isChecked;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_person_bind_org;
    }

    @Override
    protected void initData(Bundle arguments) {
        // Both values are sent unchanged with the bind request; phone is also saved as "userName"
        // on success.
        phone = arguments.getString("phone");
        phoneCode = arguments.getString("phoneCode");
        isChecked = arguments.getBoolean("isChecked");
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected BackDirection getBackDirection() {
        return BackDirection.LEFT;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Finishes and then drops the shared userKey, the same as onBackPressed, so no key
                // is left set after leaving this page.
                finish();
                AppConfig2.userKey = null;
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume and onPause report a pair of events with the page id 20022, the same id that
        // tags the bind results below.
        EventTracker.onEvent(9999, 20022);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventTracker.onEvent(9998, 20022);
    }

    @Override
    protected void initView() {
        mToolbar.setTitle("");
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getText(R.string.bindorg));
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // ENDLESS mode animates continuously while the request runs instead of showing a measured
        // fraction.
        btnBindOrgConfirm.setMode(ActionProcessButton.Mode.ENDLESS);

        SpannableString spannedString = new SpannableString(getString(R.string.explain));
        // Characters 57 to 64 of the explain string are coloured red (the end index 65 is
        // exclusive); the string must be at least 65 characters long or setSpan throws
        // IndexOutOfBoundsException.
        spannedString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_red)), 57, 65, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan cspan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                EventTracker.recordEvent(20025);
                //1、点击《如何获取机构账号和账户密码》
                View popupRootView = View.inflate(PersonBindOrgActivity.this, R.layout.popupwindow_hao_get_org, null);//获取布局
                ImageView ivHowGetOrgClose = (ImageView) popupRootView.findViewById(R.id.popup_get_org_close);//提示框中的imageView
                TextView tvHowGetOrg3 = (TextView) popupRootView.findViewById(R.id.how_get_org_3);//提示框中的TextView
                // Html.fromHtml turns the markup in how_get_org_3 into styled text.
                Spanned spanned3 = Html.fromHtml(getString(R.string.how_get_org_3));
                tvHowGetOrg3.setText(spanned3);
                //4、展示popupwindow,设置可以点击外部和返回键
                howGetOrgPopup = new PopupWindow(popupRootView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);//设置可以点击外部和返回键
                howGetOrgPopup.setTouchable(true);//设置可以点击commentPopupWindow里面的内容
                howGetOrgPopup.setOutsideTouchable(true);//设置可以点击popupWindow外面的背景
                // A non-null background, here an empty BitmapDrawable, lets outside touches
                // dismiss the popup on older Android versions.
                howGetOrgPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));//设置PopupWindow的背景
                // Anchored under the toolbar with zero offsets and sized to fill the screen, so it
                // covers the content below.
                howGetOrgPopup.showAsDropDown(mToolbar, 0, 0);
                //点击关闭button
                ivHowGetOrgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        howGetOrgPopup.dismiss();
                        howGetOrgPopup = null;
                    }
                });
            }
        };

        // Uses the same range as the colour span, so only the red text responds to taps; the
        // LinkMovementMethod set below is needed for a ClickableSpan to receive clicks.
        spannedString.setSpan(cspan, 57, 65, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mExplainTv.setText(spannedString);
        mExplainTv.setMovementMethod(LinkMovementMethod.getInstance());

        //绑定
        RxView.clicks(btnBindOrgConfirm)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // Each click calls doBindOrg; repeated taps during a request are blocked
                        // only by the button being disabled in onStart.
                        doBindOrg();
                    }
                });

    }

    /**
     * 绑定机构
     */
    private void doBindOrg() {

        //机构帐号
        orgAccount = mOrgAccountEt.getText().toString().trim();
        //机构密码
        orgPwd = mOrgPwdEt.getText().toString().trim();

        // Both trimmed fields must be non-empty; input made only of spaces counts as empty and
        // just shows the toast below.
        if (!TextUtils.isEmpty(orgAccount) && !TextUtils.isEmpty(orgPwd)) {
            // The call runs on the io scheduler and delivers on the main thread, so the callbacks
            // can update the button; addSubscription hands the subscription to BaseActivity.
            addSubscription(ApiClient.getService().activePersonToOrg("User.register", AppConfig2.userKey, orgAccount, orgPwd, 4, "", "", phone, phoneCode)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriber<BaseResponse<PersonLoginData>>() {
                        @Override
                        public void onStart() {
                            super.onStart();

                            // Disabling the button and setting progress 20 shows the busy state;
                            // each failure branch restores it with progress 0, the bind text and
                            // enabled true.
                            btnBindOrgConfirm.setEnabled(false);
                            btnBindOrgConfirm.setProgress(20);
                        }

                        @Override
                        protected void onSuccess(BaseResponse<PersonLoginData> personLoginDataBaseResponse) {

                            // A status of 2 resets the button, sets loginType to 2 and opens the
                            // login screen, leaving this page on the stack.
                            if (personLoginDataBaseResponse.status == 2) {//登入过期，请重新登入
                                btnBindOrgConfirm.setEnabled(true);
                                btnBindOrgConfirm.setText(getString(R.string.bind));
                                btnBindOrgConfirm.setProgress(0);
                                AppConfig2.loginType = 2;
                                ToastUtils.makeText(getApplication(), "登入过期，请重新登入", Toast.LENGTH_SHORT).show();
                                openActivity(LoginV2Activity.class);

                                //埋点
                                EventTracker.trackResult(orgAccount, 0, 20022);

                            } else if (personLoginDataBaseResponse.status == 0 && personLoginDataBaseResponse.data != null) {//请求成功
                                // Only status 0 with non-null data counts as success; loginType
                                // becomes 1 and the parts of the reply are stored as JSON.
                                AppConfig2.loginType = 1;
                                //登录用户信息
                                PrefsUtils.putString("instanceInfo", JsonUtils.toJson(
                                        personLoginDataBaseResponse.data.getInstanceInfo()));
                                PrefsUtils.putString("userControlInfo", JsonUtils.toJson(
                                        personLoginDataBaseResponse.data.getUserInfo()));
                                PrefsUtils.putString("orgControlInfo", JsonUtils.toJson(
                                        personLoginDataBaseResponse.data.getOrgUserInfo()));
                                // setInstance runs before loadSkin, which reads the instance id
                                // from AppConfig2.
                                AppConfig2.setInstance(personLoginDataBaseResponse.data);
                                PrefsUtils.putString("userName", phone);
                                PrefsUtils.putString("userkey", personLoginDataBaseResponse.data.getKey());
                                //orgid
                                PrefsUtils.putString("orgid", String.valueOf(personLoginDataBaseResponse.data.getInstanceInfo().getId()));
                                //保存isFirstLogin，第一次登入加载教程的标识
                                PrefsUtils.putBoolean("isFirstLogin", true);//true加载引导页

                                //保存isLogined标识
                                PrefsUtils.putBoolean("isLogined", true);

                                //显示下一页
                                loadSkin();

                                //埋点
                                EventTracker.trackResult(orgAccount, 1, 20022);
                            } else {

                                // Any other status, or status 0 with null data, resets the button
                                // and shows the reply's errorCode as the toast text.
                                btnBindOrgConfirm.setEnabled(true);
                                btnBindOrgConfirm.setText(getString(R.string.bind));
                                btnBindOrgConfirm.setProgress(0);

                                //提示错误信息
                                ToastUtils.makeText(getApplication(), personLoginDataBaseResponse.errorCode, Toast.LENGTH_SHORT).show();

                                //埋点
                                EventTracker.trackResult(orgAccount, 0, 20022);

                            }
                        }

                        @Override
                        protected void onError(String error) {
                            // A network or parse failure resets the button the same way and
                            // records a failed result.
                            btnBindOrgConfirm.setProgress(0);//重新设置progress
                            btnBindOrgConfirm.setEnabled(true);
                            btnBindOrgConfirm.setText(getString(R.string.bind));
                            ToastUtils.makeText(getApplication(), "绑定帐号失败", Toast.LENGTH_SHORT).show();

                            //埋点
                            EventTracker.trackResult(orgAccount, 0, 20022);
                        }
                    }));
        } else {
            // Nothing is sent in this case.
            ToastUtils.makeText(getApplication(), "请输入机构帐号与密码", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Picks the organisation's skin. A non-zero id with a file URL is loaded from the skin folder,
     * and is downloaded there first if absent. An id of 0, an empty URL, a bad status, null data
     * or an error all restore the default theme. Every branch except the download calls loadAds
     * directly; the download leaves that call to SkinDownloadListener.
     */
    public void loadSkin() {
        addSubscription(ApiClient.getService().getSkinOld("Organization.skinCustom",
                "" + AppConfig2.getInstanceId(), "android", "" + AppContext.getVersionCode())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<BaseResponse<SkinModel>>() {

                    @Override
                    protected void onSuccess(BaseResponse<SkinModel> skinModelBaseResponse) {

                        if (skinModelBaseResponse.status == 0 && skinModelBaseResponse.data != null) {
                            int newSkinId = skinModelBaseResponse.data.getId();
                            if (newSkinId == 0) {
                                //默认皮肤
                                SkinCompatManager.getInstance().restoreDefaultTheme();

                                //加载开屏页
                                loadAds();
                            } else {
                                // The same folder is passed to OkDownload, so a finished download
                                // lands where the exists check looks next time.
                                String mdirPath = AppContext.getStoragePath() + "/.bookan/skin";
                                String url = skinModelBaseResponse.data.getFile();
                                if (TextUtils.isEmpty(url)) {
                                    SkinCompatManager.getInstance().restoreDefaultTheme();

                                    //加载开屏页
                                    loadAds();
                                } else {
                                    // Keeps the leading slash: a URL ending in /skins/blue.skin
                                    // gives "/blue.skin", and new File(mdirPath, "/blue.skin")
                                    // still resolves inside mdirPath. The same slash-prefixed name
                                    // is used for loadSkin and as the download's file name.
                                    String skinFileName = url.substring(url.lastIndexOf("/"));
                                    File skinFile = new File(mdirPath, skinFileName);
                                    //本地不存在，才下载皮肤网络
                                    if (skinFile.exists()) {
                                        // Uses the same inflater set and loadSkin arguments as
                                        // SkinDownloadListener.onFinish, so changes must be made
                                        // in both places; only the download path stores SKIN_ID in
                                        // PrefsUtils.
                                        SkinCompatManager.withoutActivity((Application) AppContext.context.getApplicationContext())
                                                .addInflater(new SkinMaterialViewInflater())
                                                .addInflater(new SkinActionProcessButtonInflater())
                                                .addInflater(new SkinSegmentGroupInflater())
                                                .addInflater(new SkinCardViewInflater())
                                                .loadSkin(skinFileName, 2);//这里是加载本地皮肤

                                        //加载开屏页
                                        loadAds();
                                    } else {
                                        // The URL is the download task's tag; save() stores the
                                        // task, and register attaches the listener before start.
                                        OkDownload.request(url, OkGo.<File>get(url))
                                                .folder(mdirPath)
                                                .fileName(skinFileName)
                                                .save()
                                                .register(new SkinDownloadListener(newSkinId, skinFileName))
                                                .start();
                                    }
                                }
                            }
                        } else {
                            SkinCompatManager.getInstance().restoreDefaultTheme();

                            //加载开屏页
                            loadAds();
                        }
                    }

                    @Override
                    protected void onError(String error) {
                        SkinCompatManager.getInstance().restoreDefaultTheme();

                        //加载开屏页
                        loadAds();
                    }
                }));
    }

    /**
     * Success with data passes the ads to openNextPage; a bad status, null data or an error pass
     * null, so every reply still reaches openNextPage.
     */
    public void loadAds() {
        addSubscription(ApiClient.getService().getAdsOld("Organization.adInfo", AppConfig2.getInstanceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<BaseResponse<ADsV2>>() {

                    @Override
                    protected void onSuccess(BaseResponse<ADsV2> adsDataBaseResponse) {
                        if (adsDataBaseResponse.status == 0 && adsDataBaseResponse.data != null) {
                            openNextPage(adsDataBaseResponse.data);
                        } else {
                            openNextPage(null);
                        }
                    }

                    @Override
                    protected void onError(String error) {
                        openNextPage(null);
                    }

                }));
    }

    /**
     * 皮肤下载监听
     */
    private class SkinDownloadListener extends DownloadListener {
        private int skinId;
        private String skinFileName;

        /**
         * Carries the skin id and file name from loadSkin so that onFinish can store the id and
         * load the file just saved; the listener is registered under the fixed tag "skindownload".
         */
        public SkinDownloadListener(int skinId, String skinFileName) {
            super("skindownload");
            this.skinId = skinId;
            this.skinFileName = skinFileName;
        }

        @Override
        public void onStart(Progress task) {

        }

        /**
         * Progress is not shown; the flow waits silently for onFinish or onError.
         */
        @Override
        public void onProgress(Progress task) {

        }

        /**
         * A failed download falls back to the default theme and still continues to the ads, so
         * binding does not stop on skin errors.
         */
        @Override
        public void onError(Progress task) {
            SkinCompatManager.getInstance().restoreDefaultTheme();

            //加载开屏页
            loadAds();
        }

        @Override
        public void onFinish(File path, Progress task) {
            // The id is stored only once the file has finished downloading.
            PrefsUtils.putInt(AppFlags.SKIN_ID, skinId);

            SkinCompatManager.withoutActivity((Application) AppContext.context.getApplicationContext())
                    .addInflater(new SkinMaterialViewInflater())
                    .addInflater(new SkinActionProcessButtonInflater())
                    .addInflater(new SkinSegmentGroupInflater())
                    .addInflater(new SkinCardViewInflater())
                    .loadSkin(skinFileName, 2);//这里是加载本地皮肤

            //加载开屏页
            loadAds();
        }

        /**
         * A removed task calls neither loadSkin nor loadAds, so openNextPage is not reached from
         * this listener.
         */
        @Override
        public void onRemove(Progress task) {
        }
    }

    /**
     * With at least one advert, the loop takes the first ad whose type name equals "startup",
     * ignoring case, stores it only if it has pages, and stops there. AdV2Activity then opens and
     * this page finishes either way. For ads [banner, STARTUP with 3 pages] the bundle holds the
     * second ad; for [banner] alone AdV2Activity gets an empty bundle.
     */
    private void openNextPage(ADsV2 adsData) {
        if (adsData != null && adsData.getAds() != null && adsData.getAds().size() > 0) {
            Bundle b = new Bundle();
            List<ADV2> asList = adsData.getAds();
            for (ADV2 ad : asList) {
                if ("startup".equalsIgnoreCase(ad.getTypeName())) {
                    if (ad.getPages() != null && ad.getPages().size() > 0) {
                        b.putParcelable("addatamodel", ad);
                    }
                    break;
                }
            }
            openActivity(AdV2Activity.class, b);
            finish();
        } else {
            // Without adverts, HomeActivity is opened and this page finished only when no activity
            // on ActivityStack has the local class name "HomeActivity"; otherwise nothing opens
            // and this page stays.
            boolean isAdvertiseExist = false;

            Stack<Activity> stack = ActivityStack.getInstance().getActivities();
            if (stack != null) {
                for (Activity activity : stack) {
                    if (activity.getLocalClassName().equals("HomeActivity")) {
                        isAdvertiseExist = true;
                    }
                }
            }
            if (!isAdvertiseExist) {
                openActivity(HomeActivity.class);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; userKey is then cleared as in the Up handler.
        super.onBackPressed();
        AppConfig2.userKey = null;
    }
}
