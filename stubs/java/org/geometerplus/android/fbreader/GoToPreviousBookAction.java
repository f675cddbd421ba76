// Stand-in for the e-book engine (not served): action "goToPreviousBook: the engine's recent books (not offered)".
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class GoToPreviousBookAction extends FBAndroidAction {
    public GoToPreviousBookAction(IReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        // not offered by the stand-in
    }
}
