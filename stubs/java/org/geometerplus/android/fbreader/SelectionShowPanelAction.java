// Stand-in for the e-book engine (not served): action "selectionShowPanel: shows the selection panel".
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class SelectionShowPanelAction extends FBAndroidAction {
    public SelectionShowPanelAction(IReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    public boolean isEnabled() {
        return !Reader.getTextView().isSelectionEmpty();
    }

    @Override
    protected void run(Object... params) {
        BaseActivity.IShowSelectionPanel();
    }
}
