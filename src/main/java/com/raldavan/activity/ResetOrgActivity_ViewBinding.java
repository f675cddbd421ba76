/*
 * Butter Knife binding that fills ResetOrgActivity's organisation-code input and confirm button
 * from the layout and clears both in unbind().
 */
package com.raldavan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

import com.raldavan.widget.MyEditText;

public class ResetOrgActivity_ViewBinding implements Unbinder {
  private ResetOrgActivity target;

  @UiThread
  public ResetOrgActivity_ViewBinding(ResetOrgActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Both lookups require the id to exist with the given type; otherwise binding fails with an
   * exception.
   */
  @UiThread
  public ResetOrgActivity_ViewBinding(ResetOrgActivity target, View source) {
    this.target = target;

    target.mOrgAccountEd = Utils.findRequiredViewAsType(source, R.id.met_resetorg_orgaccount, "field 'mOrgAccountEd'", MyEditText.class);
    target.mConfirmBtn = Utils.findRequiredViewAsType(source, R.id.btn_resetorg_confirm, "field 'mConfirmBtn'", Button.class);
  }

  /**
   * The null check on target makes a repeated unbind throw, and each view field is released after
   * it.
   */
  @Override
  @CallSuper
  public void unbind() {
    ResetOrgActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOrgAccountEd = null;
    target.mConfirmBtn = null;
  }
}
