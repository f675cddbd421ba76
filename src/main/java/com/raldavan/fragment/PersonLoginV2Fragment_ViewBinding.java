/*
 * Connects PersonLoginV2Fragment's annotated fields to the views of its inflated layout through
 * ButterKnife. The constructor looks up each id in source and writes the typed view into the
 * matching fragment field, and unbind nulls the same fields. A binding can be cleared only once; a
 * second unbind throws.
 */
package com.raldavan.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

import com.raldavan.widget.MyEditText;

public class PersonLoginV2Fragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; null marks the binding as already cleared.
   */
  private PersonLoginV2Fragment target;

  @UiThread
  public PersonLoginV2Fragment_ViewBinding(PersonLoginV2Fragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws with a message naming the field when the id is absent from
    // source or the view has another type, so the layout and these field types must stay in step.
    target.mPersonPhoneEt = Utils.findRequiredViewAsType(source, R.id.met_loginv2_phone, "field 'mPersonPhoneEt'", MyEditText.class);
    target.mPersonPwdEt = Utils.findRequiredViewAsType(source, R.id.met_loginv2_person_pwd, "field 'mPersonPwdEt'", MyEditText.class);
    target.mSeePersonPwdIv = Utils.findRequiredViewAsType(source, R.id.iv_loginv2_person_pwd_see, "field 'mSeePersonPwdIv'", ImageView.class);
    target.mRememberPwdCb = Utils.findRequiredViewAsType(source, R.id.cb_loginv2_rememberPwd, "field 'mRememberPwdCb'", AppCompatCheckBox.class);
    target.mPersonLoginBtn = Utils.findRequiredViewAsType(source, R.id.btn_loginv2_login, "field 'mPersonLoginBtn'", Button.class);
    target.mNewUserRegisterTv = Utils.findRequiredViewAsType(source, R.id.tv_loginv2_register, "field 'mNewUserRegisterTv'", TextView.class);
    target.mForgetPwdTv = Utils.findRequiredViewAsType(source, R.id.tv_loginv2_forget_pwd, "field 'mForgetPwdTv'", TextView.class);
    target.userAgreementTv = Utils.findRequiredViewAsType(source, R.id.tv_user_agreement_content, "field 'userAgreementTv'", TextView.class);
    target.userPrivacyTv = Utils.findRequiredViewAsType(source, R.id.tv_user_privacy, "field 'userPrivacyTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonLoginV2Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPersonPhoneEt = null;
    target.mPersonPwdEt = null;
    target.mSeePersonPwdIv = null;
    target.mRememberPwdCb = null;
    target.mPersonLoginBtn = null;
    target.mNewUserRegisterTv = null;
    target.mForgetPwdTv = null;
    target.userAgreementTv = null;
    target.userPrivacyTv = null;
  }
}
