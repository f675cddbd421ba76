// Stand-in for the e-book engine (not served): action "menu: opens the host's options menu".
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class ShowMenuAction extends FBAndroidAction {
    public ShowMenuAction(IReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        BaseActivity.IOpenOptionsMenu();
    }
}
