package com.raldavan.db;

import com.raldavan.download.DataCallback;
import com.raldavan.utils.ThreadPool;

import java.util.ArrayList;
import java.util.List;

/** The collection (subscribed issues) kept on the device. */
public class SubscribeStore extends IssueStore {
    private static final SubscribeStore INSTANCE = new SubscribeStore();
    private final List<ShelfListener> listeners = new ArrayList<>();

    /** Screens that show the collection. */
    public interface ShelfListener {
    }

    private SubscribeStore() {
        super("collect");
    }

    public static SubscribeStore getInstance() {
        return INSTANCE;
    }

    public void addListener(ShelfListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Reads the current account's collection off the main thread; the callback runs there too. */
    public void fetchIssueIds(final int instanceId, final DataCallback<List<String>> callback) {
        ThreadPool.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(rows(instanceId));
            }
        });
    }
}
