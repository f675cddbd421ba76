// Stand-in for the e-book engine (not served): action "displayBookPopup: book popups of network catalogs (not offered)".
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class DisplayBookPopupAction extends FBAndroidAction {
    public DisplayBookPopupAction(IReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        // not offered by the stand-in
    }
}
