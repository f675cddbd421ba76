/*
 * Connects an AudioDownloadActivity to its layout: the constructor finds each required view by id,
 * casts it and stores it in the activity's fields, and routes clicks on the collection text view
 * to onCollectionClick. unbind nulls every field and detaches that listener, and a binding can be
 * unbound only once.
 */
package com.raldavan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

import com.raldavan.widget.UnscrollableViewPager;

public class AudioDownloadActivity_ViewBinding implements Unbinder {
  private AudioDownloadActivity target;

  /**
   * Kept so unbind can remove the click listener, which holds the activity through the captured
   * target.
   */
  private View collectionView;

  @UiThread
  public AudioDownloadActivity_ViewBinding(AudioDownloadActivity target) {
    // Lookups start at the window's decor view, so every bound id must be present in the
    // activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AudioDownloadActivity_ViewBinding(final AudioDownloadActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: a missing id makes ButterKnife throw, with the quoted description
    // naming the field.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'mToolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.common_toolbar_title_tv, "field 'tvTitle'", TextView.class);
    target.audioNumTv = Utils.findRequiredViewAsType(source, R.id.tv_audio_issue_num, "field 'audioNumTv'", TextView.class);
    target.briefLl = Utils.findRequiredViewAsType(source, R.id.ll_audio_download_brief, "field 'briefLl'", LinearLayout.class);
    target.issueName = Utils.findRequiredViewAsType(source, R.id.tv_audio_issue_name, "field 'issueName'", TextView.class);
    target.issueYear = Utils.findRequiredViewAsType(source, R.id.tv_audio_issue_year, "field 'issueYear'", TextView.class);
    target.smallImageIv = Utils.findRequiredViewAsType(source, R.id.iv_audio_small_img, "field 'smallImageIv'", ImageView.class);
    // Found once untyped because it is both a field and a click source; then cast for the field
    // and kept for unbind.
    view = Utils.findRequiredView(source, R.id.tv_audio_download_collection, "field 'collectionTv' and method 'onCollectionClick'");
    target.collectionTv = Utils.castView(view, R.id.tv_audio_download_collection, "field 'collectionTv'", TextView.class);
    collectionView = view;
    // Debouncing drops a click that arrives while an earlier one is still pending, so a double tap
    // toggles the collect state once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCollectionClick(clicked);
      }
    });
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tl_audio_download, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_audio_download_container, "field 'mViewPager'", UnscrollableViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioDownloadActivity target = this.target;
    // The target is nulled before the fields, so any second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.tvTitle = null;
    target.audioNumTv = null;
    target.briefLl = null;
    target.issueName = null;
    target.issueYear = null;
    target.smallImageIv = null;
    target.collectionTv = null;
    target.mTabLayout = null;
    target.mViewPager = null;

    // Removing the listener ends the view's reference to the activity.
    collectionView.setOnClickListener(null);
    collectionView = null;
  }
}
