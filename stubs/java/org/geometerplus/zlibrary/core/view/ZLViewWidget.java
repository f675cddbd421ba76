// Stand-in for the e-book engine (not served): the on-screen widget that shows the current view.
package org.geometerplus.zlibrary.core.view;

public interface ZLViewWidget {
    void reset();

    void repaint();

    void scrollManuallyTo(int x, int y);

    void startAnimatedScrolling(ZLViewEnums.PageIndex pageIndex, int x, int y, ZLViewEnums.Direction direction, int speed);

    void startAnimatedScrolling(ZLViewEnums.PageIndex pageIndex, ZLViewEnums.Direction direction, int speed);

    void startAnimatedScrolling(int x, int y, int speed);
}
