// Stand-in for the e-book engine (not served): network sync (not offered).
package org.geometerplus.android.fbreader.sync;

import android.content.Context;

import org.geometerplus.fbreader.fbreader.options.SyncOptions;

public final class SyncOperations {
    private SyncOperations() {
    }

    public static void quickSync(Context context, SyncOptions options) {
    }
}
