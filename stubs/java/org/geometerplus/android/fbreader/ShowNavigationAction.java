// Stand-in for the e-book engine (not served): action "navigate: asks the host to navigate (the app toggles its menu)".
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class ShowNavigationAction extends FBAndroidAction {
    public ShowNavigationAction(IReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        BaseActivity.INavigate();
    }
}
