/*
 * Shows one web page in a BrowserLayout under a toolbar. initData reads the title, url and
 * bottom-bar flag from the launch extras, and initView uses them to set the title text, hide the
 * controller when asked and load the url. The system back key steps back through the page history
 * first and leaves the screen only when there is nothing to go back to. The toolbar's up arrow
 * closes the screen at once.
 */
package com.raldavan.base;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.raldavan.widget.BrowserLayout;

/**
 * A plain web page screen: the title in the toolbar, the page in a BrowserLayout and, unless the
 * caller says otherwise, the browser's back/forward bar below it.
 */
public class BaseWebActivity extends BaseActivity {
    public static final String BUNDLE_KEY_TITLE = "BUNDLE_KEY_TITLE";
    public static final String BUNDLE_KEY_URL = "BUNDLE_KEY_URL";
    public static final String BUNDLE_KEY_SHOW_BOTTOM_BAR = "BUNDLE_KEY_SHOW_BOTTOM_BAR";

    @BindView(R.id.common_web_browser_layout)
    BrowserLayout mBrowserLayout;
    private String title;
    private String url;
    private boolean showBottomBar = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_web;
    }

    @Override
    protected void initData(Bundle extras) {
        title = extras.getString(BUNDLE_KEY_TITLE);
        url = extras.getString(BUNDLE_KEY_URL);
        // The flag defaults to true when absent, so the bar shows unless the caller passes false.
        showBottomBar = extras.getBoolean(BUNDLE_KEY_SHOW_BOTTOM_BAR, true);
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
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        // An empty toolbar title keeps the action bar from showing the activity label beside the
        // custom title view.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Shows the up arrow, whose clicks arrive in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.common_toolbar_title_tv)).setText(title);
        if (!showBottomBar) {
            mBrowserLayout.hideController();
        }
        mBrowserLayout.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mBrowserLayout.canGoBack()) {
            mBrowserLayout.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
