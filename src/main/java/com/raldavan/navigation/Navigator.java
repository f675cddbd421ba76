package com.raldavan.navigation;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import cn.com.teldadex.R;

import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.BaseFragment;
import com.raldavan.config.AppConfig2;
import com.raldavan.dialog.ReloadListener;
import com.raldavan.model.Result;
import com.raldavan.model.TaskScoreModel;
import com.raldavan.model.instance.Response;
import com.raldavan.utils.PrefsUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Small steps shared by several screens: notices after an action and the requests behind them.
 */
public class Navigator {

    /** The user joined the reading list: the screen rebuilds its menu (the score entry). */
    public static void notifyReadStateChanged(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).invalidateOptionsMenu();
        }
    }

    /** The one-tap subscription collected this many issues. */
    public static void showSubscribeSuccess(Context context, int count) {
        if (context != null) {
            Toast.makeText(context, context.getString(R.string.subscribe_success, count), Toast.LENGTH_SHORT).show();
        }
    }

    /** One issue joined the user's collection. */
    public static void notifyCollected(Context context) {
        if (context != null) {
            Toast.makeText(context, R.string.collect_success, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showDailyTasksCompleted(Context context) {
        if (context != null) {
            Toast.makeText(context, R.string.daily_tasks_completed, Toast.LENGTH_SHORT).show();
        }
    }

    /** Claims the points of a finished task; the page then loads its tasks again. */
    public static void claimTaskScore(TaskScoreModel.TasksBean task, final Fragment fragment) {
        ((BaseFragment) fragment).addSubscription(RetrofitManager.getService()
                .claimTaskScore("read/receiveTaskScore", AppConfig2.getUserId(), task.getTaskId(), AppConfig2.getUserToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<Result>>() {
                    @Override
                    protected void onSuccess(Response<Result> response) {
                        if (fragment.getActivity() != null) {
                            Toast.makeText(fragment.getActivity(), R.string.task_score_claimed, Toast.LENGTH_SHORT).show();
                        }
                        ((ReloadListener) fragment).onReload();
                    }

                    @Override
                    protected void onFailure(String msg) {
                        if (fragment.getActivity() != null) {
                            Toast.makeText(fragment.getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }));
    }

    /** Adds each second heard to today's listening time ("listen_seconds_yyyyMMdd"). */
    public static final Action1<Long> TICK_ACTION = new Action1<Long>() {
        @Override
        public void call(Long tick) {
            String key = "listen_seconds_" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
            PrefsUtils.putInt(key, PrefsUtils.getInt(key, 0) + 1);
        }
    };

    /** Ticks once a second while the audio or voice service plays. */
    public static Observable<Long> createTickObservable() {
        return Observable.interval(1, 1, TimeUnit.SECONDS);
    }
}
