/*
 * Shows a web page in a BridgeWebView the first time the fragment becomes visible, and links it to
 * the native side. The address starts as a server template filled with the instance id and theme
 * colour. It is replaced by the activity URL when exactly one activity with a valid URL is
 * configured. setupWebView installs a chrome client, a web client and a JavaScript bridge. The
 * chrome client copies page titles to the HomeActivity toolbar and sends file-upload requests to a
 * system image picker. The web client sends every navigation to openLink and toggles the toolbar's
 * up arrow. The bridge's send calls go to JsBridgeHandler. Picker results come back through
 * onActivityResult to whichever upload callback is pending. Back key, toolbar home and
 * goBackToRoot walk the page history, and onDestroy wipes web storage and destroys the view.
 */
package com.raldavan.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.raldavan.activity.ActiveOrgToPersonV2Activity;
import com.raldavan.activity.HomeActivity;
import com.raldavan.api.UrlFactory;
import com.raldavan.base.BaseFragment;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.jsbridge.BridgeWebView;
import com.raldavan.jsbridge.JsBridgeHandler;
import com.raldavan.utils.Logger;
import com.raldavan.utils.StringUtils;
import com.raldavan.utils.network.NetworkUtils;

/**
 * Implements OnKeyListener so the back key can step back through page history before the host
 * activity sees the event.
 */
public class ActivityContainerFragmentV2 extends BaseFragment implements View.OnKeyListener {

    /**
     * Used only as a loading spinner: initView disables the pull gesture, and
     * startRefresh/stopRefresh set the spinner state in code.
     */
    @BindView(R.id.srl_activty)
    SwipeRefreshLayout mRefreshView;
    @BindView(R.id.webView)
    BridgeWebView mWebView;

    /**
     * Pending single-file callback, set by the openFileChooser overloads and cleared once a picker
     * result has been delivered to it.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending multi-file callback, set by onShowFileChooser; when both callbacks are set,
     * onActivityResult serves this one first.
     */
    private ValueCallback<Uri[]> uploadMessageArray;
    /**
     * Request code for the image picker; onActivityResult matches it to tell picker results apart
     * from the other request codes it handles.
     */
    private final static int REQUEST_FILE_CHOOSER = 10000;
    /**
     * Built when the fragment object is created, so AppConfig2 values are read at that moment; the
     * theme colour loses its '#', e.g. "#3F51B5" becomes "3F51B5" in the color parameter.
     */
    private String url = UrlFactory.server("https://wk3.reader.example/?id={id}&theme={color}!#/activity")
            .replace("{id}", String.valueOf(AppConfig2.getInstanceId())).replace("{color}", AppConfig2.getThemeColor().replace("#", ""));

    static public ActivityContainerFragmentV2 newInstance() {
        ActivityContainerFragmentV2 fragment = new ActivityContainerFragmentV2();
        return fragment;
    }

    /**
     * Created in initJsBridge, so it stays null until setupWebView has run with a non-empty url;
     * sendShareResult and onDestroy check for that.
     */
    private JsBridgeHandler jsBridgeHandler;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_activity_v2;
    }

    @Override
    protected void setupViews() {
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    protected void initData() {
    }

    /**
     * Heavy setup is deferred to first visibility, so the page does not load until the user
     * actually shows this fragment.
     */
    @Override
    public void onLazyLoad() {
        Logger.e("======ReadingListContainerFragment onFirstUserVisible");
        initView();
    }

    /**
     * setupWebView must run before startRefresh, because startRefresh fires the refresh listener,
     * which loads url into the already configured WebView.
     */
    public void initView() {
        setupWebView();
        mRefreshView.setEnabled(false);
        mRefreshView.setOnRefreshListener(refreshListener);
        startRefresh();
        mWebView.setOnKeyListener(this);
    }

    @Override
    public void onInvisible() {
    }

    protected void onLoadFinished() {
        stopRefresh();
    }

    @Override
    protected View getCustomView() {
        return null;
    }

    /**
     * Home only steps back one page when history exists; it returns true in every case, so the
     * item counts as handled even on the first page.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (mWebView != null) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Wipes all web storage, loads an empty page and clears history, then removes the view from
     * its parent and destroys it. The field is set to null so the null checks in onKey,
     * goBackToRoot and onActivityResult skip it. The bridge handler's reference to the view is
     * cleared as well.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        WebStorage.getInstance().deleteAllData();
        if (mWebView != null) {
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        if (jsBridgeHandler != null) {
            jsBridgeHandler.setWebView(null);
        }
    }

    /**
     * With exactly one configured activity whose URL passes StringUtils.isUrl, that URL replaces
     * the template. With zero or two entries, or a URL that fails the check, the template stays.
     * If url is empty, only the spinner is stopped and no WebView settings, clients or bridge are
     * installed.
     */
    private void setupWebView() {
        if (AppConfig2.activityList != null && AppConfig2.activityList.size() == 1) {
            String url = AppConfig2.activityList.get(0).getActivity_url();
            if (StringUtils.isUrl(url)) {
                this.url = url;
            }
        }
        if (!TextUtils.isEmpty(url)) {
            // The same object is exposed under two JavaScript names, so the page can call send
            // through either nativeApp or NativeAppBridge.
            mWebView.addJavascriptInterface(this, "nativeApp");
            mWebView.addJavascriptInterface(this, "NativeAppBridge");
            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // JavaScript must be enabled for the bridge and the page script; DOM storage and the
            // app cache (kept in the app cache directory) are enabled below.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setAppCachePath(AppContext.context.getCacheDir().getAbsolutePath());
            mWebView.getSettings().setAllowFileAccess(true);
            mWebView.getSettings().setAppCacheEnabled(true);
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setAllowContentAccess(true);
            mWebView.getSettings().setLoadsImagesAutomatically(true);
            mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            // Remote debugging of web content is switched on only for debuggable builds, and only
            // on API 19 and above, where the call exists.
            if (AppContext.isDebuggable(AppContext.context)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }
            // Lets the page start media playback without a user tap; the setting exists from API
            // 17.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }

            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    Log.e("TAG", "标题=》" + title);
                    if (!StringUtils.isUrl(title)) {
                        pageTitle = title;
                        if (getActivity() != null && getActivity() instanceof HomeActivity) {
                            ((HomeActivity) getActivity()).setToolbarTitle(title);
                        }
                    }
                }

                // These three overloads are not overrides of public WebChromeClient methods. They
                // match the signatures that older WebView builds call for file inputs, and each
                // one stores the single-Uri callback before opening the picker.
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                    uploadMessage = uploadMsg;
                    showImageChooser();
                }

                public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                    uploadMessage = uploadMsg;
                    showImageChooser();
                }

                public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                    uploadMessage = uploadMsg;
                    showImageChooser();
                }

                // Returning true tells the WebView that the app will answer through
                // filePathCallback; handleFileChooserResult later delivers the picked URIs or
                // null.
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    uploadMessageArray = filePathCallback;
                    showImageChooser();
                    return true;
                }
            });
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String urlInner) {
                    Logger.e("webview_url_shouldOverrideUrlLoading_self_url: " + urlInner);
                    openLink(view, urlInner, url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    stopRefresh();
                    if (getActivity() != null && getActivity() instanceof HomeActivity) {
                        ActionBar actionBar = ((HomeActivity) getActivity()).getSupportActionBar();
                        if (actionBar != null) {
                            if (view.canGoBack()) {
                                actionBar.setDisplayHomeAsUpEnabled(true);
                            } else {
                                actionBar.setDisplayHomeAsUpEnabled(false);
                            }
                        }
                    }
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    stopRefresh();
                    super.onReceivedError(view, request, error);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    stopRefresh();
                    super.onReceivedSslError(view, handler, error);
                }
            });
            mWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    if (motionEvent.getAction() == MotionEvent.ACTION_UP
                            && ((WebView) view).getHitTestResult().getType() == WebView.HitTestResult.IMAGE_TYPE) {
                        if (AppConfig2.phoneBindState == 0) {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "请绑定手机号", Toast.LENGTH_SHORT).show();
                                openActivity(ActiveOrgToPersonV2Activity.class);
                                return true;
                            }
                        }
                        return false;
                    }
                    return false;
                }
            });
            initJsBridge(mWebView);
        } else {
            stopRefresh();
        }
    }

    /**
     * Both upload paths share this picker; its result returns to onActivityResult under
     * REQUEST_FILE_CHOOSER.
     */
    private void showImageChooser() {
        //打开系统图库
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), REQUEST_FILE_CHOOSER);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILE_CHOOSER) {
            if (uploadMessage == null && uploadMessageArray == null) {
                return;
            }
            // Null when the picker was cancelled or returned no intent; only the single-file path
            // uses this value.
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            if (uploadMessageArray != null) {
                handleFileChooserResult(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 10001) {
            Logger.e("更新instance信息");
            if (mWebView != null) {
                mWebView.reload();
            }
        } else if (requestCode != 1) {
            sendShareResult();
            Logger.e("Share心得的回调 def");
        }
    }

    /**
     * Tells the page that sharing finished by sending "shareResult" with value "1"; it does
     * nothing before the bridge exists.
     */
    public void sendShareResult() {
        if (jsBridgeHandler != null) jsBridgeHandler.notifyJs("shareResult", "1");
    }

    /**
     * Last page title that was not a URL, restored on the toolbar by goBackToRoot.
     */
    private String pageTitle = "";

    /**
     * Sets the toolbar title back to pageTitle, then calls goBack repeatedly for as long as
     * canGoBack reports history.
     */
    public void goBackToRoot() {
        if (mWebView != null) {
            if (getActivity() != null && getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).setToolbarTitle(pageTitle);
            }
            while (mWebView.canGoBack()) {
                mWebView.goBack();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_FILE_CHOOSER || uploadMessageArray == null)
            return;

        Uri[] results = null;

        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                //code for handling multiple files
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();

                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                //code for handling single file
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }

        uploadMessageArray.onReceiveValue(results);
        uploadMessageArray = null;
    }


    /**
     * Shared by the pull gesture and by startRefresh, which calls it directly.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            reloadPage();
        }
    };

    /**
     * Loads the fragment's url only when the network is available; otherwise a toast reports the
     * network error.
     */
    private void reloadPage() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            mWebView.loadUrl(url);
        } else {
            showToast(getString(R.string.net_error));
        }
    }

    /**
     * Casts the host to HomeActivity, so this fragment must be attached to that activity when
     * setupWebView runs.
     */
    private void initJsBridge(BridgeWebView webView) {
        jsBridgeHandler = new JsBridgeHandler((HomeActivity) getActivity());
        jsBridgeHandler.setWebView(webView);
    }

    /**
     * Called from page JavaScript through either exposed name; WebView calls JavascriptInterface
     * methods on a background thread, not the main thread. The raw message is handed to the bridge
     * handler.
     */
    @JavascriptInterface
    public void send(String value) {
        Logger.e("webview_value : " + value);
        jsBridgeHandler.handleMessage(value);
    }

    /**
     * setRefreshing(true) does not notify the listener by itself, so the load is started by
     * calling onRefresh directly. The guard stops a second load while one is already showing.
     */
    private void startRefresh() {
        if (!mRefreshView.isRefreshing()) {
            mRefreshView.setRefreshing(true);
            refreshListener.onRefresh();
        }
    }

    private void stopRefresh() {
        if (mRefreshView.isRefreshing()) {
            mRefreshView.setRefreshing(false);
        }
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        boolean ret = false;
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_BACK && mWebView != null) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                ret = true;
            }
        }
        return ret;
    }
}
