// Stand-in for the e-book engine (not served): action "plugins: engine plugins (not offered)".
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class InstallPluginsAction extends FBAndroidAction {
    public InstallPluginsAction(IReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        // not offered by the stand-in
    }
}
