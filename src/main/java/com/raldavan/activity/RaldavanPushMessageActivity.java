/*
 * Displays, in a web view added at runtime, the page named by the url string extra of the
 * launching intent. It shows an error text instead when AppConfig reports no network or the extra
 * is empty. initView builds the views, configures the web view and picks between those two
 * outcomes. The Umeng calls in onCreate, onResume and onPause report app start and page timing
 * under the class name. The header back button and the system back key share one path through
 * onBackPressed.
 */
package com.raldavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.raldavan.base.BaseActivity;
import com.raldavan.app.AppConfig;
import com.raldavan.utils.Logger;
import com.raldavan.utils.StringUtils;
import com.raldavan.widget.LoadingDialog;
import com.raldavan.widget.MyProgressWebView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * Shows the page whose address arrives in the "url" extra of a push message. Leaving this screen
 * always opens RaldavanHomeActivity.
 */
public class RaldavanPushMessageActivity extends BaseActivity implements android.view.View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.raldavan_activity_push;
    }

    @Override
    protected void initData(Bundle extras) {
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected BackDirection getBackDirection() {
        return BackDirection.LEFT;
    }

    /**
     * Class name used as the analytics page key; onResume and onPause pass the same string, so
     * each page start is matched by its end.
     */
    private static final String pageName = RaldavanPushMessageActivity.class.getName();

    private MyProgressWebView webView;//网页容器
    private LoadingDialog loadingDialog;//加载中
    private TextView errorText;
    private ScrollView scrollContainer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports the app start to the Umeng push service.
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the header back button is wired to this listener, in initView.
        if (R.id.base_btn_back == id) {
            onBackPressed();
        }
    }


    @Override
    public void onBackPressed() {
        // The inherited back handling runs first, then the home screen is started explicitly and
        // this screen is finished.
        super.onBackPressed();
        startActivity(new Intent(RaldavanPushMessageActivity.this, RaldavanHomeActivity.class));
        finish();
    }


    /**
     * 初始化视图
     */
    public void initView() {
            setContentView(R.layout.raldavan_activity_push);
            scrollContainer = (ScrollView) findViewById(R.id.about_scroller_container);
            errorText = (TextView) findViewById(R.id.about_request_failue);
            TextView titleText = (TextView) findViewById(R.id.base_tv_title);
            titleText.setText(getResources().getText(R.string.app_name));
            // The web view is built in code rather than taken from the layout, and it is placed
            // inside the scroll container, so hiding that container below also hides the page.
            webView = new MyProgressWebView(this);
            scrollContainer.addView(webView);
        findViewById(R.id.base_btn_back).setOnClickListener(this);
        /**webview请求**/
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            // Scripts and DOM storage are allowed for the loaded page, while file and content URIs
            // are refused.
            webView.getSettings().setAllowFileAccess(false);
            webView.getSettings().setAllowContentAccess(false);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            loadingDialog = LoadingDialog.create(this).withMessage(getResources().getString(R.string.loading));
            String url =getIntent().getStringExtra("url");
        // The error text replaces the page when there is no network or the url extra is
        // empty. Otherwise the url is loaded.
        if (!AppConfig.networkAvailable || StringUtils.isEmpty(url)) {
                // Both failure causes show the same net_error string.
                scrollContainer.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(R.string.net_error);
            } else {
                Logger.log("url:"+url);
                webView.loadUrl(url);
            }
            // Links followed inside the page are loaded into this same web view, and returning
            // true tells WebView the load was handled here. The client is attached after the first
            // loadUrl call above.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    webView.loadUrl(url);
                    return  true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                }
            });
    }
}
