// Stand-in for the e-book engine (not served): action "openStartScreen: the engine's start screen (not offered)".
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class StartScreenAction extends FBAndroidAction {
    public StartScreenAction(IReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        // not offered by the stand-in
    }
}
