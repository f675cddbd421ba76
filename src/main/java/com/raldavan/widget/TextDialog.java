package com.raldavan.widget;

import android.app.AlertDialog;
import android.content.Context;

/** A message with one button to close it (a text push). */
public class TextDialog {
    private final AlertDialog dialog;

    public TextDialog(Context context, String text) {
        dialog = new AlertDialog.Builder(context).setMessage(text).setPositiveButton(android.R.string.ok, null).create();
    }

    public void show() {
        dialog.show();
    }
}
