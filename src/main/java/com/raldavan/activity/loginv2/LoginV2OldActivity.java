/*
 * Drives the organization-account sign-in screen: two tabs switch between a phone block and an
 * organization block, and the organization block submits a trimmed account code. A successful
 * login writes the returned instance and organization user data to preferences and AppConfig2,
 * then chains asynchronous steps. loadSkin fetches the instance's skin and applies the default
 * theme, a cached skin file or a downloaded one, then calls loadAds, whose result decides in
 * navigateAfterAds whether the ad screen or the home screen opens. Requests run on the io
 * scheduler, deliver to the main thread, and are each registered through addSubscription.
 */
package com.raldavan.activity.loginv2;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.dd.processbutton.iml.ActionProcessButton;
import com.raldavan.activity.AdV2Activity;
import com.raldavan.activity.HomeActivity;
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
import com.raldavan.model.OrgLoginData;
import com.raldavan.model.SkinModel;
import com.raldavan.utils.JsonUtils;
import com.raldavan.utils.PrefsUtils;
import com.raldavan.widget.MyEditText;
import com.raldavan.widget.ToastUtils;

import skin.support.SkinCompatManager;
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
import java.util.Stack;

/**
 * 登录v2
 */

public class LoginV2OldActivity extends BaseActivity {
    @BindView(R.id.common_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.common_toolbar_title_tv)
    TextView tvTitle;

    @BindView(R.id.tv_loginv2_phone)
    TextView mPhoneBlockControlTv;
    @BindView(R.id.tv_loginv2_org)
    TextView mOrgBlockControlTv;
    @BindView(R.id.ll_loginv2_phone_block)
    LinearLayout mPhoneBlockContainerLl;
    @BindView(R.id.tv_loginv2_regist)
    TextView mNewUserRegisterTv;
    @BindView(R.id.tv_loginv2_forget_pwd)
    TextView mForgetPwdTv;
    @BindView(R.id.ll_loginv2_org_block)
    LinearLayout mOrgBlockContainerLl;
    @BindView(R.id.met_loginv2_org_authcode)
    MyEditText mAuthCodeEt;
    @BindView(R.id.tv_loginv2_about_orgcode)
    TextView mAboutOrgCode;
    @BindView(R.id.btn_loginv2_login)
    ActionProcessButton mOrgLoginBtn;

    /**
     * Set from the input on each login attempt and read again in onSuccess, where it is stored as
     * userOrgCode.
     */
    private String orgCode;

    private WeakHandler messageHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    @Override
    protected int getLayoutId() {
        return R.layout.activity_loginv2_old;
    }

    @Override
    protected void initData(Bundle extras) {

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
    protected void initView() {
        setupToolbar();
        bindClickListeners();
    }

    private void bindClickListeners() {
        // The two tab handlers mirror each other: the tapped tab gets the light gray background
        // and its container becomes visible while the other goes white and GONE, so exactly one
        // block shows after any tap.
        mPhoneBlockControlTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhoneBlockControlTv.setBackgroundColor(getResources().getColor(R.color.mg_bg_gray_light));
                mOrgBlockControlTv.setBackgroundColor(getResources().getColor(R.color.white));
                mPhoneBlockContainerLl.setVisibility(View.VISIBLE);
                mOrgBlockContainerLl.setVisibility(View.GONE);
            }
        });
        mOrgBlockControlTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhoneBlockControlTv.setBackgroundColor(getResources().getColor(R.color.white));
                mOrgBlockControlTv.setBackgroundColor(getResources().getColor(R.color.mg_bg_gray_light));
                mPhoneBlockContainerLl.setVisibility(View.GONE);
                mOrgBlockContainerLl.setVisibility(View.VISIBLE);
            }
        });
        mNewUserRegisterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(RegistV2Activity.class);
            }
        });
        mForgetPwdTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ForgetPwdV2Activity.class);
            }
        });
        mAboutOrgCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a new dialog from a custom layout each time the link is tapped; the
                // dialog is final so the close icon's listener can dismiss it.
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginV2OldActivity.this);
                View orgCodeTipView = View.inflate(LoginV2OldActivity.this, R.layout.dialog_getorg_tip, null);
                ImageView closeIg = (ImageView) orgCodeTipView.findViewById(R.id.iv_dialog_close);
                TextView tipTv = (TextView) orgCodeTipView.findViewById(R.id.tv_orgcode_tip);
                tipTv.setText("可通过如下方式获取机构帐号：\n1、总机：（000）12345678\n2、400电话：400-000-0000\n3、微信关注公众号：示例阅读");
                builder.setView(orgCodeTipView);
                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                closeIg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // A transparent window background removes the dialog's default frame so only the
                // inflated layout is drawn; it is set before show.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });
        mOrgLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginByOrgCode();
            }
        });
    }

    /**
     * An empty or all-whitespace entry stops with a toast and sends no request; trim also means
     * the stored code has no surrounding spaces.
     */
    private void loginByOrgCode() {
        orgCode = mAuthCodeEt.getText().toString().trim();
        if (TextUtils.isEmpty(orgCode)) {
            Toast.makeText(LoginV2OldActivity.this, "请输入机构帐号", Toast.LENGTH_SHORT).show();
            return;
        }
        // The request runs on the io scheduler and its callbacks on the main thread, so the button
        // progress and toasts below are updated from the UI thread.
        addSubscription(ApiClient.getService().
                loginToOrgByAuthCode("OrganizationUser.login", "7", "4", orgCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<BaseResponse<OrgLoginData>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // onStart runs when subscribe is called, before any response, moving the
                        // button to a partial progress value; each failure path sets it back to 0.
                        mOrgLoginBtn.setProgress(20);
                    }

                    @Override
                    protected void onSuccess(BaseResponse<OrgLoginData> response) {
                        // Both status 0 and non-null data are required; anything else resets the
                        // button and shows the response's errorCode through ToastUtils.
                        if (response.status == 0 && response.data != null) {
                            // State switches to organization login. User control info is removed
                            // from preferences and orgControlInfo is cleared in memory, while
                            // instance and org user info go to both preferences and AppConfig2.
                            AppConfig2.loginType = 0;
                            PrefsUtils.putString("instanceInfo", JsonUtils.toJson(response.data.getInstanceInfo()));
                            PrefsUtils.remove("userControlInfo");
                            PrefsUtils.putString("orgControlInfo", JsonUtils.toJson(response.data.getOrgUserInfo()));
                            AppConfig2.setInstance(response.data);
                            PrefsUtils.putString("userOrgCode", orgCode);
                            // Must follow setInstance, because the stored orgid is read back from
                            // AppConfig2 rather than from the response.
                            PrefsUtils.putString("orgid", String.valueOf(AppConfig2.getInstanceId()));
                            PrefsUtils.putBoolean("isFirstLogin", true);
                            PrefsUtils.putBoolean("isLogined", true);
                            // 加载皮肤
                            loadSkin();
                        } else {
                            mOrgLoginBtn.setProgress(0);
                            ToastUtils.makeText(LoginV2OldActivity.this, response.errorCode, Toast.LENGTH_SHORT).show();
                        }
                    }

                    // A failed request only resets the button here; no message is shown by this
                    // method.
                    @Override
                    protected void onError(final String msg) {
                        mOrgLoginBtn.setProgress(0);
                    }
                }));
    }

    private void setupToolbar() {
        // setFlags replaces the whole flag set with UNDERLINE_TEXT_FLAG, dropping anti-aliasing,
        // so setAntiAlias(true) has to come after it.
        mNewUserRegisterTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mNewUserRegisterTv.getPaint().setAntiAlias(true);
        mForgetPwdTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mForgetPwdTv.getPaint().setAntiAlias(true);

        // The toolbar title is cleared before the toolbar becomes the support action bar; the
        // bound tvTitle is a separate view.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, hence the check before enabling the up arrow, whose
        // clicks arrive as android.R.id.home in onOptionsItemSelected.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen; any other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each branch of the skin response handler ends in loadAds, either directly for missing data,
     * skin id 0, an empty file url, a cached file or a request error, or through
     * SkinDownloadListener's onFinish or onError after a download.
     */
    public void loadSkin() {
        // The instance id and app version code are converted to strings by concatenation before
        // being sent.
        addSubscription(ApiClient.getService().getSkinOld("Organization.skinCustom", "" + AppConfig2.getInstanceId(), "android", "" + AppContext.getVersionCode())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<BaseResponse<SkinModel>>() {
                    @Override
                    protected void onSuccess(BaseResponse<SkinModel> response) {
                        if (response.status == 0 && response.data != null) {
                            int skinId = response.data.getId();
                            // Id 0 restores the default theme with no file lookup or download.
                            if (skinId == 0) {
                                SkinCompatManager.getInstance().restoreDefaultTheme();
                                loadAds();
                            } else {
                                String path = AppContext.getStoragePath() + "/.bookan/skin";
                                String url = response.data.getFile();
                                if (TextUtils.isEmpty(url)) {
                                    SkinCompatManager.getInstance().restoreDefaultTheme();
                                    loadAds();
                                    return;
                                }
                                // The name keeps its leading slash: for a url ending in
                                // "/files/blue.skin" the name is "/blue.skin", and new File(path,
                                // fileName) still resolves inside the skin folder.
                                String fileName = url.substring(url.lastIndexOf("/"));
                                // A file already in the skin folder is loaded straight away
                                // without a download; this branch does not write AppFlags.SKIN_ID.
                                if (new File(path, fileName).exists()) {
                                    // The same four extra inflaters are added here and in
                                    // SkinDownloadListener.onFinish, so both paths skin the same
                                    // view types; the second argument to loadSkin is also the same
                                    // in both.
                                    SkinCompatManager.withoutActivity((Application) AppContext.context.getApplicationContext())
                                            .addInflater(new SkinMaterialViewInflater())
                                            .addInflater(new SkinActionProcessButtonInflater())
                                            .addInflater(new SkinSegmentGroupInflater())
                                            .addInflater(new SkinCardViewInflater())
                                            .loadSkin(fileName, 2);
                                    loadAds();
                                } else {
                                    // The download is keyed by the url, written to the skin folder
                                    // under the file name the cache check looks for, saved with
                                    // OkDownload and started; the next step waits for the
                                    // listener.
                                    OkDownload.request(url, OkGo.<File>get(url))
                                            .folder(path)
                                            .fileName(fileName)
                                            .save()
                                            .register(new SkinDownloadListener(skinId, fileName))
                                            .start();
                                }
                            }
                        } else {
                            SkinCompatManager.getInstance().restoreDefaultTheme();
                            loadAds();
                        }
                    }

                    @Override
                    protected void onError(final String msg) {
                        SkinCompatManager.getInstance().restoreDefaultTheme();
                        loadAds();
                    }
                }));
    }

    /**
     * Fetches ads for the current instance; a non-zero status, null data or a request error all
     * collapse to navigateAfterAds(null).
     */
    public void loadAds() {
        addSubscription(ApiClient.getService().getAdsOld("Organization.adInfo", AppConfig2.getInstanceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<BaseResponse<ADsV2>>() {

                    @Override
                    protected void onSuccess(BaseResponse<ADsV2> response) {
                        if (response.status == 0 && response.data != null) {
                            navigateAfterAds(response.data);
                        } else {
                            navigateAfterAds(null);
                        }
                    }

                    @Override
                    protected void onError(final String msg) {
                        navigateAfterAds(null);
                    }
                }));
    }

    /**
     * With at least one ad, the ad screen opens and this screen finishes even if no startup ad is
     * found, in which case the bundle is empty.
     */
    private void navigateAfterAds(ADsV2 adsV2) {
        if (adsV2 != null && adsV2.getAds() != null && adsV2.getAds().size() > 0) {
            Bundle bundle = new Bundle();
            // Only the first ad whose type name equals "startup", ignoring case, is considered; it
            // goes into the bundle only if it has at least one page, and the loop stops there
            // either way.
            for (ADV2 adItem : adsV2.getAds()) {
                if ("startup".equalsIgnoreCase(adItem.getTypeName())) {
                    if (adItem.getPages() != null && adItem.getPages().size() > 0) {
                        bundle.putParcelable("addatamodel", adItem);
                    }
                    break;
                }
            }
            openActivity(AdV2Activity.class, bundle);
            finish();
        } else {
            // Without ads, the activity stack is scanned for an entry whose getLocalClassName() is
            // exactly "HomeActivity"; a new home screen is opened and this one finished only when
            // none is found.
            Stack<Activity> stack = ActivityStack.getInstance().getActivities();
            boolean exist = false;
            if (stack != null) {
                for (Activity activity : stack) {
                    if (activity.getLocalClassName().equals("HomeActivity")) {
                        exist = true;
                    }
                }
            }
            if (!exist) {
                openActivity(HomeActivity.class);
                finish();
            }
        }
    }

    /**
     * Carries the skin id and file name from the skin response into the download callbacks, so the
     * finished file can be loaded and its id recorded.
     */
    private class SkinDownloadListener extends DownloadListener {

        private int skinId;
        private String skinFileName;

        public SkinDownloadListener(int skinId, String skinFileName) {
            super("skindownload");
            this.skinId = skinId;
            this.skinFileName = skinFileName;
        }

        @Override
        public void onStart(Progress progress) {

        }

        @Override
        public void onProgress(Progress progress) {

        }

        @Override
        public void onError(Progress progress) {
            // A failed download falls back to the default theme and still continues to the ad
            // step.
            SkinCompatManager.getInstance().restoreDefaultTheme();
            loadAds();
        }

        @Override
        public void onFinish(File file, Progress progress) {
            // The skin id is persisted only once the file is fully downloaded, before the skin is
            // loaded.
            PrefsUtils.putInt(AppFlags.SKIN_ID, skinId);
            SkinCompatManager.withoutActivity((Application) AppContext.context.getApplicationContext())
                    .addInflater(new SkinMaterialViewInflater())
                    .addInflater(new SkinActionProcessButtonInflater())
                    .addInflater(new SkinSegmentGroupInflater())
                    .addInflater(new SkinCardViewInflater())
                    .loadSkin(skinFileName, 2);
            loadAds();
        }

        @Override
        public void onRemove(Progress progress) {

        }
    }
}
