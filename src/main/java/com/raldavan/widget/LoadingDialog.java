/*
 * Builds a spinner dialog through static factories that also store the newest dialog in the public
 * static field. All three message setters go through setMessage, which hides the message view for
 * null or empty text.
 */
package com.raldavan.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.teldadex.R;

/**
 * Modal "busy" dialog: a spinner with an optional message. Back cancels it.
 */
public class LoadingDialog extends Dialog {
    /** The dialog made last; screens clear it when they go away. */
    public static LoadingDialog instance;

    private final TextView messageView;

    public enum LoadingStyle {
        CIRCLE
    }

    private LoadingDialog(Context context) {
        super(context, R.style.ProgressDialog);
        setContentView(R.layout.widget_loading_dialog);
        // Touching outside does not close the dialog; Back still cancels it as a Dialog does by
        // default.
        setCanceledOnTouchOutside(false);
        messageView = (TextView) findViewById(R.id.loading_message);
    }

    public static LoadingDialog create(Context context) {
        return create(context, LoadingStyle.CIRCLE);
    }

    public static LoadingDialog create(Context context, LoadingStyle style) {
        // Each call overwrites instance, so only the newest dialog can be reached through it.
        instance = new LoadingDialog(context);
        return instance;
    }

    public LoadingDialog setMessage(String message) {
        messageView.setText(message);
        // GONE rather than INVISIBLE, so an empty message takes no space.
        messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
        return this;
    }

    public LoadingDialog setLoadingText(String message) {
        return setMessage(message);
    }

    public LoadingDialog withMessage(String message) {
        return setMessage(message);
    }
}
