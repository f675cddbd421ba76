// Stand-in for the e-book engine (not served): action "search: text search (not offered)".
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class SearchAction extends FBAndroidAction {
    public SearchAction(IReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        // not offered by the stand-in
    }
}
