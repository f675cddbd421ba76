/*
 * Connects LoginV2Activity's four annotated fields to the views of its layout and later
 * disconnects them. The one-argument constructor uses the window's decor view as the root, and the
 * two-argument one looks up each id under the given view. Each lookup requires a view of the
 * stated type. unbind clears the fields and can run only once per binding.
 */
package com.raldavan.activity.loginv2;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public class LoginV2Activity_ViewBinding implements Unbinder {
    private LoginV2Activity target;

    @UiThread
    public LoginV2Activity_ViewBinding(LoginV2Activity target) {
        // Looks up views under the whole window, so setContentView must already have run.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LoginV2Activity_ViewBinding(LoginV2Activity target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'mToolbar'", Toolbar.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.common_toolbar_title_tv, "field 'tvTitle'", TextView.class);
        target.mTablayout = Utils.findRequiredViewAsType(source, R.id.tab_loginv2_login, "field 'mTablayout'", TabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_loginv2_login, "field 'mViewPager'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LoginV2Activity target = this.target;
        // A second unbind throws, because target is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.tvTitle = null;
        target.mTablayout = null;
        target.mViewPager = null;
    }
}
