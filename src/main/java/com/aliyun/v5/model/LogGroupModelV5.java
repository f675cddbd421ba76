/*
 * Holds one log group's topic, source and list of entries and renders the whole object as JSON
 * through JsonUtils.toJson in toString; setLogs keeps the caller's list itself rather than a copy.
 */
package com.aliyun.v5.model;

import android.support.annotation.NonNull;

import com.raldavan.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class LogGroupModelV5<T extends LogModel> {

    private String __topic__;
    private String __source__;

    private List<T> __logs__ = new ArrayList<>();

    public void setTopic(String topic) {
        __topic__ = topic;
    }

    public void setSource(String source) {
        __source__ = source;
    }

    public void setLogs(List<T> logs) {
        __logs__ = logs;
    }

    @NonNull
    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
