/*
 * Looks up the activity's name row, name field and next button by id and stores them in its
 * fields, then clears them on unbind. The one-argument constructor uses the window's decor view as
 * the root. findRequiredViewAsType throws if a view is missing or has the wrong type. The binding
 * can be released once; a second unbind call throws IllegalStateException.
 */
package com.raldavan.activity.loginv2;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

import com.dd.processbutton.iml.ActionProcessButton;
import com.raldavan.widget.MyEditText;

public class OtherOrgRegisterOneActivity_ViewBinding implements Unbinder {
  private OtherOrgRegisterOneActivity target;

  @UiThread
  public OtherOrgRegisterOneActivity_ViewBinding(OtherOrgRegisterOneActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OtherOrgRegisterOneActivity_ViewBinding(OtherOrgRegisterOneActivity target, View source) {
    this.target = target;

    target.mOtherOrgNameLl = Utils.findRequiredViewAsType(source, R.id.ll_otherorg_name, "field 'mOtherOrgNameLl'", LinearLayout.class);
    target.mOtherOrgNameEt = Utils.findRequiredViewAsType(source, R.id.met_otherorg_name, "field 'mOtherOrgNameEt'", MyEditText.class);
    target.mNextBtn = Utils.findRequiredViewAsType(source, R.id.btn_otherorg_next, "field 'mNextBtn'", ActionProcessButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OtherOrgRegisterOneActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before clearing the fields makes any later unbind call fail at the check
    // above.
    this.target = null;

    target.mOtherOrgNameLl = null;
    target.mOtherOrgNameEt = null;
    target.mNextBtn = null;
  }
}
