/*
 * Loads the URL passed under "webUrl" in a JavaScript-enabled WebView, with the toolbar title
 * following each page's title. Both the up arrow and the back key first step back through the
 * pages visited, and only close the screen when no history is left.
 */
package com.raldavan.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.raldavan.base.BaseActivity;

/** A web page (agreement, privacy policy, links from the app's texts) under the toolbar. */
public class DefaultWebViewActivity extends BaseActivity {
    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private WebView mWebView;

    private String webUrl;

    /**
     * The key written here is the one initData reads, so these extras are the way to pass the URL
     * in.
     */
    public static Bundle createBundle(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("webUrl", url);
        return bundle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_default_webview;
    }

    @Override
    protected void initData(Bundle extras) {
        webUrl = extras.getString("webUrl");
    }

    @Override
    protected View getHeaderView() {
        return mWebView;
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
        // Views are looked up here, before anything below touches them.
        mToolbar = findViewById(R.id.common_toolbar);
        mToolbarTitle = findViewById(R.id.common_toolbar_title_tv);
        mWebView = findViewById(R.id.wv_default);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links inside this WebView, which builds the history
        // onBackPressed walks.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Called for every page that reports a title, so the toolbar shows the title of
                // the page currently loaded.
                mToolbarTitle.setText(title);
            }
        });
        mWebView.loadUrl(webUrl);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routing the up arrow through onBackPressed makes it step back through page history
            // like the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // E.g. after following two links, the first two presses go back a page each and the third
        // closes the screen.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
