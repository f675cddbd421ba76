/*
 * Butter Knife binding for ActiveOrgToPersonV2Activity. It fills the activity's thirteen view
 * fields from the layout: the phone number and code inputs, the password input and its visibility
 * toggle, the verification-code input and image, the name and department rows, and the buttons.
 * unbind() later clears all of these fields. A binding instance serves one activity and can be
 * unbound exactly once.
 */
package com.raldavan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

import com.raldavan.widget.MyEditText;

public class ActiveOrgToPersonV2Activity_ViewBinding implements Unbinder {
  private ActiveOrgToPersonV2Activity target;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set when this runs.
   */
  @UiThread
  public ActiveOrgToPersonV2Activity_ViewBinding(ActiveOrgToPersonV2Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup must find a view with that id and the named type. Butter Knife fails with an
   * exception otherwise, so a layout missing any of these ids stops binding at that field.
   */
  @UiThread
  public ActiveOrgToPersonV2Activity_ViewBinding(ActiveOrgToPersonV2Activity target, View source) {
    this.target = target;

    target.mGetPhoneCode = Utils.findRequiredViewAsType(source, R.id.btn_active_get_phone_code, "field 'mGetPhoneCode'", TextView.class);
    target.mConfirmBtn = Utils.findRequiredViewAsType(source, R.id.btn_active_confirm, "field 'mConfirmBtn'", Button.class);
    target.mPhoneNumEd = Utils.findRequiredViewAsType(source, R.id.met_active_phone_num, "field 'mPhoneNumEd'", MyEditText.class);
    target.mPhoneCodeEd = Utils.findRequiredViewAsType(source, R.id.met_active_phone_code, "field 'mPhoneCodeEd'", MyEditText.class);
    target.mPwdEd = Utils.findRequiredViewAsType(source, R.id.met_active_pwd, "", MyEditText.class);
    target.mSeePwdIv = Utils.findRequiredViewAsType(source, R.id.iv_active_see_pwd, "", AppCompatImageView.class);
    target.passwordLayout = Utils.findRequiredViewAsType(source, R.id.ll_password, "field 'passwordLayout'", LinearLayout.class);
    target.mVCodeView = Utils.findRequiredViewAsType(source, R.id.met_registerv2_verification, "field 'mVCodeView'", MyEditText.class);
    target.mVCodeShowView = Utils.findRequiredViewAsType(source, R.id.iv_met_registerv2_verification_pic, "field 'mVCodeShowView'", ImageView.class);
    target.mRegNameLayout = Utils.findRequiredViewAsType(source, R.id.ll_register_name, "field 'mRegNameLayout'", LinearLayout.class);
    target.mRegDepartLayout = Utils.findRequiredViewAsType(source, R.id.ll_register_depart, "field 'mRegDepartLayout'", LinearLayout.class);
    target.mRegNameEt = Utils.findRequiredViewAsType(source, R.id.met_registerv2_name, "field 'mRegNameEt'", MyEditText.class);
    target.mRegDepartTv = Utils.findRequiredViewAsType(source, R.id.met_registerv2_depart, "field 'mRegDepartTv'", TextView.class);
  }

  /**
   * Takes target into a local and clears the member first. A second call therefore sees null and
   * throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    ActiveOrgToPersonV2Activity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls each view field so the activity stops holding views after unbinding. The set must
    // match the fields assigned in the constructor.
    target.mGetPhoneCode = null;
    target.mConfirmBtn = null;
    target.mPhoneNumEd = null;
    target.mPhoneCodeEd = null;
    target.mPwdEd = null;
    target.mSeePwdIv = null;
    target.passwordLayout = null;
    target.mVCodeView = null;
    target.mVCodeShowView = null;
    target.mRegNameLayout = null;
    target.mRegDepartLayout = null;
    target.mRegNameEt = null;
    target.mRegDepartTv = null;
  }
}
