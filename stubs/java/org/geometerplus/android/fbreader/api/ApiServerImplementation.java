// Stand-in for the e-book engine (not served): the reader API service; events have no listeners.
package org.geometerplus.android.fbreader.api;

import android.content.Context;

public final class ApiServerImplementation {
    private ApiServerImplementation() {
    }

    public static void sendEvent(Context context, String eventType) {
    }
}
