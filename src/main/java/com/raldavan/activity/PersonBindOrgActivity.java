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
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import c.d.c_2;

import cn.com.teldadex.R;

import com.c.a.b.f;
import com.dd.processbutton.iml.ActionProcessButton;
import com.raldavan.activity.loginv2.LoginV2Activity;
import com.raldavan.api.ApiClient;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.base.ActivityStack;
import com.raldavan.base.BaseActivity;
import com.raldavan.config.AppConfig;
import com.raldavan.config.AppFlags;
import com.raldavan.config.ScreenUtils;
import com.raldavan.model.ADV2;
import com.raldavan.model.ADsV2;
import com.raldavan.model.BaseResponse;
import com.raldavan.model.PersonLoginData;
import com.raldavan.model.SkinModel;
import com.raldavan.utils.JsonUtils;
import com.raldavan.utils.SpUtils;
import com.raldavan.utils.StatisticsUtils;
import com.raldavan.widget.MyEditText;
import com.raldavan.widget.ToastUtils;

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

    private PopupWindow howGetOrgPopup;
    private com.b.a.a.b_2 uiHandler = new com.b.a.a.b_2(new Handler.Callback() {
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
    protected void readArguments(Bundle arguments) {
        // phone and phoneCode are sent with the bind request. On success, phone is also saved as
        // "userName".
        phone = arguments.getString("phone");
        phoneCode = arguments.getString("phoneCode");
        isChecked = arguments.getBoolean("isChecked");
    }

    @Override
    protected View getCustomToolbarView() {
        return null;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected BaseActivity.NavigationType getNavigationType() {
        return BaseActivity.NavigationType.LEFT;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Leaving by Up clears the pending userKey, the same as the back key does in
                // onBackPressed.
                finish();
                AppConfig.userKey = null;
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsUtils.trackPage(9999, 20022);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsUtils.trackPage(9998, 20022);
    }

    @Override
    protected void initView() {
        mToolbar.setTitle("");
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getText(R.string.bindorg));
        a(mToolbar);
        ActionBar actionBar = c();
        if (actionBar != null) {
            actionBar.c(true);
        }

        btnBindOrgConfirm.setMode(ActionProcessButton.Mode.ENDLESS);

        SpannableString spannedString = new SpannableString(getString(R.string.explain));
        // The colour and the click span cover the same 57 to 65 range of R.string.explain. If that
        // text changes, both offsets must change with it, and an end past the text length makes
        // setSpan throw.
        spannedString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_red)), 57, 65, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan cspan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                StatisticsUtils.trackClick(20025);
                //1、点击《如何获取机构账号和账户密码》
                View popupRootView = View.inflate(PersonBindOrgActivity.this, R.layout.popupwindow_hao_get_org, null);//获取布局
                ImageView ivHowGetOrgClose = (ImageView) popupRootView.findViewById(R.id.popup_get_org_close);//提示框中的imageView
                TextView tvHowGetOrg3 = (TextView) popupRootView.findViewById(R.id.how_get_org_3);//提示框中的TextView
                Spanned spanned3 = Html.fromHtml(getString(R.string.how_get_org_3));
                tvHowGetOrg3.setText(spanned3);
                //4、展示popupwindow,设置可以点击外部和返回键
                howGetOrgPopup = new PopupWindow(popupRootView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);//设置可以点击外部和返回键
                howGetOrgPopup.setTouchable(true);//设置可以点击commentPopupWindow里面的内容
                howGetOrgPopup.setOutsideTouchable(true);//设置可以点击popupWindow外面的背景
                // A background drawable is set so that outside touches reach the popup. The null
                // bitmap means it draws nothing.
                howGetOrgPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));//设置PopupWindow的背景
                howGetOrgPopup.showAsDropDown(mToolbar, Gravity.CENTER, 0);
                //点击关闭button
                ivHowGetOrgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The field is cleared so the next tap on the link builds a fresh popup.
                        howGetOrgPopup.dismiss();
                        howGetOrgPopup = null;
                    }
                });
            }
        };

        spannedString.setSpan(cspan, 57, 65, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mExplainTv.setText(spannedString);
        // Without LinkMovementMethod the ClickableSpan never receives taps.
        mExplainTv.setMovementMethod(LinkMovementMethod.getInstance());

        //绑定
        f.d(btnBindOrgConfirm)
                .g(new c_2<Void>() {
                    @Override
                    public void call(Void aVoid) {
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

        // Both fields are trimmed first, so whitespace-only input counts as empty and no request
        // is sent.
        if (!TextUtils.isEmpty(orgAccount) && !TextUtils.isEmpty(orgPwd)) {
            // orgAccount is kept in a field so every callback below can pass it to trackResult.
            addSubscription(ApiClient.getApi().activePersonToOrg("User.register", AppConfig.userKey, orgAccount, orgPwd, 4, "", "", phone, phoneCode)
                    .d(c.i.c_2.e())
                    .a(c.a.b.a_2.a())
                    .b(new ApiSubscriber<BaseResponse<PersonLoginData>>() {
                        @Override
                        public void onStart() {
                            super.onStart();

                            // The button stays disabled until a response or failure arrives, so a
                            // second tap cannot send a duplicate request. Every other path
                            // re-enables it and restores the bind text.
                            btnBindOrgConfirm.setEnabled(false);
                            btnBindOrgConfirm.setProgress(20);
                        }

                        @Override
                        protected void onSuccess(BaseResponse<PersonLoginData> personLoginDataBaseResponse) {

                            // Status 2 resets the button, sets loginState to 2 and opens the login
                            // screen; this activity is not finished.
                            if (personLoginDataBaseResponse.status == 2) {//登入过期，请重新登入
                                btnBindOrgConfirm.setEnabled(true);
                                btnBindOrgConfirm.setText(getString(R.string.bind));
                                btnBindOrgConfirm.setProgress(0);
                                AppConfig.loginState = 2;
                                ToastUtils.makeText(getApplication(), "登入过期，请重新登入", Toast.LENGTH_SHORT).show();
                                openActivity(LoginV2Activity.class);

                                //埋点
                                StatisticsUtils.trackResult(orgAccount, 0, 20022);

                            } else if (personLoginDataBaseResponse.status == 0 && personLoginDataBaseResponse.data != null) {//请求成功
                                // Success needs both status 0 and non-null data. Any other status,
                                // or a null data, falls to the error branch. Everything is stored
                                // before loadSkin, which starts the chain of skin, then ads, then
                                // the next page.
                                AppConfig.loginState = 1;
                                //登录用户信息
                                SpUtils.saveString("instanceInfo", JsonUtils.toJson(
                                        personLoginDataBaseResponse.data.getInstanceInfo()));
                                SpUtils.saveString("userControlInfo", JsonUtils.toJson(
                                        personLoginDataBaseResponse.data.getUserInfo()));
                                SpUtils.saveString("orgControlInfo", JsonUtils.toJson(
                                        personLoginDataBaseResponse.data.getOrgUserInfo()));
                                AppConfig.orgUserInfo = personLoginDataBaseResponse.data.getOrgUserInfo();
                                AppConfig.instanceInfo = personLoginDataBaseResponse.data.getInstanceInfo();
                                AppConfig.userInfo = personLoginDataBaseResponse.data.getUserInfo();
                                AppConfig.userKey = personLoginDataBaseResponse.data.getKey();
                                SpUtils.saveString("userName", phone);
                                SpUtils.saveString("userkey", personLoginDataBaseResponse.data.getKey());
                                //orgid
                                SpUtils.saveString("orgid", String.valueOf(personLoginDataBaseResponse.data.getInstanceInfo().getOrgInfo().getOrgCode()));
                                //保存isFirstLogin，第一次登入加载教程的标识
                                SpUtils.putBoolean("isFirstLogin", true);//true加载引导页

                                //保存isLogined标识
                                SpUtils.putBoolean("isLogined", true);

                                //显示下一页
                                loadSkin();

                                //埋点
                                StatisticsUtils.trackResult(orgAccount, 1, 20022);
                            } else {

                                btnBindOrgConfirm.setEnabled(true);
                                btnBindOrgConfirm.setText(getString(R.string.bind));
                                btnBindOrgConfirm.setProgress(0);

                                //提示错误信息
                                ToastUtils.makeText(getApplication(), personLoginDataBaseResponse.errorCode, Toast.LENGTH_SHORT).show();

                                //埋点
                                StatisticsUtils.trackResult(orgAccount, 0, 20022);

                            }
                        }

                        @Override
                        protected void onFailure(String error) {
                            btnBindOrgConfirm.setProgress(0);//重新设置progress
                            btnBindOrgConfirm.setEnabled(true);
                            btnBindOrgConfirm.setText(getString(R.string.bind));
                            ToastUtils.makeText(getApplication(), "绑定帐号失败", Toast.LENGTH_SHORT).show();

                            //埋点
                            StatisticsUtils.trackResult(orgAccount, 0, 20022);
                        }
                    }));
        } else {
            ToastUtils.makeText(getApplication(), "请输入机构帐号与密码", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Every branch ends in loadAds, either directly or once the skin download reports back. So the
     * user moves on whether or not a skin applies.
     */
    public void loadSkin() {
        addSubscription(ApiClient.getApi().getSkin("Organization.skinCustom",
                "" + AppConfig.getOrgId(), "android", "" + ScreenUtils.getVersionCode())
                .d(c.i.c_2.e())
                .a(c.a.b.a_2.a())
                .b(new ApiSubscriber<BaseResponse<SkinModel>>() {

                    @Override
                    protected void onSuccess(BaseResponse<SkinModel> skinModelBaseResponse) {

                        if (skinModelBaseResponse.status == 0 && skinModelBaseResponse.data != null) {
                            int newSkinId = skinModelBaseResponse.data.getId();
                            // Skin id 0, an empty file URL, a non-zero status and a failed request
                            // all fall back to the default skin.
                            if (newSkinId == 0) {
                                //默认皮肤
                                SkinCompatManager.a().f();

                                //加载开屏页
                                loadAds();
                            } else {
                                String mdirPath = ScreenUtils.getStoragePath() + "/.bookan/skin";
                                String url = skinModelBaseResponse.data.getFile();
                                if (TextUtils.isEmpty(url)) {
                                    SkinCompatManager.a().f();

                                    //加载开屏页
                                    loadAds();
                                } else {
                                    // The name keeps its leading slash, e.g. ".../skin/blue.skin"
                                    // gives "/blue.skin". File(parent, child) still places it
                                    // under mdirPath, and the same string is passed when loading
                                    // the skin.
                                    String skinFileName = url.substring(url.lastIndexOf("/"));
                                    File skinFile = new File(mdirPath, skinFileName);
                                    //本地不存在，才下载皮肤网络
                                    if (skinFile.exists()) {
                                        SkinCompatManager.a((Application) ScreenUtils.appContext.getApplicationContext())
                                                .a(new skin.support.design.a.a_2())
                                                .a(new skin.support.actionprocessbutton.a.a_2())
                                                .a(new skin.support.segmentgroup.a.a_2())
                                                .a(new skin.support.cardview.a.a_2())
                                                .a(skinFileName, 2);//这里是加载本地皮肤

                                        //加载开屏页
                                        loadAds();
                                    } else {
                                        com.e.b.b_2.a(url, com.e.a.b_2.a(url))
                                                .a(mdirPath)
                                                .b(skinFileName)
                                                .a()
                                                .a(new SkinDownloadListener(newSkinId, skinFileName))
                                                .b();
                                    }
                                }
                            }
                        } else {
                            SkinCompatManager.a().f();

                            //加载开屏页
                            loadAds();
                        }
                    }

                    @Override
                    protected void onFailure(String error) {
                        SkinCompatManager.a().f();

                        //加载开屏页
                        loadAds();
                    }
                }));
    }

    public void loadAds() {
        addSubscription(ApiClient.getApi().getAds("Organization.adInfo", AppConfig.getOrgId())
                .d(c.i.c_2.e())
                .a(c.a.b.a_2.a())
                .b(new ApiSubscriber<BaseResponse<ADsV2>>() {

                    @Override
                    protected void onSuccess(BaseResponse<ADsV2> adsDataBaseResponse) {
                        if (adsDataBaseResponse.status == 0 && adsDataBaseResponse.data != null) {
                            openNextPage(adsDataBaseResponse.data);
                        } else {
                            openNextPage(null);
                        }
                    }

                    @Override
                    protected void onFailure(String error) {
                        openNextPage(null);
                    }

                }));
    }

    /**
     * 皮肤下载监听
     */
    private class SkinDownloadListener extends com.e.b.a.a_2 {
        private int skinId;
        private String skinFileName;

        public SkinDownloadListener(int skinId, String skinFileName) {
            super("skindownload");
            this.skinId = skinId;
            this.skinFileName = skinFileName;
        }

        @Override
        public void a(com.e.a.j.e task) {

        }

        @Override
        public void b(com.e.a.j.e task) {

        }

        @Override
        public void c(com.e.a.j.e task) {
            SkinCompatManager.a().f();

            //加载开屏页
            loadAds();
        }

        @Override
        public void a(File path, com.e.a.j.e task) {
            // The skin id is saved before the downloaded file is applied.
            SpUtils.putInt(AppFlags.SKIN_ID, skinId);

            SkinCompatManager.a((Application) ScreenUtils.appContext.getApplicationContext())
                    .a(new skin.support.design.a.a_2())
                    .a(new skin.support.actionprocessbutton.a.a_2())
                    .a(new skin.support.segmentgroup.a.a_2())
                    .a(new skin.support.cardview.a.a_2())
                    .a(skinFileName, 2);//这里是加载本地皮肤

            //加载开屏页
            loadAds();
        }

        @Override
        public void d(com.e.a.j.e task) {
        }
    }

    private void openNextPage(ADsV2 adsData) {
        // A non-empty ad list always leads to AdV2Activity. The bundle carries only the first
        // "startup" ad, and only if it has pages; otherwise the bundle is empty.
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
            // With no ads, HomeActivity is opened only when no stacked activity reports
            // "HomeActivity" as its local class name. Otherwise this screen stays open.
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
        // The back key finishes the screen and drops the pending userKey, matching the Up button.
        super.onBackPressed();
        AppConfig.userKey = null;
    }
}
