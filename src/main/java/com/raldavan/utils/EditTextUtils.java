package com.raldavan.utils;

import android.widget.EditText;

/** Helpers for the app's text fields. */
public class EditTextUtils {

    /** Puts the cursor after the text, e.g. after the password field changes its transformation. */
    public static void moveCursorToEnd(EditText editText) {
        editText.setSelection(editText.getText().length());
    }
}
