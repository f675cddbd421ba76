// Stand-in for the e-book engine (not served): action "networkLibrary: the engine's network library (not offered)".
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class ShowNetworkLibraryAction extends FBAndroidAction {
    public ShowNetworkLibraryAction(IReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        // not offered by the stand-in
    }
}
