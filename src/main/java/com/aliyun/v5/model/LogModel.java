/*
 * Base log entry, stamped at construction with the current time in whole Unix seconds.
 */
package com.aliyun.v5.model;

public abstract class LogModel {

    private final long __time__;

    public LogModel() {
        __time__ = System.currentTimeMillis() / 1000;
    }
}
