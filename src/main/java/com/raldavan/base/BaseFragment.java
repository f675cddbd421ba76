package com.raldavan.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.raldavan.activity.DefaultWebViewActivity;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of the app's fragments: inflates and binds the layout, lets the subclass set itself up, and
 * tells it when it becomes visible to the user (first time: {@link #onLazyLoad()}, later:
 * {@link #onVisible()}) and when it stops being visible ({@link #onInvisible()}).
 */
public abstract class BaseFragment extends Fragment {
    protected View rootView;
    protected String pageName = getClass().getSimpleName();
    protected boolean isVisibleToUser;
    private boolean firstVisible = true;
    private Unbinder unbinder;
    private TextView stateView;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    protected abstract int getLayoutId();

    /** The view that the error and empty pages cover; null for the whole fragment. */
    protected abstract View getCustomView();

    protected abstract void setupViews();

    protected abstract void setupListeners();

    protected abstract void initData();

    /** Reads the fragment's arguments; called before the views are set up. */
    protected void initArguments() {
    }

    /** Reloads what the page shows (the store container calls it on the page in front). */
    public void refreshCurrentPage() {
    }

    /** Called once the views are set up and the data requested. */
    public void onReady() {
    }

    public void onLazyLoad() {
    }

    public void onVisible() {
    }

    public void onInvisible() {
    }

    /** Reloads what the page shows; the host calls it on the page in front. */
    public void refreshData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initArguments();
        setupViews();
        setupListeners();
        initData();
        onReady();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (isResumed()) {
            dispatchVisible(visible && !isHidden());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        dispatchVisible(!hidden && getUserVisibleHint());
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchVisible(getUserVisibleHint() && !isHidden());
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchVisible(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        stateView = null;
        rootView = null;
    }

    @Override
    public void onDestroy() {
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    /** Keeps the request until the fragment ends. */
    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    private void dispatchVisible(boolean visible) {
        if (rootView == null || visible == isVisibleToUser) {
            return;
        }
        isVisibleToUser = visible;
        if (!visible) {
            onInvisible();
        } else if (firstVisible) {
            firstVisible = false;
            onLazyLoad();
        } else {
            onVisible();
        }
    }

    /** Shows or hides the error text (with an optional image above it) over {@link #getCustomView()}. */
    public void showErrorView(boolean show, String msg, View.OnClickListener listener, int imgRes) {
        toggleState(show, msg, listener, imgRes);
    }

    public void showEmptyView(boolean show, String msg, View.OnClickListener listener) {
        toggleState(show, msg, listener, 0);
    }

    private void toggleState(boolean show, String msg, View.OnClickListener listener, int imgRes) {
        View target = getCustomView() != null ? getCustomView() : rootView;
        if (target == null) {
            return;
        }
        if (target == rootView && rootView instanceof ViewGroup) {
            target = ((ViewGroup) rootView).getChildCount() > 0 ? ((ViewGroup) rootView).getChildAt(0) : rootView;
        }
        if (stateView == null) {
            if (!show || !(target.getParent() instanceof ViewGroup)) {
                return;
            }
            ViewGroup parent = (ViewGroup) target.getParent();
            stateView = new TextView(getActivity());
            stateView.setGravity(Gravity.CENTER);
            parent.addView(stateView, parent.indexOfChild(target), target.getLayoutParams());
        }
        stateView.setText(msg);
        stateView.setCompoundDrawablesWithIntrinsicBounds(0, imgRes, 0, 0);
        stateView.setOnClickListener(listener);
        stateView.setVisibility(show ? View.VISIBLE : View.GONE);
        target.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public void showToast(String msg) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * Opens a link of the page in siteUrl's web view. Only that site stays in the web view, with its native
     * bridge; a page elsewhere opens in the plain web page screen.
     */
    protected void openLink(WebView webView, String url, String siteUrl) {
        if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(siteUrl).getHost())) {
            webView.loadUrl(url);
        } else {
            openActivity(DefaultWebViewActivity.class, DefaultWebViewActivity.createBundle(url));
        }
    }

    public void openActivityForResult(Class<?> cls, int requestCode, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }
}
