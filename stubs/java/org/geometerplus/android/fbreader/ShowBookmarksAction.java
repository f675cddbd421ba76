// Stand-in for the e-book engine (not served): action "bookmarks: the engine's bookmarks screen (not offered; the app shows its own notes)".
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class ShowBookmarksAction extends FBAndroidAction {
    public ShowBookmarksAction(IReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        // not offered by the stand-in
    }
}
