// Stand-in for the e-book engine (not served): action "toc: the engine's contents screen (not offered; the app shows its own catalog)".
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class ShowTOCAction extends FBAndroidAction {
    public ShowTOCAction(IReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        // not offered by the stand-in
    }
}
