/*
 * Lets a signed-in user rebind the account to another organisation by typing its code. initView
 * rounds the confirm button and wires its clicks. Each click stops voice playback and runs
 * reBindOrg, which validates the code and sends the "uc/reBinding" request. The response code then
 * chooses between re-login, a full account reset with restart through SplashActivity, or a toast
 * carrying the server message. loadAds and navigateAfterAds form a separate path: they fetch the
 * org's ads and then open SplashActivity.
 */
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

import com.aliyun.v5.AliLogHelper;
import com.badoo.mobile.util.WeakHandler;
import com.jakewharton.rxbinding.view.RxView;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.AccountManager;
import com.raldavan.base.BaseActivity;
import com.raldavan.base.BaseNavActivity;
import com.raldavan.config.AppConfig2;
import com.raldavan.model.ADV2;
import com.raldavan.model.ADsV2;
import com.raldavan.model.instance.Response;
import com.raldavan.model.instance.InstanceModel;
import com.raldavan.utils.DensityUtils;
import com.raldavan.utils.ViewUtils;
import com.raldavan.voice.player.VoicePlayer;
import com.raldavan.widget.MyEditText;
import com.raldavan.widget.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class ResetOrgActivity extends BaseNavActivity {
    @BindView(R.id.met_resetorg_orgaccount)
    MyEditText mOrgAccountEd;

    @BindView(R.id.btn_resetorg_confirm)
    Button mConfirmBtn;

    /**
     * Assigned from AppConfig2 on each rebind attempt.
     */
    String userId = "";
    String org = "";

    /**
     * Its callback handles no messages (it returns false). It is used only to post the ad
     * navigation Runnable from loadAds.
     */
    private final WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });


    @Override
    protected void initData(Bundle extras) {

    }

    @Override
    protected BackDirection getBackDirection() {
        return BackDirection.LEFT;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_org;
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
    protected void initView() {

        // A failure while rounding the corners is swallowed, so the button still gets its click
        // wiring below.
        try {
            ViewUtils.setCornerRadius(mConfirmBtn, DensityUtils.dp2px(this, 5.0F));
        } catch (Exception e) {
        }
        setupConfirmButton();


    }



    /** Posted sticky when the account's organisation was reset; the shelf and the stores reload for it. */
    public static class ResetOrgEvent {
        /**
         * Set to true by reBindOrg after a successful rebind.
         */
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

    /**
     * A blank or whitespace-only code shows a toast and sends nothing. Otherwise the trimmed code
     * goes out with the user token and the fixed value 4.
     */
    private void reBindOrg() {
        orgCode = mOrgAccountEd.getText().toString().trim();
        if(TextUtils.isEmpty(orgCode)) {
            ToastUtils.makeText(getApplication(),"",Toast.LENGTH_SHORT).show();
            return;
        }
        userId = String.valueOf(AppConfig2.getUserId());
        addSubscription(RetrofitManager.getService().reBingOrgV2ForCode("uc/reBinding",
                AppConfig2.getUserToken(),orgCode,4)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<InstanceModel>>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    protected void onSuccess(Response<InstanceModel> instance) {
                        // Code 2 switches loginType to 2 and sends the user to LoginActivityV5.
                        // Code 0 logs out first, then stores the returned instance and loginType
                        // 1. It posts the event sticky so subscribers that register later still
                        // receive it, logs the bind and restarts through SplashActivity.
                        if(instance.code == 2) {
                            AppConfig2.loginType = 2;
                            ToastUtils.makeText(getApplication(),"", Toast.LENGTH_SHORT).show();
                            openActivity(LoginActivityV5.class);
                        }else if(instance.code == 0) {
                            AccountManager.getInstance().logout();
                            AppConfig2.loginType = 1;
                            AppConfig2.setInstance(instance.data);
                            EventBus.getDefault().postSticky(new ResetOrgEvent(true));
                            AliLogHelper.getInstance().logBind();
                            ToastUtils.makeText(getApplication(), "", Toast.LENGTH_SHORT).show();
                            openActivity(SplashActivity.class);
                        }else {
                            // Any other code shows the server's own message.
                            ToastUtils.makeText(getApplication(), instance.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    protected void onError(String message) {
                        ToastUtils.makeText(getApplication(), "", Toast.LENGTH_SHORT).show();
                    }
                }));
    }



    /**
     * Requests "org/adInfo" for the current instance id. A successful payload is handed on through
     * the handler; a failed or empty one calls navigateAfterAds(null) directly.
     */
    public void loadAds() {
        addSubscription(RetrofitManager.getService().getAds("org/adInfo", AppConfig2.getInstanceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<ADsV2>>() {
                    @Override
                    protected void onSuccess(final Response<ADsV2> ads) {
                        if (ads.isSuccess() && ads.data != null) {
                            handler.post(new Runnable() {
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

    /**
     * With no ads it opens SplashActivity and leaves this activity running. Otherwise it takes the
     * first ad typed "startup", stopping at it even when its pages are empty, then opens
     * SplashActivity and finishes.
     */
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

    /**
     * Sets the title here as part of view setup. Each click emitted by RxView stops any voice
     * playback before starting the rebind.
     */
    private void setupConfirmButton() {
        setNavTitle(getString(R.string.reset_org));
        RxView.clicks(mConfirmBtn).
                subscribe(new Action1() {
                    public void call(Object o) {
                        onConfirm((Void) o);
                    }

                    public void onConfirm(Void aVoid) {
                        VoicePlayer.getInstance().stopPlayback();
                        reBindOrg();
                    }
                });
    }



}
