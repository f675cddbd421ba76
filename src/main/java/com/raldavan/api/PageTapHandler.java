package com.raldavan.api;

import android.view.View;

/** The landscape reader's taps on a page image. */
public final class PageTapHandler {
    private PageTapHandler() {
    }

    public interface OnTapListener {
        void OnSingleClick(View view);

        void OnDoubleClick(View view);
    }
}
