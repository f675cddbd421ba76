package com.raldavan.dialog;

/** A page that can load its data again. */
public interface ReloadListener {
    void onReload();

    void onRetry();
}
