// Stand-in for the e-book engine (not served): runs an engine plugin given by URI (plugins are not offered).
package org.geometerplus.android.fbreader;

import android.net.Uri;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class RunPluginAction extends FBAndroidAction {
    private final Uri myUri;

    public RunPluginAction(IReader baseActivity, FBReaderApp fbreader, Uri uri) {
        super(baseActivity, fbreader);
        myUri = uri;
    }

    @Override
    protected void run(Object... params) {
        // not offered by the stand-in
    }
}
