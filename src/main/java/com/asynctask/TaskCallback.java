package com.asynctask;

import android.content.Context;

/**
 * Result of a {@link BackgroundTask}, delivered on the main thread.
 */
public interface TaskCallback<T> {
    void onSuccess(Context context, T result);

    void onError(Context context, Exception e);
}
