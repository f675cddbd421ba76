/*
 * Singleton fan-out. Listeners register here, and RaldavanApplication calls the package-private
 * onActivityChanged on each resume, which notifies every listener in the order they were added.
 */
package com.raldavan.application;

import java.util.ArrayList;
import java.util.List;

/** Tells its listeners each time another activity comes to the front; fed by the application. */
public class ActivityMonitor {
    private static final ActivityMonitor INSTANCE = new ActivityMonitor();
    private final List<Listener> listeners = new ArrayList<>();

    public interface Listener {
        void onActivityChanged();
    }

    public static ActivityMonitor getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    void onActivityChanged() {
        // Loops over a copy, so a listener can add or remove listeners during the call without a
        // ConcurrentModificationException.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onActivityChanged();
        }
    }
}
