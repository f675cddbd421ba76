/*
 * Turns each result of a request into calls to subclass hooks: onSuccess, onFailure with
 * onResponseError, or onError(String). Any Throwable is reduced to one localized message, and a
 * network outage takes priority over the exception's own type. A Response whose code is
 * LOGIN_EXPIRED_CODE is not passed to any hook. Instead, shared login state and WebView cookies
 * are wiped, voice playback stops, and the login screen opens, either from the commit button of a
 * tip dialog or at once.
 */
package com.raldavan.api;

import android.content.Intent;
import android.webkit.CookieManager;

import cn.com.teldadex.R;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.raldavan.application.ApplicationManager;
import com.raldavan.activity.loginv2.LoginV2Activity;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.model.instance.Response;
import com.raldavan.utils.network.NetworkUtils;
import com.raldavan.widget.MessageDialog;
import com.raldavan.voice.player.VoicePlayer;

import retrofit2.HttpException;

import rx.Subscriber;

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
        // This is checked before the exception type, so while the device is offline even an
        // HttpException or a parse failure reports the network error text.
        if (!NetworkUtils.isNetworkAvailable(AppContext.context)) {
            onError(AppContext.context.getString(R.string.net_error));
        } else if (e instanceof HttpException) {
            onError(AppContext.context.getString(R.string.server_error));
        } else if (e instanceof JsonSyntaxException || e instanceof JsonIOException) {
            onError(AppContext.context.getString(R.string.gson_format_error));
        } else {
            // Any other throwable passes its own message, which is null when the throwable carries
            // none.
            onError(e.getMessage());
        }
    }

    @Override
    public void onNext(T t) {
        // Only values of the Response type get code checks. Any other type goes straight to
        // onSuccess.
        if (t instanceof Response) {
            Response response = (Response) t;
            // A response that reports success but has null data does not reach onSuccess. Unless
            // its code is the expiry code, it ends up in the onFailure branch.
            if (response.isSuccess() && response.data != null) {
                onSuccess(t);
            } else if (response.code == LOGIN_EXPIRED_CODE) {
                //用户过期,弹出提示框,用户用户确认登录
                AppConfig2.loginType = 2;
                // Shared login state is reset before cookies and the AppConfig2 instance are
                // cleared, so nothing that runs next still sees the old department list.
                AppConfig2.departList.clear();
                //登录过期移除cookie
                CookieManager.getInstance().removeAllCookie();
                // Both persistent and session cookies are removed, so WebView pages lose the
                // expired session as well.
                CookieManager.getInstance().removeSessionCookie();
                AppConfig2.cleanInstance();
                VoicePlayer.getInstance().stopPlayback();
                // The dialog is used only when the app is in the foreground and the current
                // activity is not finishing. Otherwise the login screen is started directly.
                if (ApplicationManager.getInstance().isInForeground() && !AppContext.isActivityFinish(AppContext.currentActivity)) {
                    MessageDialog messageDialog = new MessageDialog(AppContext.currentActivity, AppContext.context.getString(R.string.str_tip), AppContext.context.getString(R.string.str_login_expired_again), true);
                    messageDialog.setCanceledOnTouchOutside(false);
                    messageDialog.setCancelable(false);
                    messageDialog.setOnCommitListener(new MessageDialog.OnCommitListener() {
                        @Override
                        public void commit() {
                            Intent intent = new Intent(AppContext.context, LoginV2Activity.class);
                            // The intent is started from the application context rather than from
                            // an activity, so it needs FLAG_ACTIVITY_NEW_TASK.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AppContext.context.startActivity(intent);
                        }
                    });
                } else {
                    Intent intent = new Intent(AppContext.context, LoginV2Activity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppContext.context.startActivity(intent);
                }
            } else {
                // onFailure gets the server message first, then onResponseError gets the numeric
                // code and the original value, so a subclass can react to specific codes.
                onFailure(response.msg);
                onResponseError(response.code, t);
            }
        } else {
            onSuccess(t);
        }
    }

    /**
     * Does nothing by default. It runs only for Response values that are neither successful with
     * data nor login-expired.
     */
    protected void onResponseError(int code, T data) {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Receives the unwrapped value, which is either a successful Response with data or any value
     * that is not a Response.
     */
    abstract protected void onSuccess(T t);

    protected void onFailure(String msg) {
    }

    /**
     * Receives the single message chosen by onError(Throwable). It does nothing by default.
     */
    protected void onError(String msg) {
    }
}
