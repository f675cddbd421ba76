// Stand-in for the e-book engine (not served): a popup panel placed in the reader's root layout.
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;

/** The panel view is made by createControlPanel the first time the popup shows for a host and root. */
public abstract class PopupPanel extends ZLApplication.PopupPanel {
    protected volatile SimplePopupWindow myWindow;
    private volatile IReader myActivity;
    private volatile RelativeLayout myRoot;

    protected PopupPanel(FBReaderApp fbReader) {
        super(fbReader);
    }

    public abstract void createControlPanel(IReader activity, RelativeLayout root);

    public IReader getActivity() {
        return myActivity;
    }

    public final void setPanelInfo(IReader activity, RelativeLayout root) {
        if (activity != myActivity || root != myRoot) {
            removeWindow();
        }
        myActivity = activity;
        myRoot = root;
    }

    @Override
    protected void show_() {
        if (myWindow == null && myActivity != null && myRoot != null) {
            createControlPanel(myActivity, myRoot);
        }
        if (myWindow != null) {
            myWindow.show();
            update();
        }
    }

    @Override
    protected void hide_() {
        if (myWindow != null) {
            myWindow.hide();
        }
    }

    private void removeWindow() {
        final SimplePopupWindow window = myWindow;
        myWindow = null;
        if (window != null && window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
    }

    /** Drops the panel views made in this activity (it is stopping); they are made again when needed. */
    public static void removeAllWindows(ZLApplication application, Activity activity) {
        for (ZLApplication.PopupPanel popup : application.popupPanels()) {
            if (popup instanceof PopupPanel) {
                final SimplePopupWindow window = ((PopupPanel) popup).myWindow;
                if (window != null && window.getContext() == activity) {
                    ((PopupPanel) popup).removeWindow();
                }
            }
        }
    }
}
