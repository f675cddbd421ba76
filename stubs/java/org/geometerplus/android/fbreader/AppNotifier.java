// Stand-in for the e-book engine (not served): tells the user about sync findings (no sync: nothing to tell).
package org.geometerplus.android.fbreader;

import android.app.Activity;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class AppNotifier implements FBReaderApp.Notifier {
    private final Activity myActivity;

    public AppNotifier(Activity activity) {
        myActivity = activity;
    }
}
