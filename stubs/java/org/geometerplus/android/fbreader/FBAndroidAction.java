// Stand-in for the e-book engine (not served): base of the reader actions, bound to the app's reader host (IReader).
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;

public abstract class FBAndroidAction extends ZLApplication.ZLAction {
    protected final IReader BaseActivity;
    protected final FBReaderApp Reader;

    protected FBAndroidAction(IReader baseActivity, FBReaderApp fbreader) {
        BaseActivity = baseActivity;
        Reader = fbreader;
    }
}
