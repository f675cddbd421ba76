/*
 * Opens a web page in a WebView under a toolbar that shows a given title. createBundle packs the
 * url and title under private keys, initData reads them back, and initView, which needs both,
 * shows the title and loads the url.
 */
package com.raldavan.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.raldavan.base.BaseActivity;

/**
 * A library content page that an H5 store page asks to open: the page's title in the toolbar and
 * the page below it.
 */
public class LibraryContentWebViewActivity extends BaseActivity {
    /**
     * Keys shared by createBundle and initData; a bundle built elsewhere must use these same
     * strings or both values read as null.
     */
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    @BindView(R.id.common_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.common_toolbar_title_tv)
    TextView mToolbarTitle;
    private String url;
    private String title;

    public static Bundle createBundle(String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_URL, url);
        bundle.putString(EXTRA_TITLE, title);
        return bundle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_library_content_webview;
    }

    @Override
    protected void initData(Bundle extras) {
        url = extras.getString(EXTRA_URL);
        title = extras.getString(EXTRA_TITLE);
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
        // The toolbar's own title is blanked so the title appears once, in mToolbarTitle.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbarTitle.setText(title);
        WebView webView = findViewById(R.id.library_content_webview);
        // JavaScript and DOM storage are turned on so the page's scripts can run and keep local
        // state.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in initView arrives as android.R.id.home and closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
