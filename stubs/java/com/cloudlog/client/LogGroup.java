// Stand-in for the Aliyun cloud log client (not served): a batch of log entries with one topic and source.
package com.cloudlog.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Serialises as {"__topic__": topic, "__source__": source, "__logs__": [entries]}; an entry
 * without "__time__" gets the time it was added, in seconds.
 */
public class LogGroup {

    private final String topic;
    private final String source;
    private final JsonArray logs = new JsonArray();

    public LogGroup(String topic, String source) {
        this.topic = topic == null ? "" : topic;
        this.source = source == null ? "" : source;
    }

    public void add(JsonObject log) {
        if (!log.has("__time__")) {
            log.addProperty("__time__", System.currentTimeMillis() / 1000);
        }
        logs.add(log);
    }

    public int size() {
        return logs.size();
    }

    public String toJson() {
        JsonObject group = new JsonObject();
        group.addProperty("__topic__", topic);
        group.addProperty("__source__", source);
        group.add("__logs__", logs);
        return group.toString();
    }
}
