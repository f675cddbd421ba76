/*
 * Binds PersonBindOrgActivity's six view fields to views found by id, and unbind clears them
 * again. The fields are the explanation text, the account and password inputs, the toolbar, the
 * title and the confirm button. The single-argument constructor searches the activity's decor
 * view. unbind throws IllegalStateException on a second call because the first call drops the
 * target.
 */
package com.raldavan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

import com.dd.processbutton.iml.ActionProcessButton;
import com.raldavan.widget.MyEditText;

public class PersonBindOrgActivity_ViewBinding implements Unbinder {
  private PersonBindOrgActivity target;

  @UiThread
  public PersonBindOrgActivity_ViewBinding(PersonBindOrgActivity target) {
    // Searches the whole window, so all six ids must exist in the activity's view hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonBindOrgActivity_ViewBinding(PersonBindOrgActivity target, View source) {
    this.target = target;

    target.mExplainTv = Utils.findRequiredViewAsType(source, R.id.tv_explain, "field 'mExplainTv'", TextView.class);
    // The two inputs are cast to the app's own MyEditText type, so the layout must use that widget
    // for these ids.
    target.mOrgAccountEt = Utils.findRequiredViewAsType(source, R.id.met_bindorg_orgaccount, "field 'mOrgAccountEt'", MyEditText.class);
    target.mOrgPwdEt = Utils.findRequiredViewAsType(source, R.id.met_bindorg_pwd, "field 'mOrgPwdEt'", MyEditText.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'mToolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.common_toolbar_title_tv, "field 'tvTitle'", TextView.class);
    target.btnBindOrgConfirm = Utils.findRequiredViewAsType(source, R.id.btn_bindorg_confirm, "field 'btnBindOrgConfirm'", ActionProcessButton.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    // The target is read into a local before the field is nulled, so the views can still be
    // cleared after the binder lets go of the activity.
    PersonBindOrgActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mExplainTv = null;
    target.mOrgAccountEt = null;
    target.mOrgPwdEt = null;
    target.mToolbar = null;
    target.tvTitle = null;
    target.btnBindOrgConfirm = null;
  }
}
