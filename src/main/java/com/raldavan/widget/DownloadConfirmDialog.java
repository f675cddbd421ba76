package com.raldavan.widget;

import android.content.Context;

/**
 * Notice shown when a download (or scan) is not allowed: the message and an OK button.
 */
public class DownloadConfirmDialog extends MessageDialog {
    public DownloadConfirmDialog(Context context, String message) {
        super(context, message);
    }
}
