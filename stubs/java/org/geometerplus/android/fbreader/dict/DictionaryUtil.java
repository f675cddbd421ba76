// Stand-in for the e-book engine (not served): dictionary lookup (not offered); init only runs the follow-up.
package org.geometerplus.android.fbreader.dict;

import android.app.Activity;

public final class DictionaryUtil {
    private DictionaryUtil() {
    }

    public static void init(Activity activity, Runnable postAction) {
        if (postAction != null) {
            postAction.run();
        }
    }
}
