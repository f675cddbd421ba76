/*
 * Binds the reader activity's views and click handlers with ButterKnife, then releases them. The
 * constructor looks up each view by id under a root view, stores it in the activity's fields, and
 * wires six containers to activity callbacks through debouncing click listeners. The clickable
 * views are also kept in this object's own fields, because unbind needs them to detach those
 * listeners after the activity's fields are cleared. The constructor must run once before unbind,
 * and unbind may run only once.
 */
package com.raldavan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

import com.raldavan.widget.CircleProgressBar;

public class EpubReaderAndListenerActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private EpubReaderAndListenerActivity target;

  /**
   * Clickable views are held here, apart from the activity, so unbind can remove their listeners;
   * collection and catalog have no matching activity field at all.
   */
  private View viewOldIssue;

  private View viewShare;

  private View viewDownload;

  private View viewCollection;

  private View viewCatalog;

  private View viewSetting;

  @UiThread
  public EpubReaderAndListenerActivity_ViewBinding(EpubReaderAndListenerActivity target) {
    // Uses the window's decor view as the search root, so every id below must exist somewhere in
    // the activity's inflated content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EpubReaderAndListenerActivity_ViewBinding(final EpubReaderAndListenerActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view is not of the given class; the
    // quoted text names the field in that error message.
    target.mRelayCountContainer = Utils.findRequiredViewAsType(source, R.id.reader_count_container, "field 'mRelayCountContainer'", RelativeLayout.class);
    target.readerCount = Utils.findRequiredViewAsType(source, R.id.reader_count, "field 'readerCount'", TextView.class);
    target.readerIndex = Utils.findRequiredViewAsType(source, R.id.reader_index, "field 'readerIndex'", TextView.class);
    target.readerPagerIndex = Utils.findRequiredViewAsType(source, R.id.reader_pager_index, "field 'readerPagerIndex'", ProgressBar.class);
    target.commonToolbarTitleTv = Utils.findRequiredViewAsType(source, R.id.common_toolbar_title_tv, "field 'commonToolbarTitleTv'", TextView.class);
    target.commonToolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'commonToolbar'", Toolbar.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbarlayout, "field 'appBarLayout'", AppBarLayout.class);
    // Views that have both a field and a click method are found once, then cast separately, so one
    // View instance backs the field, the kept reference and the listener.
    view = Utils.findRequiredView(source, R.id.item_reader_bottom_oldlist_container, "field 'itemReaderBottomOldlistContainer' and method 'onOldIssue'");
    target.itemReaderBottomOldlistContainer = Utils.castView(view, R.id.item_reader_bottom_oldlist_container, "field 'itemReaderBottomOldlistContainer'", RelativeLayout.class);
    viewOldIssue = view;
    // DebouncingOnClickListener drops a click that arrives before the listeners' shared enabled
    // flag is reset on the main thread, so a fast double tap calls onOldIssue only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOldIssue(v);
      }
    });
    target.itemReaderBottomCollectionImg = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_collection_img, "field 'itemReaderBottomCollectionImg'", ImageView.class);
    target.itemReaderBottomCollection = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_collection, "field 'itemReaderBottomCollection'", TextView.class);
    view = Utils.findRequiredView(source, R.id.item_reader_bottom_share_container, "field 'itemReaderBottomShareContainer' and method 'onShareClick'");
    target.itemReaderBottomShareContainer = Utils.castView(view, R.id.item_reader_bottom_share_container, "field 'itemReaderBottomShareContainer'", RelativeLayout.class);
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The share callback takes no View, unlike the other handlers, so the clicked view is not
        // passed on.
        target.onShareClick();
      }
    });
    target.itemReaderBottomDownloadImg = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_download_img, "field 'itemReaderBottomDownloadImg'", ImageView.class);
    target.itemReaderBottomDownloadProgress = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_download_progress, "field 'itemReaderBottomDownloadProgress'", CircleProgressBar.class);
    target.itemReaderBottomDownloadText = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_download_text, "field 'itemReaderBottomDownloadText'", TextView.class);
    // This is the download container stored as itemReaderBotomOpopContainer; the Opdone container
    // bound next to it gets no click handler.
    view = Utils.findRequiredView(source, R.id.item_reader_botom_opop_container, "field 'itemReaderBotomOpopContainer' and method 'onDownloadClick'");
    target.itemReaderBotomOpopContainer = Utils.castView(view, R.id.item_reader_botom_opop_container, "field 'itemReaderBotomOpopContainer'", RelativeLayout.class);
    viewDownload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDownloadClick(v);
      }
    });
    target.itemReaderBotomOpdoneContainer = Utils.findRequiredViewAsType(source, R.id.item_reader_botom_opdone_container, "field 'itemReaderBotomOpdoneContainer'", LinearLayout.class);
    target.epubReaderBottomContainer = Utils.findRequiredViewAsType(source, R.id.epub_reader_bottom_container, "field 'epubReaderBottomContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.item_reader_bottom_setting_container, "field 'itemReaderBottomSetting' and method 'OnSettingClick'");
    target.itemReaderBottomSetting = Utils.castView(view, R.id.item_reader_bottom_setting_container, "field 'itemReaderBottomSetting'", RelativeLayout.class);
    viewSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnSettingClick(v);
      }
    });
    target.seekbarContainer = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_seekbar_container, "field 'seekbarContainer'", LinearLayout.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_seekbar, "field 'seekBar'", SeekBar.class);
    target.seekbarTitle = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_seekbar_title, "field 'seekbarTitle'", TextView.class);
    // The collection container is bound for clicks only; the activity gets no reference to it, and
    // the description names just the method.
    view = Utils.findRequiredView(source, R.id.item_reader_bottom_collection_container, "method 'onCollectionClick'");
    viewCollection = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCollectionClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_reader_bottom_catalog_container, "method 'onCatalogClick'");
    viewCatalog = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCatalogClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EpubReaderAndListenerActivity target = this.target;
    // A second unbind finds target already null and throws here instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields so this binding no longer refers to the activity.
    this.target = null;

    target.mRelayCountContainer = null;
    target.readerCount = null;
    target.readerIndex = null;
    target.readerPagerIndex = null;
    target.commonToolbarTitleTv = null;
    target.commonToolbar = null;
    target.appBarLayout = null;
    target.itemReaderBottomOldlistContainer = null;
    target.itemReaderBottomCollectionImg = null;
    target.itemReaderBottomCollection = null;
    target.itemReaderBottomShareContainer = null;
    target.itemReaderBottomDownloadImg = null;
    target.itemReaderBottomDownloadProgress = null;
    target.itemReaderBottomDownloadText = null;
    target.itemReaderBotomOpopContainer = null;
    target.itemReaderBotomOpdoneContainer = null;
    target.epubReaderBottomContainer = null;
    target.itemReaderBottomSetting = null;
    target.seekbarContainer = null;
    target.seekBar = null;
    target.seekbarTitle = null;

    // Listeners are removed so the views stop holding the anonymous classes, which capture the
    // activity; each kept view reference is then dropped.
    viewOldIssue.setOnClickListener(null);
    viewOldIssue = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewDownload.setOnClickListener(null);
    viewDownload = null;
    viewSetting.setOnClickListener(null);
    viewSetting = null;
    viewCollection.setOnClickListener(null);
    viewCollection = null;
    viewCatalog.setOnClickListener(null);
    viewCatalog = null;
  }
}
