// Stand-in for the e-book engine (not served): action "bookInfo: the engine's book info screen (not offered)".
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class ShowBookInfoAction extends FBAndroidAction {
    public ShowBookInfoAction(IReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        // not offered by the stand-in
    }
}
