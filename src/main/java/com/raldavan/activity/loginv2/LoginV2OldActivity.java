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
import android.support.v7.app.c_2;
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
import com.raldavan.model.OrgLoginData;
import com.raldavan.model.SkinModel;
import com.raldavan.utils.JsonUtils;
import com.raldavan.utils.SpUtils;
import com.raldavan.widget.MyEditText;
import com.raldavan.widget.ToastUtils;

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
     * Set from the trimmed input on each login attempt. It is persisted as userOrgCode only after
     * a successful response.
     */
    private String orgCode;

    private com.b.a.a.b_2 messageHandler = new com.b.a.a.b_2(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_loginv2_old;
    }

    @Override
    protected void onInitData(Bundle onSavedInstanceState) {

    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected BackPosition getNavigationPosition() {
        return BackPosition.LEFT;
    }

    @Override
    protected void initView() {
        setupToolbar();
        bindClickListeners();
    }

    /**
     * The phone and organization tabs are mirror images: each highlights itself, whitens the other
     * and shows only its own container. Change both listeners together.
     */
    private void bindClickListeners() {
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
                // A new dialog is built on every tap, and the close icon is wired to that instance
                // only.
                c_2.a_2 builder = new c_2.a_2(LoginV2OldActivity.this);
                View orgCodeTipView = View.inflate(LoginV2OldActivity.this, R.layout.dialog_getorg_tip, null);
                ImageView closeIg = (ImageView) orgCodeTipView.findViewById(R.id.iv_dialog_close);
                TextView tipTv = (TextView) orgCodeTipView.findViewById(R.id.tv_orgcode_tip);
                tipTv.setText("可通过如下方式获取机构帐号：\n1、总机：（000）12345678\n2、400电话：400-000-0000\n3、微信关注公众号：示例阅读");
                builder.b(orgCodeTipView);
                builder.a(true);
                final c_2 dialog = builder.b();
                closeIg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Set before show, so the dialog is first drawn with the transparent background.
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
     * Empty or whitespace-only input shows a toast and sends no request.
     */
    private void loginByOrgCode() {
        orgCode = mAuthCodeEt.getText().toString().trim();
        if (TextUtils.isEmpty(orgCode)) {
            Toast.makeText(LoginV2OldActivity.this, "请输入机构帐号", Toast.LENGTH_SHORT).show();
            return;
        }
        addSubscription(ApiClient.getService().
                loginToOrgByAuthCode("OrganizationUser.login", "7", "4", orgCode)
                .d(c.i.c_2.e())
                .a(c.a.b.a_2.a())
                .b(new ApiSubscriber<BaseResponse<OrgLoginData>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Progress 20 marks the request as running. Both failure paths reset it to
                        // 0 so the button can be used again.
                        mOrgLoginBtn.setProgress(20);
                    }

                    @Override
                    protected void onSuccess(BaseResponse<OrgLoginData> response) {
                        // Success needs status 0 and a non-null body. Anything else is shown as
                        // the server's errorCode.
                        if (response.status == 0 && response.data != null) {
                            // State switches to organization login. User control info is removed
                            // from preferences and orgControlInfo is cleared in memory, while
                            // instance and org user info go to both preferences and AppConfig.
                            AppConfig.loginState = 0;
                            SpUtils.putString("instanceInfo", JsonUtils.toJson(response.data.getInstanceInfo()));
                            SpUtils.remove("userControlInfo");
                            SpUtils.putString("orgControlInfo", JsonUtils.toJson(response.data.getOrgUserInfo()));
                            AppConfig.instanceInfo = response.data.getInstanceInfo();
                            AppConfig.orgUserInfo = response.data.getOrgUserInfo();
                            AppConfig.orgControlInfo = null;
                            SpUtils.putString("userOrgCode", orgCode);
                            SpUtils.putString("orgid", String.valueOf(AppConfig.getUserOrgId()));
                            SpUtils.putBoolean("isFirstLogin", true);
                            SpUtils.putBoolean("isLogined", true);
                            // 加载皮肤
                            loadSkin();
                        } else {
                            mOrgLoginBtn.setProgress(0);
                            ToastUtils.makeText(LoginV2OldActivity.this, response.errorCode, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    protected void onFailure(final String msg) {
                        mOrgLoginBtn.setProgress(0);
                    }
                }));
    }

    private void setupToolbar() {
        // setFlags replaces the whole flag set, which drops anti-aliasing, so it is turned back on
        // right after.
        mNewUserRegisterTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mNewUserRegisterTv.getPaint().setAntiAlias(true);
        mForgetPwdTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mForgetPwdTv.getPaint().setAntiAlias(true);

        // An empty title keeps the toolbar from showing its own title text.
        mToolbar.setTitle("");
        a(mToolbar);
        ActionBar actionBar = c();
        if (actionBar != null) {
            actionBar.c(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every path ends in loadAds. It is called directly for a zero skin id, an empty file URL, a
     * non-zero status or a failed request. When a download is needed, SkinDownloadListener calls
     * it instead.
     */
    public void loadSkin() {
        addSubscription(ApiClient.getService().getSkin("Organization.skinCustom", "" + AppConfig.getOrgId(), "android", "" + ScreenUtils.getVersionCode())
                .d(c.i.c_2.e())
                .a(c.a.b.a_2.a())
                .b(new ApiSubscriber<BaseResponse<SkinModel>>() {
                    @Override
                    protected void onSuccess(BaseResponse<SkinModel> response) {
                        if (response.status == 0 && response.data != null) {
                            int skinId = response.data.getId();
                            if (skinId == 0) {
                                skin.support.b_2.a().f();
                                loadAds();
                            } else {
                                // The download target and the cache lookup share this directory,
                                // so a skin downloaded once is applied from disk next time.
                                String path = ScreenUtils.getStoragePath() + "/.bookan/skin";
                                String url = response.data.getFile();
                                if (TextUtils.isEmpty(url)) {
                                    skin.support.b_2.a().f();
                                    loadAds();
                                    return;
                                }
                                // The name keeps its leading slash: for "a/b/blue.skin" it is
                                // "/blue.skin". That same string is passed to the skin loader.
                                String fileName = url.substring(url.lastIndexOf("/"));
                                // An existing file is applied right away. Otherwise both the skin
                                // and the ads wait for the download listener.
                                if (new File(path, fileName).exists()) {
                                    skin.support.b_2.a((Application) ScreenUtils.appContext.getApplicationContext())
                                            .a(new skin.support.design.a.a_2())
                                            .a(new skin.support.actionprocessbutton.a.a_2())
                                            .a(new skin.support.segmentgroup.a.a_2())
                                            .a(new skin.support.cardview.a.a_2())
                                            .a(fileName, 2);
                                    loadAds();
                                } else {
                                    com.e.b.b_2.a(url, com.e.a.b_2.a(url))
                                            .a(path)
                                            .b(fileName)
                                            .a()
                                            .a(new SkinDownloadListener(skinId, fileName))
                                            .b();
                                }
                            }
                        } else {
                            skin.support.b_2.a().f();
                            loadAds();
                        }
                    }

                    @Override
                    protected void onFailure(final String msg) {
                        skin.support.b_2.a().f();
                        loadAds();
                    }
                }));
    }

    public void loadAds() {
        addSubscription(ApiClient.getService().getAds("Organization.adInfo", AppConfig.getOrgId())
                .d(c.i.c_2.e())
                .a(c.a.b.a_2.a())
                .b(new ApiSubscriber<BaseResponse<ADsV2>>() {

                    @Override
                    protected void onSuccess(BaseResponse<ADsV2> response) {
                        if (response.status == 0 && response.data != null) {
                            navigateAfterAds(response.data);
                        } else {
                            navigateAfterAds(null);
                        }
                    }

                    @Override
                    protected void onFailure(final String msg) {
                        navigateAfterAds(null);
                    }
                }));
    }

    /**
     * With a non-empty ad list, the ad screen always opens and this one finishes. That holds even
     * when no startup entry has pages and the bundle stays empty.
     */
    private void navigateAfterAds(ADsV2 adsV2) {
        if (adsV2 != null && adsV2.getAds() != null && adsV2.getAds().size() > 0) {
            Bundle bundle = new Bundle();
            for (ADV2 adItem : adsV2.getAds()) {
                // Only the first startup entry is considered. If it has no pages, nothing is put
                // in the bundle.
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
            // Without ads, HomeActivity opens only when no stacked activity has the local class
            // name "HomeActivity". If one matches, nothing navigates and this screen stays open.
            Stack<Activity> stack = ActivityStack.getInstance().getStack();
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
     * Receives the skin download's callbacks. The skin id is saved to preferences only in the file
     * callback, which then applies the skin by file name and loads ads.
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
        public void a(com.e.a.j.e progress) {

        }

        @Override
        public void b(com.e.a.j.e progress) {

        }

        /**
         * This callback runs the same two steps as a zero skin id, so ads still load.
         */
        @Override
        public void c(com.e.a.j.e progress) {
            skin.support.b_2.a().f();
            loadAds();
        }

        @Override
        public void a(File file, com.e.a.j.e progress) {
            SpUtils.putInt(AppFlags.SKIN_ID, skinId);
            skin.support.b_2.a((Application) ScreenUtils.appContext.getApplicationContext())
                    .a(new skin.support.design.a.a_2())
                    .a(new skin.support.actionprocessbutton.a.a_2())
                    .a(new skin.support.segmentgroup.a.a_2())
                    .a(new skin.support.cardview.a.a_2())
                    .a(skinFileName, 2);
            loadAds();
        }

        @Override
        public void d(com.e.a.j.e progress) {

        }
    }
}
