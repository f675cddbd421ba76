/*
 * Butter Knife binding for BaseTextViewFragment. The constructor finds base_textview in the
 * inflated view and assigns it to mBaseTextview, failing if it is missing or of the wrong type.
 * Unbind clears the field.
 */
package com.raldavan.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

import com.raldavan.widget.JustifyTextView;

public class BaseTextViewFragment_ViewBinding implements Unbinder {
  private BaseTextViewFragment target;

  @UiThread
  public BaseTextViewFragment_ViewBinding(BaseTextViewFragment target, View source) {
    this.target = target;

    target.mBaseTextview = Utils.findRequiredViewAsType(source, R.id.base_textview, "field 'mBaseTextview'", JustifyTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseTextViewFragment target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBaseTextview = null;
  }
}
