// Stand-in for the e-book engine (not served): the engine's own search dialog (search is not offered).
package org.geometerplus.android.util;

import android.app.Activity;
import android.content.DialogInterface;

public final class SearchDialogUtil {
    private SearchDialogUtil() {
    }

    public static void showDialog(Activity activity, Class<? extends Activity> clazz, String initialPattern,
                                  DialogInterface.OnCancelListener listener) {
    }
}
