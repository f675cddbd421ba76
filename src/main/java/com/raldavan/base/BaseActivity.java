package com.raldavan.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import cn.com.teldadex.R;

import com.raldavan.config.AppConfig2;
import com.raldavan.model.voice.AudioInfo;
import com.raldavan.widget.LoadingDialog;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of the app's screens: reads the extras, sets the layout, binds the views and lets the
 * subclass set itself up; slides in and out when the subclass asks for it.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /** Side the screen slides in from and back out to. */
    public enum BackDirection {
        LEFT
    }

    /** Posted to close screens that listen for it. */
    public static class FinishActivityEvent {
    }

    protected String pageName = getClass().getSimpleName();
    protected final Handler mHandler = new Handler();
    private LoadingDialog progressDialog;
    private Runnable delayedProgress;
    private TextView errorView;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    protected abstract int getLayoutId();

    /** Receives the intent's extras; not called when the intent has none. */
    protected abstract void initData(Bundle extras);

    /** The view that the error page covers; null for the whole content. */
    protected abstract View getHeaderView();

    protected abstract void initView();

    /** Whether the screen slides in and out in the direction of {@link #getBackDirection()}. */
    protected abstract boolean hasToolbar();

    protected abstract BackDirection getBackDirection();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hasToolbar() && getBackDirection() == BackDirection.LEFT) {
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            initData(extras);
        }
        if (isStatusBarImmersive()) {
            initWindow();
        }
        setContentView(getLayoutId());
        if (getStatusBarColor() != 0) {
            setStatusBarColor(ContextCompat.getColor(this, getStatusBarColor()));
        }
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public void finish() {
        super.finish();
        if (hasToolbar() && getBackDirection() == BackDirection.LEFT) {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        subscriptions.unsubscribe();
        hideProgress();
        super.onDestroy();
    }

    /** Keeps the request until the screen ends. */
    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    /** Whether the content is laid out under a transparent status bar (see {@link #initWindow()}). */
    protected boolean isStatusBarImmersive() {
        return false;
    }

    /**
     * Whether the session may play a voice unit or open its text: a free unit (needRight 0)
     * always, any other only while the organisation's licence runs; otherwise the user is told
     * that it has expired.
     */
    public boolean checkAudioAccess(AudioInfo audio, boolean play, int needRight) {
        if (needRight == 0 || AppConfig2.getValidTime() > 0) {
            return true;
        }
        AppConfig2.showExpiredDialog(this);
        return false;
    }

    /** Whether the screen is closed by a sideways swipe (the screen attaches the swipe itself). */
    protected boolean isSwipeEnabled() {
        return false;
    }

    /** Colour resource of the status bar; 0 keeps the theme's. */
    protected int getStatusBarColor() {
        return 0;
    }

    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    /** Whether the status bar shows dark icons (for light screens); read by initWindow. */
    protected boolean isStatusBarLight() {
        return false;
    }

    /** A full-screen window drawn under a transparent status bar (lock screens, players). */
    protected void initWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (isStatusBarLight() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(this);
        }
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    /** Shows the progress dialog only if the work is still running after the delay. */
    public void showProgressDelayed(int delayMillis) {
        if (delayedProgress != null) {
            mHandler.removeCallbacks(delayedProgress);
        }
        delayedProgress = new Runnable() {
            @Override
            public void run() {
                showProgress();
            }
        };
        mHandler.postDelayed(delayedProgress, delayMillis);
    }

    public void hideProgress() {
        if (delayedProgress != null) {
            mHandler.removeCallbacks(delayedProgress);
            delayedProgress = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** Shows or hides the error text over {@link #getHeaderView()}; a tap on it runs the listener. */
    public void showErrorPage(boolean show, String msg, View.OnClickListener listener) {
        View target = getHeaderView() != null ? getHeaderView() : ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (errorView == null) {
            if (!show || target == null || !(target.getParent() instanceof ViewGroup)) {
                return;
            }
            ViewGroup parent = (ViewGroup) target.getParent();
            errorView = new TextView(this);
            errorView.setGravity(android.view.Gravity.CENTER);
            parent.addView(errorView, parent.indexOfChild(target), target.getLayoutParams());
        }
        errorView.setText(msg);
        errorView.setOnClickListener(listener);
        errorView.setVisibility(show ? View.VISIBLE : View.GONE);
        target.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void openActivityForResult(Class<?> cls, int requestCode, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    /** Slides the screen out to the right (after finish or back). */
    public void playExitAnimation() {
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /** The live activities, to close them all at exit. */
    public ActivityStack getAppManager() {
        return ActivityStack.getInstance();
    }

    public static boolean isActivityAlive(Context context) {
        return context instanceof Activity && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed();
    }
}
