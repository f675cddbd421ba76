// Stand-in for the e-book engine (not served): error toasts and the work executor.
package org.geometerplus.android.util;

import android.app.Activity;
import android.widget.Toast;

import org.geometerplus.zlibrary.core.application.ZLApplication;

public final class UIUtil {
    private UIUtil() {
    }

    /** Toasts the message key (the stand-in has no message texts). */
    public static void showErrorMessage(Activity activity, String resourceKey) {
        showErrorMessage(activity, resourceKey, null);
    }

    public static void showErrorMessage(final Activity activity, String resourceKey, String parameter) {
        if (activity == null) {
            return;
        }
        final String message = parameter != null ? resourceKey + ": " + parameter : resourceKey;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Runs the work where it is called, then the follow-up on the UI thread. */
    public static ZLApplication.SynchronousExecutor createExecutor(final Activity activity, String key) {
        return new ZLApplication.SynchronousExecutor() {
            public void execute(Runnable action, Runnable uiPostAction) {
                action.run();
                if (uiPostAction != null) {
                    activity.runOnUiThread(uiPostAction);
                }
            }
        };
    }
}
