// Stand-in for the e-book engine (not served): the page navigation panel (the app has its own seek bar: no panel).
package org.geometerplus.android.fbreader;

import android.widget.RelativeLayout;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public final class NavigationPopup extends PopupPanel {
    public static final String ID = "NavigationPopup";

    public NavigationPopup(FBReaderApp fbReader) {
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

    public void runNavigation() {
    }
}
