/*
 * Binds the scan result activity's views by resource id and routes clicks on the cover image and
 * the download button to imageClick and downloadClick through debouncing listeners. unbind clears
 * every bound field and both listeners, and a second unbind throws.
 */
package com.raldavan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public class ScanResultActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run; the check in unbind relies on this.
   */
  private ScanResultActivity target;

  /**
   * Kept so unbind can remove the click listeners.
   */
  private View viewScanResultImage;

  private View viewScanResultDownload;

  /**
   * Uses the window's decor view as the root to search for views.
   */
  @UiThread
  public ScanResultActivity_ViewBinding(ScanResultActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup fails with the given field description if the view is missing or of the wrong
   * type, so the layout must contain all of these ids.
   */
  @UiThread
  public ScanResultActivity_ViewBinding(final ScanResultActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.common_toolbar_title_tv, "field 'mTvTitle'", TextView.class);
    target.scanReusltText = Utils.findRequiredViewAsType(source, R.id.scan_result_textview, "field 'scanReusltText'", TextView.class);
    target.scanResultImageContainer = Utils.findRequiredViewAsType(source, R.id.scan_result_image_container, "field 'scanResultImageContainer'", RelativeLayout.class);
    // The cover view is both a bound field and a click target, so it is found once, then cast and
    // given its listener.
    view = Utils.findRequiredView(source, R.id.scan_result_image, "field 'scanRsultImage' and method 'imageClick'");
    target.scanRsultImage = Utils.castView(view, R.id.scan_result_image, "field 'scanRsultImage'", ImageView.class);
    viewScanResultImage = view;
    // The debouncing listener drops rapid repeated taps before they reach the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.imageClick(v);
      }
    });
    target.ivNewTag = Utils.findRequiredViewAsType(source, R.id.iv_bookan_newtag, "field 'ivNewTag'", ImageView.class);
    target.ivSellWell = Utils.findRequiredViewAsType(source, R.id.iv_bookan_sellwell, "field 'ivSellWell'", ImageView.class);
    target.scanResultName = Utils.findRequiredViewAsType(source, R.id.scan_result_name, "field 'scanResultName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.scan_result_download, "field 'btnDownload' and method 'downloadClick'");
    target.btnDownload = Utils.castView(view, R.id.scan_result_download, "field 'btnDownload'", Button.class);
    viewScanResultDownload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.downloadClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanResultActivity target = this.target;
    // Clearing target first makes a second call fail here instead of clearing views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mTvTitle = null;
    target.scanReusltText = null;
    target.scanResultImageContainer = null;
    target.scanRsultImage = null;
    target.ivNewTag = null;
    target.ivSellWell = null;
    target.scanResultName = null;
    target.btnDownload = null;

    // Removing the listeners stops them from calling into the activity after unbinding.
    viewScanResultImage.setOnClickListener(null);
    viewScanResultImage = null;
    viewScanResultDownload.setOnClickListener(null);
    viewScanResultDownload = null;
  }
}
