// Stand-in for the e-book engine (not served): the text search panel (search is not offered: no panel).
package org.geometerplus.android.fbreader;

import android.widget.RelativeLayout;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public final class TextSearchPopup extends PopupPanel {
    public static final String ID = "TextSearchPopup";

    public TextSearchPopup(FBReaderApp fbReader) {
        super(fbReader);
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    protected void update() {
    }

    @Override
    public void createControlPanel(IReader activity, RelativeLayout root) {
    }
}
