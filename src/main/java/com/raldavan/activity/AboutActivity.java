/*
 * Shows the about page from UrlFactory in a WebView under a toolbar whose back arrow closes the
 * screen. The title text comes from a string resource rather than from the page.
 */
package com.raldavan.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.raldavan.api.UrlFactory;
import com.raldavan.base.BaseActivity;

/** 关于: the about page of the app under the toolbar. */
public class AboutActivity extends BaseActivity {
    Toolbar mToolbar;
    TextView mToolbarTitle;
    private WebView mWebView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initData(Bundle extras) {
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
        // The toolbar's own title is blanked so that only the separate title TextView shows text.
        mToolbar.setTitle("");
        mToolbarTitle.setText(R.string.my_about);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Navigation taps finish the screen directly; the WebView's own history is not stepped
        // back.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView = findViewById(R.id.wv_about);
        // With a plain WebViewClient set, links open inside this WebView instead of leaving for a
        // browser. JavaScript stays at the WebView default, which is off.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(UrlFactory.getAboutUrl());
    }
}
