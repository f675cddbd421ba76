/*
 * Wraps a framework AlertDialog that is built once in the constructor. The positive button reports
 * onSetTimer and the negative one reports onContinue to whichever listener is set when the click
 * happens.
 */
package com.raldavan.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

/** Asks a listener who has listened long whether to go on or to set a sleep timer. */
public class SleepDialog {
    private final AlertDialog dialog;
    private SleepDialogListener listener;

    public interface SleepDialogListener {
        void onContinue();

        void onSetTimer();
    }

    public SleepDialog(Activity activity, String title, String message, String timerText, String continueText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(timerText, (d, w) -> {
                    // The listener is read at click time, so it can be set after construction or
                    // even after show. With none set, a click just closes the dialog.
                    if (listener != null) {
                        listener.onSetTimer();
                    }
                })
                .setNegativeButton(continueText, (d, w) -> {
                    if (listener != null) {
                        listener.onContinue();
                    }
                });
        // A null or empty title leaves the dialog without a title, so only the message shows.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        dialog = builder.create();
    }

    /**
     * Passing false stops back presses and outside taps from closing the dialog, so the choice has
     * to come through one of the two buttons.
     */
    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setOnButtonClickListener(SleepDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }
}
