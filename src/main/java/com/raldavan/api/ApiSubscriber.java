package com.raldavan.api;

import android.content.Intent;
import android.webkit.CookieManager;

import cn.com.teldadex.R;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.raldavan.activity.LoginActivityByPhone;
import com.raldavan.application.ApplicationManager;
import com.raldavan.config.AppHelper;
import com.raldavan.config.FusionField;
import com.raldavan.dialog.MessageDialog;
import com.raldavan.model.instance.ApiResponse;
import com.raldavan.voice.player.VoicePlayer;

import retrofit2.HttpException;

import rx.Subscriber;

import network.NetworkUtils;

public abstract class ApiSubscriber<T> extends Subscriber<T> {
    public static final int ERROR_CODE_40001 = 40001;
    public static final int ERROR_CODE_40002 = 40002;
    public static final int ERROR_CODE_40003 = 40003;
    public static final int ERROR_CODE_40004 = 40004;
    public static final int LOGIN_EXPIRED_CODE = 4001;
    public static final int ERROR_CODE_22000 = 22000;
    public static final int ERROR_CODE_23000 = 23000;

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        if (!NetworkUtils.isNetworkAvailable(AppHelper.appContext)) {
            onErrorMessage(AppHelper.appContext.getString(R.string.net_error));
        } else if (e instanceof HttpException) {
            onErrorMessage(AppHelper.appContext.getString(R.string.server_error));
        } else if (e instanceof JsonSyntaxException || e instanceof JsonIOException) {
            onErrorMessage(AppHelper.appContext.getString(R.string.gson_format_error));
        } else {
            onErrorMessage(e.getMessage());
        }
    }

    @Override
    public void onNext(T t) {
        if (t instanceof ApiResponse) {
            ApiResponse response = (ApiResponse) t;
            if (response.isSuccess() && response.data != null) {
                onSuccess(t);
            } else if (response.code == LOGIN_EXPIRED_CODE) {
                //用户过期,弹出提示框,用户用户确认登录
                FusionField.loginType = 2;
                FusionField.departList.clear();
                //登录过期移除cookie
                CookieManager.getInstance().removeAllCookie();
                CookieManager.getInstance().removeSessionCookie();
                FusionField.cleanInstance();
                VoicePlayer.getInstance().stopPlayback();
                if (ApplicationManager.getInstance().isInForeground() && !AppHelper.isActivityFinish(AppHelper.mNowActivityContext)) {
                    MessageDialog messageDialog = new MessageDialog(AppHelper.mNowActivityContext, AppHelper.appContext.getString(R.string.str_tip), AppHelper.appContext.getString(R.string.str_login_expired_again), true);
                    messageDialog.setCanceledOnTouchOutside(false);
                    messageDialog.setCancelable(false);
                    messageDialog.setOnCommitListener(new MessageDialog.OnCommitListener() {
                        @Override
                        public void commit() {
                            Intent intent = new Intent(AppHelper.appContext, LoginActivityByPhone.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AppHelper.appContext.startActivity(intent);
                        }
                    });
                } else {
                    Intent intent = new Intent(AppHelper.appContext, LoginActivityByPhone.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppHelper.appContext.startActivity(intent);
                }
            } else {
                onFailMessage(response.msg);
                onResponseError(response.code, t);
            }
        } else {
            onSuccess(t);
        }
    }

    protected void onResponseError(int code, T data) {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    abstract protected void onSuccess(T t);

    abstract protected void onFailMessage(String msg);

    abstract protected void onErrorMessage(String msg);
}
