// Stand-in for the e-book engine (not served): action "processHyperlink: the stand-in makes no hyperlink regions".
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class ProcessHyperlinkAction extends FBAndroidAction {
    public ProcessHyperlinkAction(IReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        // not offered by the stand-in
    }
}
