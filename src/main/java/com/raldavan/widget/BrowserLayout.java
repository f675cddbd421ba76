/*
 * A vertical browser widget stacked as a thin progress bar, a WebView that fills the remaining
 * space, and a button bar. The WebView's clients update the progress bar while a page loads and
 * record the URL of each finished page in currentUrl. The refresh and open-externally buttons use
 * that URL. Requests to open a new window are sent back into this same WebView. The back and
 * forward buttons only act when the WebView reports history in that direction, and the public
 * navigation methods check that the WebView exists.
 */
package com.raldavan.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.com.teldadex.R;

import com.raldavan.utils.StringUtils;

public class BrowserLayout extends LinearLayout {
	private Context context = null;
	private WebView webView = null;
	private View controllerView = null;
	private ProgressBar progressBar = null;
	/**
	 * Stays null until the first onPageFinished, and is then the URL of the last page that
	 * finished loading.
	 */
	private String currentUrl;

	public BrowserLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public BrowserLayout(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);
		progressBar = (ProgressBar) LayoutInflater.from(context).inflate(R.layout.progress_horizontal, null);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		// With COMPLEX_UNIT_PX, applyDimension returns 5 unchanged, so the bar is exactly 5 pixels
		// tall at any screen density.
		addView(progressBar, ViewGroup.LayoutParams.FILL_PARENT,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 5, getResources().getDisplayMetrics()));

		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setBuiltInZoomControls(false);
		// 设置支持无限扩充窗口
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setDomStorageEnabled(true);

		// 设为true时，表示网页上的所有图片都加载
		webView.getSettings().setLoadsImagesAutomatically(true);
		// A height of 0 with weight 1 gives the WebView all the vertical space left after the
		// progress bar and the controller.
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0, 1);
		addView(webView, lps);

		webView.setWebChromeClient(new WebChromeClient() {

			// Returning true with a transport WebView accepts the new-window request. That WebView
			// is never shown or added to the layout.
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				// A new window's first URL is loaded into this WebView instead.
				WebView newWebView = new WebView(view.getContext());
				newWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView v, String url) {
						loadUrl(url);
						// Returning true stops the throwaway WebView from loading the URL itself.
						return true;
					}
				});
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(newWebView);
				resultMsg.sendToTarget();
				return true;
			}

			@Override
			public void onProgressChanged(WebView webView, int progress) {
				super.onProgressChanged(webView, progress);
				// At 100 the bar is hidden. Any lower value shows it again, so each new page load
				// brings the bar back.
				if (progress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(progress);
				}
			}

		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// This is the only place currentUrl is updated, so the refresh and go buttons act
				// on the last page that finished loading.
				currentUrl = url;
			}

		});

		controllerView = LayoutInflater.from(context).inflate(R.layout.browser_controller, null);
		ImageButton back = (ImageButton) controllerView.findViewById(R.id.browser_controller_back);
		ImageButton forward = (ImageButton) controllerView.findViewById(R.id.browser_controller_forward);
		ImageButton go = (ImageButton) controllerView.findViewById(R.id.browser_controller_go);
		ImageButton refresh = (ImageButton) controllerView.findViewById(R.id.browser_controller_refresh);

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (canGoBack()) {
					goBack();
				}
			}
		});
		forward.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (canGoForward()) {
					goForward();
				}
			}

		});
		refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Reloads currentUrl rather than calling WebView.reload, so a page that is still
				// loading is replaced by the previous finished one.
				loadUrl(currentUrl);
			}

		});

		go.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Before any page has finished, there is no URL, and the button does nothing.
				// Otherwise the page is handed to whatever app handles ACTION_VIEW for that URL.
				if (!StringUtils.isEmpty(currentUrl)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(currentUrl));
					BrowserLayout.this.context.startActivity(intent);
				}
			}
		});
		// Added last, so the button bar sits below the WebView at its content height.
		addView(controllerView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public boolean canGoBack() {
		return webView != null && webView.canGoBack();
	}

	public boolean canGoForward() {
		return webView != null && webView.canGoForward();
	}

	public void goBack() {
		if (webView != null)
			webView.goBack();
	}

	public void goForward() {
		if (webView != null)
			webView.goForward();
	}

	public WebView getWebView() {
		return webView;
	}

	/**
	 * Only hides the button bar. The WebView and progress bar keep working.
	 */
	public void hideController() {
		controllerView.setVisibility(View.GONE);
	}

	public void showController() {
		controllerView.setVisibility(View.VISIBLE);
	}
}
