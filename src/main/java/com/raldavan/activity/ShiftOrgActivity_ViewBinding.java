/*
 * Connects ShiftOrgActivity's annotated fields and submit handler to the views of its layout, in
 * ButterKnife's binding style. The constructor looks up four required views, assigns them to the
 * activity and attaches a click listener on the submit button that calls submit(). unbind clears
 * every assigned field and the listener, and may be called once.
 */
package com.raldavan.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

import com.raldavan.widget.MyEditText;

public class ShiftOrgActivity_ViewBinding implements Unbinder {
  private ShiftOrgActivity activity;

  private View submitButton;

  @UiThread
  public ShiftOrgActivity_ViewBinding(ShiftOrgActivity activity) {
    // Searches from the window's decor view, so the content view must already be set when this
    // runs.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public ShiftOrgActivity_ViewBinding(final ShiftOrgActivity activity, View source) {
    this.activity = activity;

    activity.orgRecyclerView = Utils.findRequiredViewAsType(source, R.id.rl_org, "field 'orgRecyclerView'", RecyclerView.class);
    activity.inputView = Utils.findRequiredViewAsType(source, R.id.et_org_input, "field 'inputView'", MyEditText.class);
    activity.mDepartLayout = Utils.findRequiredViewAsType(source, R.id.ll_depart, "field 'mDepartLayout'", LinearLayout.class);
    activity.mDepartTv = Utils.findRequiredViewAsType(source, R.id.met_depart, "field 'mDepartTv'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.bt_org_submit, "method 'submit'");
    submitButton = view;
    // ButterKnife's debouncing listener drops repeat taps that arrive in quick succession, so one
    // tap starts one check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.submit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShiftOrgActivity target = this.activity;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.orgRecyclerView = null;
    target.inputView = null;
    target.mDepartLayout = null;
    target.mDepartTv = null;

    // Detaching the listener lets the button stop referencing the binding and, through it, the
    // activity.
    this.submitButton.setOnClickListener(null);
    this.submitButton = null;
  }
}
