/*
 * Connects RegisterV2BindActivity's four annotated fields, including the MyEditText password
 * field, to the views of its layout. The one-argument constructor uses the decor view as the root,
 * and each lookup requires a view of the stated type. unbind nulls the activity's fields, and a
 * second call throws IllegalStateException.
 */
package com.raldavan.activity.loginv2;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

import com.raldavan.widget.MyEditText;

public class RegisterV2BindActivity_ViewBinding implements Unbinder {
    private RegisterV2BindActivity target;

    @UiThread
    public RegisterV2BindActivity_ViewBinding(RegisterV2BindActivity target) {
        // The decor view is the root for the lookups, so the activity's content must already be
        // set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RegisterV2BindActivity_ViewBinding(RegisterV2BindActivity target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'mToolbar'", Toolbar.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.common_toolbar_title_tv, "field 'tvTitle'", TextView.class);
        target.mPwdEt = Utils.findRequiredViewAsType(source, R.id.et_registerv2_bind_pwd, "field 'mPwdEt'", MyEditText.class);
        target.mSeePwdIv = Utils.findRequiredViewAsType(source, R.id.iv_registerv2_bind_see_pwd, "field 'mSeePwdIv'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RegisterV2BindActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first makes any later unbind call fail the check above.
        this.target = null;

        target.mToolbar = null;
        target.tvTitle = null;
        target.mPwdEt = null;
        target.mSeePwdIv = null;
    }
}
