// Stand-in for the e-book engine (not served): action "video: the stand-in shows no video".
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class OpenVideoAction extends FBAndroidAction {
    public OpenVideoAction(IReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        // not offered by the stand-in
    }
}
