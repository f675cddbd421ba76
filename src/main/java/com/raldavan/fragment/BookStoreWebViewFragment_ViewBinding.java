/*
 * Butter Knife view binding for BookStoreWebViewFragment: the constructor looks up four views
 * under the given root and stores them in the fragment's fields, and unbind clears them again.
 * Build it once after the layout is inflated. unbind works only once, because a second call finds
 * target null and throws.
 */
package com.raldavan.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

import com.raldavan.jsbridge.BridgeWebView;
import com.raldavan.widget.WebSwipeRefreshLayout;

public class BookStoreWebViewFragment_ViewBinding implements Unbinder {
  private BookStoreWebViewFragment target;

  @UiThread
  public BookStoreWebViewFragment_ViewBinding(BookStoreWebViewFragment target, View source) {
    this.target = target;

    // Each required lookup throws an exception naming the field if the id is absent or the view is
    // not of the given class, so the layout must contain all four ids with these types.
    target.mErrorContainer = Utils.findRequiredViewAsType(source, R.id.base_shelf_error_container, "field 'mErrorContainer'", LinearLayout.class);
    target.mErrorLayout = Utils.findRequiredViewAsType(source, R.id.base_shelf_takeview, "field 'mErrorLayout'", RelativeLayout.class);
    target.libraryWebView = Utils.findRequiredViewAsType(source, R.id.library_webView, "field 'libraryWebView'", BridgeWebView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.bookstore_swiperefresh, "field 'mSwipeRefreshLayout'", WebSwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookStoreWebViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields so that any later unbind call fails at the check above.
    this.target = null;

    target.mErrorContainer = null;
    target.mErrorLayout = null;
    target.libraryWebView = null;
    target.mSwipeRefreshLayout = null;
  }
}
