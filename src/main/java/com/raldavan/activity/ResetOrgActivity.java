package com.raldavan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.a.a.a.c_2;
import com.aliyun.v5.AliLogHelper;
import com.b.a.b.f;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.client.ApiClient;
import com.raldavan.base.AccountManager;
import com.raldavan.base.BaseActivity;
import com.raldavan.base.BaseNavActivity;
import com.raldavan.config.AccountSession;
import com.raldavan.model.ADV2;
import com.raldavan.model.ADsV2;
import com.raldavan.model.instance.ApiResponse;
import com.raldavan.model.instance.InstanceModel;
import com.raldavan.utils.DensityUtils;
import com.raldavan.utils.ViewUtils;
import com.raldavan.voice.player.VoicePlayer;
import com.raldavan.widget.MyEditText;
import com.raldavan.widget.ToastHelper;

public class ResetOrgActivity extends BaseNavActivity {
    @BindView(R.id.met_resetorg_orgaccount)
    MyEditText mOrgAccountEd;

    @BindView(R.id.btn_resetorg_confirm)
    Button mConfirmBtn;

    String userId = "";
    String org = "";

    private final c_2 handler = new c_2(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });


    @Override
    protected void readExtras(Bundle extras) {

    }

    @Override
    protected BaseActivity.NavButtonSide getNavPosition() {
        return BaseActivity.NavButtonSide.LEFT;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_org;
    }

    @Override
    protected View getCustomView() {
        return null;
    }

    @Override
    protected boolean isNavEnabled() {
        return true;
    }

    @Override
    protected void initData() {

        try {
            ViewUtils.setCornerRadius(mConfirmBtn, DensityUtils.dp2px(this, 5.0F));
        } catch (Exception e) {
        }
        setupConfirmButton();


    }



    /** Posted sticky when the account's organisation was reset; the shelf and the stores reload for it. */
    public static class ResetOrgEvent {
        public final boolean shouldReset;

        public ResetOrgEvent(boolean shouldReset) {
            this.shouldReset = shouldReset;
        }
    }

    public static class StateFlags {
        public boolean firstFlag = false;
        public boolean secondFlag = false;
    }

    private String orgCode;

    private void reBindOrg() {
        orgCode = mOrgAccountEd.getText().toString().trim();
        if(TextUtils.isEmpty(orgCode)) {
            ToastHelper.makeText(getApplication(),"",Toast.LENGTH_SHORT).show();
            return;
        }
        userId = AccountSession.getUserId();
        addSubscription(ApiClient.getInstance().reBingOrgV2ForCode("uc/reBinding",
                AccountSession.getToken(),orgCode,4)
                .d(c.i.c_2.e())
                .a(c.a.b.a_2.a())
                .b(new ApiSubscriber<ApiResponse<InstanceModel>>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    protected void onSuccess(ApiResponse<InstanceModel> instance) {
                        if(instance.code == 2) {
                            AccountSession.loginState =2;
                            ToastHelper.makeText(getApplication(),"", Toast.LENGTH_SHORT).show();
                            openActivity(LoginActivityV5.class);
                        }else if(instance.code == 0) {
                            AccountManager.getInstance().logout();
                            AccountSession.loginState =1;
                            AccountSession.saveAccount(instance.data);
                            AliLogHelper.getInstance().logBind();
                            ToastHelper.makeText(getApplication(), "", Toast.LENGTH_SHORT).show();
                            openActivity(SplashActivity.class);
                        }else {
                            ToastHelper.makeText(getApplication(), instance.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    protected void onError(String message) {
                        ToastHelper.makeText(getApplication(), "", Toast.LENGTH_SHORT).show();
                    }
                }));
    }



    public void loadAds() {
        addSubscription(ApiClient.getInstance().getAds("org/adInfo", AccountSession.getOrgId())
                .d(c.i.c_2.e())
                .a(c.a.b.a_2.a())
                .b(new ApiSubscriber<ApiResponse<ADsV2>>() {
                    @Override
                    protected void onSuccess(final ApiResponse<ADsV2> ads) {
                        if (ads.isSuccess() && ads.data != null) {
                            handler.a(new Runnable() {
                                @Override
                                public void run() {
                                    navigateAfterAds(ads.data);
                                }
                            });
                        } else {
                            navigateAfterAds(null);
                        }
                    }

                    @Override
                    protected void onError(String message) {
                        navigateAfterAds(null);
                    }
                }));
    }

    private void navigateAfterAds(ADsV2 ads) {
        if (ads == null || ads.getAds() == null || ads.getAds().size() <= 0) {
            openActivity(SplashActivity.class);
        } else {
            Bundle addataBundle = new Bundle();
            for (ADV2 adv : ads.getAds()) {
                if ("startup".equalsIgnoreCase(adv.getTypeName())) {
                    if (adv.getPages() != null && adv.getPages().size() > 0) {
                        addataBundle.putParcelable("addatamodel", adv);
                    }

                    break;

                }
            }

            openActivity(SplashActivity.class);
            finish();
        }
    }

    private void setupConfirmButton() {
        setNavTitle(getString(R.string.reset_org));
        f.d(mConfirmBtn).
                g(new c.d.c_2() {
                    public void call(Object o) {
                        onConfirm((Void) o);
                    }

                    public void onConfirm(Void aVoid) {
                        VoicePlayer.getInstance().stop();
                        reBindOrg();
                    }
                });
    }



}
