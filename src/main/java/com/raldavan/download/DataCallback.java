package com.raldavan.download;

/** Receives the result of a store read; called on a background thread. */
public interface DataCallback<T> {
    void onSuccess(T data);
}
