// Stand-in for the e-book engine (not served): a view the application shows in its widget.
package org.geometerplus.zlibrary.core.view;

import org.geometerplus.zlibrary.core.application.ZLApplication;

public abstract class ZLView implements ZLViewEnums {
    public final ZLApplication Application;

    protected ZLView(ZLApplication application) {
        Application = application;
    }

    public abstract boolean canScroll(PageIndex index);
}
