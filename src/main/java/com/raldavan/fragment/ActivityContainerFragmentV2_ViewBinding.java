/*
 * Butter Knife binding for ActivityContainerFragmentV2. The constructor finds the refresh layout
 * and the BridgeWebView in the inflated view and assigns them to the fragment's fields; this fails
 * if either id is missing or has the wrong type.
 */
package com.raldavan.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

import com.raldavan.jsbridge.BridgeWebView;

public class ActivityContainerFragmentV2_ViewBinding implements Unbinder {
  private ActivityContainerFragmentV2 mTarget;

  @UiThread
  public ActivityContainerFragmentV2_ViewBinding(ActivityContainerFragmentV2 target,
      View source) {
    mTarget = target;

    target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.srl_activty, "field 'mRefreshView'", SwipeRefreshLayout.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", BridgeWebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityContainerFragmentV2 target = mTarget;
    // unbind works only once: a second call throws, and each call clears the target and both view
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    mTarget = null;

    target.mRefreshView = null;
    target.mWebView = null;
  }
}
