package com.raldavan.manager;

import android.app.Dialog;

/** Shows the app's prompts one at a time: a new one replaces the one still showing. */
public class DialogManager {
    private static final DialogManager INSTANCE = new DialogManager();
    private Dialog current;

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    public void show(Dialog dialog) {
        if (current != null && current.isShowing()) {
            current.dismiss();
        }
        current = dialog;
        dialog.show();
    }
}
