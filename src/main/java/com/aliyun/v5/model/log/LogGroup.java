/*
 * Collects log entries of one type under a topic and a source, then renders them as JSON by
 * copying that state into a LogGroupModelV5 and calling its toString.
 */
package com.aliyun.v5.model.log;

import com.aliyun.v5.model.LogGroupModelV5;
import com.aliyun.v5.model.LogModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志组
 */

public class LogGroup<T extends LogModel> {

    private String mTopic = "";        // 日志组topic，用来区分日志的分类
    private String mSource = "";    // 机器来源，一般定义为机器IP

    private final List<T> mLogs = new ArrayList<>();
    /**
     * A single model instance is reused by every toJson call, and each call overwrites its topic,
     * source and list before rendering.
     */
    private final LogGroupModelV5<T> logGroupModelV5 = new LogGroupModelV5<>();

    public LogGroup() {
    }

    /**
     * 构造日志组对象
     *
     * @param topic  日志组topic
     * @param source 机器来源
     */
    public LogGroup(String topic, String source) {
        this();
        mTopic = topic;
        mSource = source;
    }

    public void putTopic(String topic) {
        mTopic = topic;
    }

    public void putSource(String source) {
        mSource = source;
    }

    public void putLog(T t) {
        mLogs.add(t);
    }

    public String toJson() {

        logGroupModelV5.setTopic(mTopic);
        logGroupModelV5.setSource(mSource);
        // Passes the live entry list rather than a copy, so logs added after this call also appear
        // in the model.
        logGroupModelV5.setLogs(mLogs);

        return logGroupModelV5.toString();
    }

    /**
     * 获取日志数组长度
     */
    public int size() {
        return mLogs.size();
    }
}
