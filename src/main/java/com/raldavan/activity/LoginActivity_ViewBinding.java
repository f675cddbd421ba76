/*
 * Binds ten views of the login screen to fields of LoginActivity by id and clears them again; no
 * click handlers are wired here. Binding must happen once before unbind, and the layout must hold
 * every id or construction throws.
 */
package com.raldavan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

import com.dd.processbutton.iml.ActionProcessButton;
import com.raldavan.widget.MyEditText;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // With the decor view as root, the ids are searched across the whole window content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // Each lookup throws on a missing id or on a view that is not of the named class, quoting the
    // field name in the message, so layout and field types must stay in step.
    target.mLinearLayoutErrorContent = Utils.findRequiredViewAsType(source, R.id.login_error_content_linear, "field 'mLinearLayoutErrorContent'", LinearLayout.class);
    target.mTvError = Utils.findRequiredViewAsType(source, R.id.login_error_content, "field 'mTvError'", TextView.class);
    target.mEtUserName = Utils.findRequiredViewAsType(source, R.id.login_et_usrname, "field 'mEtUserName'", MyEditText.class);
    target.mGetPhoneCode = Utils.findRequiredViewAsType(source, R.id.login_get_phone_code, "field 'mGetPhoneCode'", TextView.class);
    target.mGetOrgAccount = Utils.findRequiredViewAsType(source, R.id.login_tv_how_get_org, "field 'mGetOrgAccount'", TextView.class);
    target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.login_et_usrpasswd, "field 'mEtPassword'", MyEditText.class);
    target.mCbRememberPwd = Utils.findRequiredViewAsType(source, R.id.cb_login_remember_pwd, "field 'mCbRememberPwd'", CheckBox.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'mToolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.common_toolbar_title_tv, "field 'tvTitle'", TextView.class);
    target.mLoginBtn = Utils.findRequiredViewAsType(source, R.id.login_btn_login, "field 'mLoginBtn'", ActionProcessButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // Calling unbind twice throws, since the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's view references; using them after unbind gives a
    // NullPointerException.
    target.mLinearLayoutErrorContent = null;
    target.mTvError = null;
    target.mEtUserName = null;
    target.mGetPhoneCode = null;
    target.mGetOrgAccount = null;
    target.mEtPassword = null;
    target.mCbRememberPwd = null;
    target.mToolbar = null;
    target.tvTitle = null;
    target.mLoginBtn = null;
  }
}
