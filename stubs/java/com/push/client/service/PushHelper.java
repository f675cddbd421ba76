// Stand-in for the old push client (not served): push is an outside service, so no connection is ever started.
package com.push.client.service;

public class PushHelper {
    private static final PushHelper INSTANCE = new PushHelper();
    private boolean started;

    public static PushHelper getInstance() {
        return INSTANCE;
    }

    public boolean isStarted() {
        return started;
    }

    public void stop() {
        started = false;
    }
}
