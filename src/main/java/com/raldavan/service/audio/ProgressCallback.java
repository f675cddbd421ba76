package com.raldavan.service.audio;

/**
 * Receives the values of a running timer.
 */
public interface ProgressCallback<T> {
    void onProgress(T value);
}
