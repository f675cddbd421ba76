package com.raldavan.db;

import java.util.ArrayList;
import java.util.List;

/** The reading history kept on the device. */
public class ReadHistoryStore extends IssueStore {
    private static final ReadHistoryStore INSTANCE = new ReadHistoryStore();
    private final List<HistoryListener> listeners = new ArrayList<>();

    /** Screens that show the history. */
    public interface HistoryListener {
    }

    private ReadHistoryStore() {
        super("history");
    }

    public static ReadHistoryStore getInstance() {
        return INSTANCE;
    }

    public void addListener(HistoryListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The current account's history as JSON rows, oldest first. */
    public List<String> queryRecent(int instanceId) {
        return rows(instanceId);
    }
}
