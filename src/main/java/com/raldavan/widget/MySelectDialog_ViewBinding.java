/*
 * Connects MySelectDialog's three view fields and its cancel and confirm handlers to views found
 * under a given root, and undoes that in unbind. The views are looked up by id when the binding is
 * built, so the dialog's layout must already be set. unbind clears the fields and listeners and
 * can run only once.
 */
package com.raldavan.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public class MySelectDialog_ViewBinding implements Unbinder {
  private MySelectDialog target;

  private View cancelView;

  private View confirmView;

  @UiThread
  public MySelectDialog_ViewBinding(MySelectDialog target) {
    // Uses the dialog window's decor view as the search root, so the views must be reachable from
    // the content set with setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MySelectDialog_ViewBinding(final MySelectDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type; the quoted text names
    // the field in that error.
    target.dialogSelectName = Utils.findRequiredViewAsType(source, R.id.dialog_select_name, "field 'dialogSelectName'", TextView.class);
    target.dialogSelectCheckboxJpg = Utils.findRequiredViewAsType(source, R.id.dialog_select_checkbox_jpg, "field 'dialogSelectCheckboxJpg'", CheckBox.class);
    target.dialogSelectCheckboxText = Utils.findRequiredViewAsType(source, R.id.dialog_select_checkbox_text, "field 'dialogSelectCheckboxText'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.dialog_select_cancel, "method 'viewCancelClick'");
    cancelView = view;
    // The debouncing listener ignores a click that arrives before the previous one has been
    // handled, so a quick double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.viewCancelClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_select_confirm, "method 'viewConfirmClick'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.viewConfirmClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MySelectDialog target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dialogSelectName = null;
    target.dialogSelectCheckboxJpg = null;
    target.dialogSelectCheckboxText = null;

    // References to the two clickable views are kept only so that their listeners can be removed
    // here.
    cancelView.setOnClickListener(null);
    cancelView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
