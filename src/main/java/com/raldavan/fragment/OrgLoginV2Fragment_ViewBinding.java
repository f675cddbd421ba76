/*
 * Butter Knife binding for OrgLoginV2Fragment: the constructor fills its six view fields from the
 * inflated root, and unbind sets them back to null. No click listeners are bound here, because the
 * fragment attaches its own in bindClickListeners, so unbind has nothing to detach.
 */
package com.raldavan.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

import com.raldavan.widget.MyEditText;

public class OrgLoginV2Fragment_ViewBinding implements Unbinder {
  private OrgLoginV2Fragment target;

  @UiThread
  public OrgLoginV2Fragment_ViewBinding(OrgLoginV2Fragment target, View source) {
    this.target = target;

    // Each required lookup throws an exception naming the field if the id is missing or the view
    // has another type, so the code input must be a MyEditText.
    target.mOrgCodeEt = Utils.findRequiredViewAsType(source, R.id.met_loginv2_org_authcode, "field 'mOrgCodeEt'", MyEditText.class);
    target.mGetOrgCodeTv = Utils.findRequiredViewAsType(source, R.id.tv_loginv2_getorgcode, "field 'mGetOrgCodeTv'", TextView.class);
    target.mOrgLoginBtn = Utils.findRequiredViewAsType(source, R.id.btn_loginv2_orglogin, "field 'mOrgLoginBtn'", Button.class);
    target.mOtherOrgLoginTv = Utils.findRequiredViewAsType(source, R.id.tv_loginv2_other_login, "field 'mOtherOrgLoginTv'", TextView.class);
    target.userAgreementTv = Utils.findRequiredViewAsType(source, R.id.tv_user_agreement_content, "field 'userAgreementTv'", TextView.class);
    target.userPrivacyTv = Utils.findRequiredViewAsType(source, R.id.tv_user_privacy, "field 'userPrivacyTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrgLoginV2Fragment target = this.target;
    // A second unbind throws here without touching the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOrgCodeEt = null;
    target.mGetOrgCodeTv = null;
    target.mOrgLoginBtn = null;
    target.mOtherOrgLoginTv = null;
    target.userAgreementTv = null;
    target.userPrivacyTv = null;
  }
}
