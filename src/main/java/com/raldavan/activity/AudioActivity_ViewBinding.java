/*
 * Connects an AudioActivity to its layout: the constructor looks up each required view by id,
 * casts it to the declared type and stores it in the activity's fields, then routes clicks on the
 * collection text view to onCollectionClick. unbind reverses all of it by nulling every field and
 * detaching that click listener. A binding can be unbound only once.
 */
package com.raldavan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public class AudioActivity_ViewBinding implements Unbinder {
  private AudioActivity target;

  /**
   * Kept so unbind can remove the click listener, which captures the activity and would otherwise
   * keep it reachable from the view.
   */
  private View collectionView;

  @UiThread
  public AudioActivity_ViewBinding(AudioActivity target) {
    // Uses the window's decor view as the root, so every id below must exist somewhere in the
    // activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AudioActivity_ViewBinding(final AudioActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: if the id is missing, ButterKnife throws, and the quoted
    // description names the field in the error message.
    target.backIv = Utils.findRequiredViewAsType(source, R.id.iv_audio_back, "field 'backIv'", ImageView.class);
    target.bgImage = Utils.findRequiredViewAsType(source, R.id.iv_audio_bg, "field 'bgImage'", ImageView.class);
    target.bigImageContainer = Utils.findRequiredViewAsType(source, R.id.cv_audio_big_img_container, "field 'bigImageContainer'", CardView.class);
    target.bigImage = Utils.findRequiredViewAsType(source, R.id.iv_audio_big_img, "field 'bigImage'", ImageView.class);
    target.smallImage = Utils.findRequiredViewAsType(source, R.id.iv_audio_small_img, "field 'smallImage'", ImageView.class);
    target.playNameTv = Utils.findRequiredViewAsType(source, R.id.tv_audio_play_name, "field 'playNameTv'", TextView.class);
    target.playTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_audio_play_time, "field 'playTimeTv'", TextView.class);
    target.playTotalTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_audio_play_totaltime, "field 'playTotalTimeTv'", TextView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.sb_audio, "field 'mSeekBar'", SeekBar.class);
    target.playIconIv = Utils.findRequiredViewAsType(source, R.id.iv_audio_playicon, "field 'playIconIv'", AppCompatImageView.class);
    target.playPreIconIv = Utils.findRequiredViewAsType(source, R.id.iv_audio_preicon, "field 'playPreIconIv'", AppCompatImageView.class);
    target.playNextIconIv = Utils.findRequiredViewAsType(source, R.id.iv_audio_nexticon, "field 'playNextIconIv'", AppCompatImageView.class);
    target.mNestedScrollView = Utils.findRequiredViewAsType(source, R.id.nsl_audio, "field 'mNestedScrollView'", NestedScrollView.class);
    target.audioBottomContainer = Utils.findRequiredViewAsType(source, R.id.ll_audio_bottom_container, "field 'audioBottomContainer'", LinearLayout.class);
    target.listTv = Utils.findRequiredViewAsType(source, R.id.tv_audio_list, "field 'listTv'", TextView.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.tv_audio_time, "field 'timeTv'", TextView.class);
    target.issueName = Utils.findRequiredViewAsType(source, R.id.tv_audio_issue_name, "field 'issueName'", TextView.class);
    target.issueYear = Utils.findRequiredViewAsType(source, R.id.tv_audio_issue_year, "field 'issueYear'", TextView.class);
    // This view serves both as a field and as a click source, so it is found once untyped, kept
    // for unbind, then cast for the field.
    view = Utils.findRequiredView(source, R.id.tv_audio_collection, "field 'collectionTv' and method 'onCollectionClick'");
    target.collectionTv = Utils.castView(view, R.id.tv_audio_collection, "field 'collectionTv'", TextView.class);
    collectionView = view;
    // The debouncing listener drops a click that arrives while an earlier click is still pending,
    // so a quick double tap calls onCollectionClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCollectionClick(clicked);
      }
    });
    target.issueTitle = Utils.findRequiredViewAsType(source, R.id.tv_audio_title, "field 'issueTitle'", TextView.class);
    target.issueTip = Utils.findRequiredViewAsType(source, R.id.tv_audio_tip, "field 'issueTip'", TextView.class);
  }

  /**
   * Subclasses overriding this must call super, or the fields and the listener stay attached.
   */
  @Override
  @CallSuper
  public void unbind() {
    AudioActivity target = this.target;
    // Guards against double unbind; the target reference is cleared before the fields so the check
    // trips on any repeat call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backIv = null;
    target.bgImage = null;
    target.bigImageContainer = null;
    target.bigImage = null;
    target.smallImage = null;
    target.playNameTv = null;
    target.playTimeTv = null;
    target.playTotalTimeTv = null;
    target.mSeekBar = null;
    target.playIconIv = null;
    target.playPreIconIv = null;
    target.playNextIconIv = null;
    target.mNestedScrollView = null;
    target.audioBottomContainer = null;
    target.listTv = null;
    target.timeTv = null;
    target.issueName = null;
    target.issueYear = null;
    target.collectionTv = null;
    target.issueTitle = null;
    target.issueTip = null;

    // Detaching the listener last breaks the view-to-activity reference held by the anonymous
    // listener.
    collectionView.setOnClickListener(null);
    collectionView = null;
  }
}
