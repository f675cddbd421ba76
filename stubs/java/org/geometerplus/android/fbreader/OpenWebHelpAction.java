// Stand-in for the e-book engine (not served): action "help: the engine's web help (not offered)".
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class OpenWebHelpAction extends FBAndroidAction {
    public OpenWebHelpAction(IReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        // not offered by the stand-in
    }
}
