/*
 * The task runs on a shared pool thread and its outcome is then posted as a single delivery to the
 * main looper. Only at delivery time is it decided whether the callback runs at all. Nothing ties
 * a run to the caller's lifecycle beyond the finishing check.
 */
package com.asynctask;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a task on a background thread and hands its result or failure to the callback on the main
 * thread. Nothing is delivered when the context is an Activity that has finished meanwhile.
 */
public final class AsyncTaskRunner {
    /**
     * A cached pool creates threads as tasks arrive and reuses idle ones, so concurrent calls
     * never queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AsyncTaskRunner() {
    }

    public static <T> void execute(final Context context, final BackgroundTask<T> task, final TaskCallback<T> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Exception error = null;
                // Only Exception is caught; an Error thrown by the task escapes on the pool thread
                // and nothing is posted.
                try {
                    result = task.call();
                } catch (Exception e) {
                    error = e;
                }
                // Copies are needed because the posted Runnable can only capture effectively final
                // locals, and result and error are assigned twice.
                final T finalResult = result;
                final Exception finalError = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback makes the call fire-and-forget; an Activity that started
                        // finishing during the background work gets no call.
                        if (callback == null || isFinished(context)) {
                            return;
                        }
                        if (finalError != null) {
                            callback.onError(context, finalError);
                        } else {
                            callback.onSuccess(context, finalResult);
                        }
                    }
                });
            }
        });
    }

    private static boolean isFinished(Context context) {
        // Any Context that is not an Activity, such as the application context, never counts as
        // finished.
        return context instanceof Activity && ((Activity) context).isFinishing();
    }
}
