/*
 * Binds eleven views of the organization sign-in layout into LoginV2OldActivity's fields and
 * clears them again in unbind. It attaches no listeners; the activity sets its own click handlers.
 * Construction must happen on the UI thread after the layout is set.
 */
package com.raldavan.activity.loginv2;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

import com.dd.processbutton.iml.ActionProcessButton;
import com.raldavan.widget.MyEditText;

public class LoginV2OldActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value marks the binding as already released.
     */
    private LoginV2OldActivity target;

    @UiThread
    public LoginV2OldActivity_ViewBinding(LoginV2OldActivity target) {
        // Searches from the window's decor view, so every id below must exist in the content
        // already set on the activity.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LoginV2OldActivity_ViewBinding(LoginV2OldActivity target, View source) {
        this.target = target;

        // Each lookup throws if its id is missing or the view has a different type, naming the
        // field in the message, so a mismatch stops binding at that field instead of leaving it
        // null.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'mToolbar'", Toolbar.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.common_toolbar_title_tv, "field 'tvTitle'", TextView.class);
        target.mPhoneBlockControlTv = Utils.findRequiredViewAsType(source, R.id.tv_loginv2_phone, "field 'mPhoneBlockControlTv'", TextView.class);
        target.mOrgBlockControlTv = Utils.findRequiredViewAsType(source, R.id.tv_loginv2_org, "field 'mOrgBlockControlTv'", TextView.class);
        target.mPhoneBlockContainerLl = Utils.findRequiredViewAsType(source, R.id.ll_loginv2_phone_block, "field 'mPhoneBlockContainerLl'", LinearLayout.class);
        target.mNewUserRegisterTv = Utils.findRequiredViewAsType(source, R.id.tv_loginv2_regist, "field 'mNewUserRegisterTv'", TextView.class);
        target.mForgetPwdTv = Utils.findRequiredViewAsType(source, R.id.tv_loginv2_forget_pwd, "field 'mForgetPwdTv'", TextView.class);
        target.mOrgBlockContainerLl = Utils.findRequiredViewAsType(source, R.id.ll_loginv2_org_block, "field 'mOrgBlockContainerLl'", LinearLayout.class);
        target.mAuthCodeEt = Utils.findRequiredViewAsType(source, R.id.met_loginv2_org_authcode, "field 'mAuthCodeEt'", MyEditText.class);
        target.mAboutOrgCode = Utils.findRequiredViewAsType(source, R.id.tv_loginv2_about_orgcode, "field 'mAboutOrgCode'", TextView.class);
        target.mOrgLoginBtn = Utils.findRequiredViewAsType(source, R.id.btn_loginv2_login, "field 'mOrgLoginBtn'", ActionProcessButton.class);
    }

    /**
     * A second call throws IllegalStateException; after the first, every bound field on the
     * activity is null and must not be used.
     */
    @Override
    @CallSuper
    public void unbind() {
        LoginV2OldActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.tvTitle = null;
        target.mPhoneBlockControlTv = null;
        target.mOrgBlockControlTv = null;
        target.mPhoneBlockContainerLl = null;
        target.mNewUserRegisterTv = null;
        target.mForgetPwdTv = null;
        target.mOrgBlockContainerLl = null;
        target.mAuthCodeEt = null;
        target.mAboutOrgCode = null;
        target.mOrgLoginBtn = null;
    }
}
