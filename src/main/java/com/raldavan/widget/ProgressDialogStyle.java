package com.raldavan.widget;

/** Styles of the progress dialog of BaseNavActivity.showDownloadProgressDialog. */
public final class ProgressDialogStyle {
    private ProgressDialogStyle() {
    }

    /** HORIZONTAL shows a bar with the progress, VERTICAL a spinner. */
    public enum DialogOrientation {
        HORIZONTAL, VERTICAL
    }
}
