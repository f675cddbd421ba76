/*
 * Creates one instance when the class loads; get and getInstance return that same object and its
 * executor.
 */
package com.raldavan.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared background executor.
 */
public final class ThreadPool {
    private static final ThreadPool INSTANCE = new ThreadPool();

    /**
     * Runs at most three tasks at once; later ones wait in the pool's queue.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(3);

    private ThreadPool() {
    }

    public static ThreadPool getInstance() {
        return INSTANCE;
    }

    public static ThreadPool get() {
        return INSTANCE;
    }
}
