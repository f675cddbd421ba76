// Stand-in for the e-book engine (not served): action "selectionTranslate: dictionaries are not offered; clears the selection".
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class SelectionTranslateAction extends FBAndroidAction {
    public SelectionTranslateAction(IReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        Reader.getTextView().clearSelection();
        Reader.repaintWidget();
    }
}
