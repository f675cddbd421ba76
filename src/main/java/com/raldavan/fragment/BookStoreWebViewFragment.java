/*
 * Shows a web page, chosen by the library model's type, inside a BridgeWebView wrapped in a
 * pull-to-refresh layout, with an error view and a retry when the device is offline or the main
 * frame fails to load. setupViews configures the WebView, builds and loads the URL, wires the
 * refresh and touch handlers and creates the JS bridge handler, and does all of this only when a
 * model was passed in. Page script calls back through two interface names bound to this fragment:
 * send forwards messages to jsHandler, and getH5ImgInfo reports an image region that the touch
 * listener uses to decide whether the parent may intercept a gesture. onDestroy blanks, detaches
 * and destroys the WebView.
 */
package com.raldavan.fragment;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.badoo.mobile.util.WeakHandler;
import com.raldavan.api.UrlFactory;
import com.raldavan.base.BaseActivity;
import com.raldavan.base.BaseLazyFragment;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.jsbridge.BridgeWebView;
import com.raldavan.jsbridge.H5ImageInfo;
import com.raldavan.jsbridge.JsBridgeHandler;
import com.raldavan.model.instance.LibraryListModel;
import com.raldavan.utils.Logger;
import com.raldavan.utils.DensityUtils;
import com.raldavan.utils.network.NetworkUtils;
import com.raldavan.widget.WebSwipeRefreshLayout;

public class BookStoreWebViewFragment extends BaseLazyFragment {
    private LibraryListModel libraryModel;
    private String libraryUrl;
    /**
     * The URL last built by loadLibraryUrl; link taps pass it to openLink, and main-frame errors
     * retry it.
     */
    private String currentUrl;
    @BindView(R.id.base_shelf_error_container)
    LinearLayout mErrorContainer;

    @BindView(R.id.base_shelf_takeview)
    RelativeLayout mErrorLayout;

    @BindView(R.id.bookstore_swiperefresh)
    WebSwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.library_webView)
    BridgeWebView libraryWebView;

    //获取javascript使用
    JsBridgeHandler jsHandler;

    // 网页图片区域信息,用于触摸时判断是否拦截事件
    H5ImageInfo h5ImageInfo;

    private WeakHandler helper = new WeakHandler();

    public static BookStoreWebViewFragment newInstance(LibraryListModel model) {
        BookStoreWebViewFragment fragment = new BookStoreWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("type_librarymodel", model);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initArguments() {
        libraryModel = getArguments().getParcelable("type_librarymodel");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store_webview_common;
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setupViews() {
        // Settings and the WebViewClient are in place before the first load so that its page
        // callbacks fire for that load.
        if (libraryModel != null) {
            setupWebView();
            loadLibraryUrl(libraryModel);//加载URL
            setupSwipeRefresh();//swipe refreshLayout
            initJsBridge();
        }
    }

    private void initJsBridge() {
        // 获取js 传来的数据
        jsHandler = new JsBridgeHandler((BaseActivity) getActivity());
        jsHandler.setWebView(libraryWebView);
    }

    private void setupSwipeRefresh() {
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.theme_colorPrimary,
                R.color.material_red_500,
                R.color.mg_bg_green,
                R.color.material_indigo_blue);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, the spinner just stops and the page stays. Online, the page reloads and
                // the error view is hidden; the spinner is cleared right away and onPageStarted
                // turns it back on for the reload.
                if (!NetworkUtils.isConnected(getActivity())) {
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    libraryWebView.reload();
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    mErrorContainer.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        libraryWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float locationY =event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // When the page is at the top, the start of a touch nudges it 1px down
                        // before the gesture runs.
                        if (libraryWebView.getScrollY() <= 0) {
                            libraryWebView.scrollTo(0, 1);
                        }
                        if (h5ImageInfo != null) {
                            Logger.e("h5ImageInfo: " + h5ImageInfo.toString());
                            // Parent interception is blocked for touches at or above bottom minus
                            // height and allowed below. For example, bottom 900 and height 600
                            // block it for y up to 300.
                            if (locationY + h5ImageInfo.getHeight() <= h5ImageInfo.getBottom()) {
                                libraryWebView.requestDisallowInterceptTouchEvent(true);
                            } else {
                                libraryWebView.requestDisallowInterceptTouchEvent(false);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the WebView's own handling.
                return false;
            }
        });
    }

    private void setupWebView() {
        libraryWebView.setSwipeRefreshLayout(mSwipeRefreshLayout);
        // Both names expose this object's @JavascriptInterface methods, send and getH5ImgInfo, to
        // page script.
        libraryWebView.addJavascriptInterface(this, "nativeApp");
        libraryWebView.addJavascriptInterface(this, "NativeAppBridge");
        libraryWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        libraryWebView.getSettings().setJavaScriptEnabled(true);
        libraryWebView.getSettings().setAppCachePath(getActivity().getApplicationContext().getCacheDir().getAbsolutePath());
        libraryWebView.getSettings().setAllowFileAccess(true);
        libraryWebView.getSettings().setAppCacheEnabled(true);
        libraryWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        libraryWebView.getSettings().setDomStorageEnabled(true);

        libraryWebView.getSettings().setUseWideViewPort(true);
        libraryWebView.getSettings().setAllowContentAccess(true);
        libraryWebView.getSettings().setLoadsImagesAutomatically(true);
        libraryWebView.getSettings().setDefaultTextEncodingName("UTF-8");//编码格式


        // 允许 WebContentsDebugging
        if (AppContext.isDebuggable(AppContext.context)) {
            // Remote debugging is switched on only for debuggable builds on API 19 and up, where
            // the call exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        libraryWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true keeps the WebView from navigating by itself; openLink receives
                // the target URL and the current page URL.
                openLink(webView, url, currentUrl);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The platform default forwards to the String overload above, so link taps on
                // newer API levels also reach openLink.
                return super.shouldOverrideUrlLoading(view, request);
            }


            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The spinner tracks page loading: it goes on at the start and off when the page
                // finishes.
                mSwipeRefreshLayout.setRefreshing(true);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mSwipeRefreshLayout.setRefreshing(false);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures swap in the error view, and a failed subresource is
                // ignored; the platform calls this overload on API 23 and up.
                if (request.isForMainFrame()) {
                    showLoadError(currentUrl);
                }
            }
        });


    }

    private void loadLibraryUrl(LibraryListModel model) {
        // The theme colour goes into the URL without its '#', so #3F51B5 becomes 3F51B5.
        String color = AppConfig2.getThemeColor().replace("#", "");
        Logger.e("color: " + color);
        // Types 4 and 7 load the article page with the model id, type 5 loads the topic page with
        // an empty id, and types 100 and 13 use their own URL templates; any other type leaves
        // libraryUrl as it was.
        if (model.getType() == 4 || model.getType() == 7) {
            //根据libraryModelId返回url
            libraryUrl = UrlFactory.getLibraryUrl()
                    .replace("{instanceId}", "" + AppConfig2.getInstanceId())
                    .replace("{libraryName}", "article")
                    .replace("{libraryModelId}", model.getId()+"")
                    .replace("{color}", color);
        } else if (model.getType() == 5) {
            libraryUrl = UrlFactory.getLibraryUrl()
                    .replace("{instanceId}", "" + AppConfig2.getInstanceId())
                    .replace("{libraryName}", "topic")
                    .replace("{libraryModelId}", "")
                    .replace("{color}", color);
        } else if (model.getType() == 100) {
            libraryUrl = UrlFactory.getTimestampedUrl()
                    .replace("{instanceId}", "" + AppConfig2.getInstanceId())
                    .replace("{color}", color);
        } else if (model.getType() == 13) {
            libraryUrl = UrlFactory.getAnswerUrl()
                    .replace("{instanceId}", "" + AppConfig2.getInstanceId())
                    .replace("{color}", color);
        }
        Logger.e("mLibraryUrl: " + libraryUrl);
        // Remembered before loading so that link handling and error retries use this URL.
        currentUrl = libraryUrl;
        loadUrl(libraryUrl);
    }

    private void loadUrl(String url) {
        Logger.e("library_url: " + url);
        // Offline, the error view appears at once with a retry bound to this same URL, and nothing
        // is loaded.
        if (NetworkUtils.isConnected(getActivity())) {
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mErrorContainer.setVisibility(View.GONE);
            libraryWebView.loadUrl(url);
        } else {
            showLoadError(url);
        }
    }

    private void showLoadError(final String url) {
        mSwipeRefreshLayout.setVisibility(View.GONE);
        mErrorContainer.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.VISIBLE);
        showErrorView(true, getString(R.string.load_data_fail_msg), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry checks the network first; if still offline it shows a toast and leaves
                // the error view up.
                if (!NetworkUtils.isConnected(getActivity())) {
                    Toast.makeText(getActivity(), "请连接网络后重试", Toast.LENGTH_SHORT).show();
                } else {
                    loadUrl(url);
                }
            }
        }, 0);
    }

    public void onReload() {

    }

    @Override
    public void onInvisible() {

    }

    @Override
    protected View getCustomView() {
        return mErrorLayout;
    }

    // ----------------------------- JavaScriptInterface ------------------------------------- //

    // 按屏幕密度换算网页传来的图片位置
    @JavascriptInterface
    public void getH5ImgInfo(final int top, final int bottom, final int height) {

        // Page script calls this on a WebView background thread, so the values are stored on the
        // UI thread, where the touch listener reads them. Page pixels are scaled by screen
        // density, so top 100 at density 3.0 becomes 300.
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                h5ImageInfo = new H5ImageInfo();
                h5ImageInfo.setTop((int) (top * DensityUtils.getDensity(getActivity())));
                h5ImageInfo.setBottom((int) (bottom * DensityUtils.getDensity(getActivity())));
                h5ImageInfo.setHeight((int) (height * DensityUtils.getDensity(getActivity())));
            }
        });

    }

    @Override
    public void onDestroy() {
        if (libraryWebView != null) {
            try {
                // Blanking the page first stops its content before teardown; a failure here is
                // printed and ignored.
                libraryWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            libraryWebView.clearHistory();

            // The WebView is detached from its parent before destroy, which the platform requires,
            // and the field is then nulled so the destroyed view is not used again.
            if (libraryWebView.getParent() != null) {
                ((ViewGroup) libraryWebView.getParent()).removeView(libraryWebView);
            }

            libraryWebView.destroy();
            libraryWebView = null;
        }
        super.onDestroy();
    }

    @JavascriptInterface
    public void send(String content) {
        // Raw message from page script, passed unparsed to the JsBridgeHandler created in
        // initJsBridge.
        Logger.e("webview_value : " + content);
        jsHandler.handleMessage(content);
    }
}
