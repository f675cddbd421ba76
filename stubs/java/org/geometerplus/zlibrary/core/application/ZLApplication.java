// Stand-in for the e-book engine (not served): the application singleton with its window, view, actions and popups.
package org.geometerplus.zlibrary.core.application;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;

public abstract class ZLApplication {
    private static volatile ZLApplication ourInstance;

    public static ZLApplication Instance() {
        return ourInstance;
    }

    private volatile ZLApplicationWindow myWindow;
    private volatile ZLView myView;
    private final Map<String, ZLAction> myIdToActionMap = new HashMap<String, ZLAction>();
    private final Map<String, PopupPanel> myPopups = new HashMap<String, PopupPanel>();
    private volatile PopupPanel myActivePopup;

    protected ZLApplication() {
        ourInstance = this;
    }

    protected final void setView(ZLView view) {
        myView = view;
        repaintWidget();
    }

    public final ZLView getCurrentView() {
        return myView;
    }

    public final void setWindow(ZLApplicationWindow window) {
        myWindow = window;
    }

    protected final ZLApplicationWindow getWindow() {
        return myWindow;
    }

    public void initWindow() {
        repaintWidget();
    }

    public final ZLViewWidget getViewWidget() {
        final ZLApplicationWindow window = myWindow;
        return window != null ? window.getViewWidget() : null;
    }

    public final void repaintWidget() {
        final ZLViewWidget widget = getViewWidget();
        if (widget != null) {
            widget.repaint();
        }
    }

    public final void addAction(String actionId, ZLAction action) {
        myIdToActionMap.put(actionId, action);
    }

    public final void removeAction(String actionId) {
        myIdToActionMap.remove(actionId);
    }

    public final void runAction(String actionId, Object... params) {
        final ZLAction action = myIdToActionMap.get(actionId);
        if (action != null) {
            action.checkAndRun(params);
        }
    }

    public final PopupPanel getPopupById(String id) {
        return myPopups.get(id);
    }

    public final Collection<PopupPanel> popupPanels() {
        return myPopups.values();
    }

    public final PopupPanel getActivePopup() {
        return myActivePopup;
    }

    public final void showPopup(String id) {
        hideActivePopup();
        final PopupPanel popup = myPopups.get(id);
        myActivePopup = popup;
        if (popup != null) {
            popup.show_();
        }
    }

    public final void hideActivePopup() {
        final PopupPanel popup = myActivePopup;
        myActivePopup = null;
        if (popup != null) {
            popup.hide_();
        }
    }

    /** Runs the work at once and then the UI follow-up; the stand-in opens books synchronously. */
    public interface SynchronousExecutor {
        void execute(Runnable action, Runnable uiPostAction);
    }

    public static abstract class ZLAction {
        public boolean isEnabled() {
            return true;
        }

        public final boolean checkAndRun(Object... params) {
            if (!isEnabled()) {
                return false;
            }
            run(params);
            return true;
        }

        protected abstract void run(Object... params);
    }

    public static abstract class PopupPanel {
        protected final ZLApplication Application;

        protected PopupPanel(ZLApplication application) {
            application.myPopups.put(getId(), this);
            Application = application;
        }

        public abstract String getId();

        protected abstract void update();

        protected abstract void show_();

        protected abstract void hide_();
    }
}
