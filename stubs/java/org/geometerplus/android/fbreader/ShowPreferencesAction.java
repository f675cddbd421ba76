// Stand-in for the e-book engine (not served): action "preferences: the engine's settings screen (not offered; the app has its own)".
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class ShowPreferencesAction extends FBAndroidAction {
    public ShowPreferencesAction(IReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        // not offered by the stand-in
    }
}
