// Stand-in for the e-book engine (not served): decides which page a drag or tap goes to (pages turn without animation).
package org.geometerplus.zlibrary.ui.android.view.animation;

import android.view.View;

import org.geometerplus.zlibrary.core.view.ZLViewEnums;

public class AnimationProvider {
    private final View myView;
    private boolean myStarted;
    private int myStartX;

    public AnimationProvider(View view) {
        myView = view;
    }

    public void startManualScrolling(int x, int y) {
        myStarted = true;
        myStartX = x;
    }

    public void terminate() {
        myStarted = false;
    }

    /** After a drag: the next page when dragged to the left. Otherwise by the half of the widget. */
    public ZLViewEnums.PageIndex getPageToScrollTo(int x, int y) {
        if (myStarted && x != myStartX) {
            return x < myStartX ? ZLViewEnums.PageIndex.next : ZLViewEnums.PageIndex.previous;
        }
        return x > myView.getWidth() / 2 ? ZLViewEnums.PageIndex.next : ZLViewEnums.PageIndex.previous;
    }
}
