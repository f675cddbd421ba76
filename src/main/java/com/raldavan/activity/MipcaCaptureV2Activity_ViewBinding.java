/*
 * Looks up the viewfinder and code field in MipcaCaptureV2Activity's view tree and stores them in
 * the activity's fields. It also routes taps on the confirm and pick-image views to onConfirm and
 * onPickImage through debouncing listeners. Every lookup is required, so the constructor must run
 * after the activity's content view is in place. unbind undoes all of it, and may be called only
 * once.
 */
package com.raldavan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

import com.raldavan.zxing.view.ViewfinderView;

/**
 * Connects the viewfinder, the code field and the confirm and pick-image buttons to
 * MipcaCaptureV2Activity, and later disconnects them.
 */
public class MipcaCaptureV2Activity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which uses that as its sign that the bindings are already cleared.
   */
  private MipcaCaptureV2Activity target;

  /**
   * Kept only so unbind can detach the click listener later.
   */
  private View viewCaptureConfirm;

  private View viewCapturePickImage;

  @UiThread
  public MipcaCaptureV2Activity_ViewBinding(MipcaCaptureV2Activity target) {
    // Uses the window's decor view as the root, so the lookups search the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MipcaCaptureV2Activity_ViewBinding(final MipcaCaptureV2Activity target, View source) {
    this.target = target;

    View view;
    target.viewfinderView = Utils.findRequiredViewAsType(source, R.id.viewfinder_view, "field 'viewfinderView'", ViewfinderView.class);
    target.codeEdit = Utils.findRequiredViewAsType(source, R.id.capture_code_edit, "field 'codeEdit'", EditText.class);
    // The description string is what Butter Knife's error message names if the id is missing from
    // the layout.
    view = Utils.findRequiredView(source, R.id.capture_confirm, "method 'onConfirm'");
    viewCaptureConfirm = view;
    // The debouncing listener keeps a quick second tap from calling onConfirm twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConfirm();
      }
    });
    view = Utils.findRequiredView(source, R.id.capture_pick_image, "method 'onPickImage'");
    viewCapturePickImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPickImage();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MipcaCaptureV2Activity target = this.target;
    // A second unbind throws instead of failing later on null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewfinderView = null;
    target.codeEdit = null;

    // Detaching the listeners stops the views from keeping a reference to the activity through the
    // anonymous classes.
    viewCaptureConfirm.setOnClickListener(null);
    viewCaptureConfirm = null;
    viewCapturePickImage.setOnClickListener(null);
    viewCapturePickImage = null;
  }
}
