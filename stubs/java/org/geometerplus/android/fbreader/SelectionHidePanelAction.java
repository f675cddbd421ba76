// Stand-in for the e-book engine (not served): action "selectionHidePanel: hides the selection panel".
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class SelectionHidePanelAction extends FBAndroidAction {
    public SelectionHidePanelAction(IReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        BaseActivity.IHideSelectionPanel();
    }
}
