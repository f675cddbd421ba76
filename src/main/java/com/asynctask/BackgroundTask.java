package com.asynctask;

/**
 * Work that {@link AsyncTaskRunner} runs off the main thread.
 */
public interface BackgroundTask<T> {
    T call() throws Exception;
}
