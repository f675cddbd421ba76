/*
 * Builds a two-button dialog on the shared message layout from MessageDialog.setContent. A
 * button's label is replaced only when its text is non-empty. Both clicks go through one listener
 * field, which may be null. Nothing appears until setConfirmListener is called; each click
 * dismisses the dialog first and then calls the matching callback.
 */
package com.raldavan.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.teldadex.R;

/**
 * A question with a confirm button and a second button. Setting the listener shows the dialog;
 * either button closes it and then calls the listener. Empty button texts keep the default
 * labels.
 */
public class ConfirmDialog extends Dialog {
    private ConfirmListener confirmListener;

    /**
     * Both methods have empty defaults, so a caller overrides only the button it cares about.
     */
    public interface ConfirmListener {
        default void onConfirm() {
        }

        default void onSecondButtonClick() {
        }
    }

    public ConfirmDialog(Context context, String message) {
        // The null title hides the title row, and the null button texts keep the layout's own
        // labels.
        this(context, null, message, null, null);
    }

    public ConfirmDialog(Context context, CharSequence title, String message, String confirmText, String secondText) {
        super(context, R.style.ProgressDialog);
        // This must run before the findViewById calls, because it sets the content view that holds
        // both buttons.
        MessageDialog.setContent(this, title, message);
        TextView confirm = (TextView) findViewById(R.id.dialog_confirm);
        TextView second = (TextView) findViewById(R.id.dialog_second);
        if (!TextUtils.isEmpty(confirmText)) {
            confirm.setText(confirmText);
        }
        if (!TextUtils.isEmpty(secondText)) {
            second.setText(secondText);
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is already dismissed when the callback runs.
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
        second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onSecondButtonClick();
                }
            }
        });
    }

    /**
     * Returns this for chaining. Calling it again replaces the listener and calls show again.
     */
    public ConfirmDialog setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
        show();
        return this;
    }
}
