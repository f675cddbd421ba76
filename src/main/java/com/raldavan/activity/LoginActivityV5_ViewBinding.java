/*
 * Butter Knife binder that assigns LoginActivityV5.otherLoginView from the view with id
 * iv_login_other and nulls it again on unbind.
 */
package com.raldavan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public class LoginActivityV5_ViewBinding implements Unbinder {
  private LoginActivityV5 target;

  @UiThread
  public LoginActivityV5_ViewBinding(LoginActivityV5 target) {
    // Searches the activity's whole decor view, so the view can sit anywhere in the window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivityV5_ViewBinding(LoginActivityV5 target, View source) {
    this.target = target;

    target.otherLoginView = Utils.findRequiredViewAsType(source, R.id.iv_login_other, "field 'otherLoginView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivityV5 target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.otherLoginView = null;
  }
}
