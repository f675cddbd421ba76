package com.raldavan.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.teldadex.R;

/**
 * A message with an OK button (and a cancel button unless it is single). Setting the commit
 * listener shows the dialog; OK closes it and then calls the listener.
 */
public class MessageDialog extends Dialog {
    private OnCommitListener onCommitListener;

    public interface OnCommitListener {
        void commit();
    }

    public MessageDialog(Context context, String message) {
        this(context, null, message, true);
    }

    public MessageDialog(Context context, String title, String message, boolean single) {
        super(context, R.style.ProgressDialog);
        setContent(this, title, message);
        View cancel = findViewById(R.id.dialog_second);
        if (single) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
        }
        findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onCommitListener != null) {
                    onCommitListener.commit();
                }
            }
        });
    }

    /** The layout of the message dialogs: the title (hidden when empty) over the message. */
    static void setContent(Dialog dialog, CharSequence title, String message) {
        dialog.setContentView(R.layout.widget_message_dialog);
        TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
    }

    public void setOnCommitListener(OnCommitListener listener) {
        this.onCommitListener = listener;
        show();
    }
}
