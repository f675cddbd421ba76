/*
 * Builds a fresh alert dialog with a single text field each time show is called, and hands the
 * typed text to the listener when the positive button is pressed.
 */
package com.raldavan.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

/** Asks for one line of text (e.g. an organisation's auth code). */
public class InputDialog {

    public interface Listener {
        void onInput(String content);
    }

    private final Context context;
    private final String title;
    private final String button;

    public InputDialog(Context context, String title, String button) {
        this.context = context;
        this.title = title;
        this.button = button;
    }

    public void show(final Listener listener) {
        final EditText input = new EditText(context);
        // The field stays on one line, so Enter cannot put a line break into the text.
        input.setSingleLine(true);
        new AlertDialog.Builder(context).setTitle(title).setView(input)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read at click time, and an empty field gives an empty
                        // string. Closing the dialog any other way never calls the listener.
                        listener.onInput(input.getText().toString());
                    }
                }).show();
    }
}
