/*
 * Page widget for an FBReader view that adds two features to its base: a notice when a page turn
 * reaches the edge of the text, and a vertical pull gesture passed to a listener. Both scrolling
 * overrides look up the current view through ZLApplication, call handleEdgeScroll where needed,
 * and still start the base animation afterward. The pull gesture moves through onBkPress, onBkMove
 * and onBkRelease, which share the press point, the last raw Y and the pulling flag. While pulling
 * is set, manual scrolling is ignored. The three touch hooks do nothing unless push refresh is
 * enabled, and it is off by default.
 */
package com.raldavan.widget.epub;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewConfiguration;

import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

public class EpubReaderView extends ZLAndroidWidget {

    public EpubReaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EpubReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EpubReaderView(Context context) {
        super(context);
    }

    @Override
    public void startAnimatedScrolling(ZLViewEnums.PageIndex pageIndex, int x, int y, ZLViewEnums.Direction direction, int speed) {
        ZLView zlView = ZLApplication.Instance().getCurrentView();

        // The then-branch is empty, so edge handling is skipped only for a turn to another page
        // that the view can scroll to. A request for the current page, or for a page it cannot
        // reach, is reported as an edge.
        if (pageIndex != ZLViewEnums.PageIndex.current && zlView.canScroll(pageIndex)) { } else {
            handleEdgeScroll(pageIndex, zlView);
        }
        super.startAnimatedScrolling(pageIndex, x, y, direction, speed);
    }

    @Override
    public void startAnimatedScrolling(int x, int y, int speed) {
        ZLView zlView = ZLApplication.Instance().getCurrentView();
        // The animation provider chooses the target page from the release point, and an edge is
        // reported only when that page cannot be reached.
        ZLViewEnums.PageIndex pageIndex = getAnimationProvider().getPageToScrollTo(x, y);
        if (!zlView.canScroll(pageIndex)) {
            handleEdgeScroll(pageIndex, zlView);
        }
        super.startAnimatedScrolling(x, y, speed);
    }

    @Override
    public boolean drawFooter() {
        return false;
    }

    /**
     * Left is checked first, so when neither direction can scroll only onStartEdge fires.
     */
    private void handleEdgeScroll(ZLViewEnums.PageIndex pageIndex, ZLView zlView) {
        // A missing callback or a view that is not a text view is ignored, so the callback may
        // stay unset.
        if (scrollEdgeCallback == null || !(zlView instanceof ZLTextView)) {
            return;
        }
        ZLTextView textView = (ZLTextView) zlView;
        if (!textView.canScrollLeft(pageIndex)) {
            scrollEdgeCallback.onStartEdge();
        } else if (!textView.canScrollRight(pageIndex)) {
            scrollEdgeCallback.onEndEdge();
        }
    }

    @Override
    public boolean longTouchEnable() {
        return true;
    }

    @Override
    public boolean enableUserScrollNextPage() {
        return scrollEnabled;
    }

    private boolean scrollEnabled = true;

    public void setEnableScroll(boolean enable) {
        this.scrollEnabled = enable;
    }

    private boolean pulling;
    private int touchDownY;
    private int touchDownX;
    private int lastRawY;

    private boolean pushRefreshEnabled = false;

    @Override
    public void onBkRelease() {
        if (!pushRefreshEnabled) {
            return;
        }
        // Zero means no move has been seen yet, so the next pull measures its first step from its
        // own position.
        lastRawY = 0;
        if (pulling) {
            if (pullRefreshListener != null) {
                pullRefreshListener.onPressUp();
            }
        }
        pulling = false;
    }

    @Override
    public void onBkMove(int rawX, int rawY) {
        if (!pushRefreshEnabled) {
            return;
        }
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // A pull starts when the finger has moved down more than the touch slop from the press
        // point and has moved sideways less than twice the slop. After that, every move counts.
        // For example, with a slop of 8 and a press at (100,200), a move to (110,212) starts a
        // pull, because 12 > 8 and 10 < 16.
        if (pulling || ((rawY - touchDownY > slop) && (Math.abs(rawX - touchDownX) < slop * 2))) {
            pulling = true;
            // The offset is the change since the previous move, so the first move of a pull
            // reports 0. For example, moves to Y 212 and then 230 report 0 and then 18. A raw Y of
            // exactly 0 also reads as no previous move.
            int cy = lastRawY == 0 ? rawY : lastRawY;
            int scrollOffset = rawY - cy;
            lastRawY = rawY;
            if (pullRefreshListener != null) {
                pullRefreshListener.onPushRefresh(scrollOffset);
            }
        }
    }

    @Override
    public void onBkPress(int rawX, int rawY) {
        if (!pushRefreshEnabled) {
            return;
        }
        touchDownX = rawX;
        touchDownY = rawY;
        if (pullRefreshListener != null) {
            pullRefreshListener.onPress(rawX, rawY);
        }
    }

    @Override
    public void scrollManuallyTo(int xOffset, int yOffset) {
        // During a pull, manual page scrolling is dropped, so the movement reaches only the
        // listener.
        if (!pulling) {
            super.scrollManuallyTo(xOffset, yOffset);
        }
    }

    /**
     * onPress gets the raw press point, onPushRefresh gets each vertical step while pulling, and
     * onPressUp fires once when a pull ends.
     */
    public interface PullRefreshListener {
        void onPress(int rawX, int rawY);

        void onPressUp();

        void onPushRefresh(int offset);
    }

    private PullRefreshListener pullRefreshListener;

    public void setOnPullRefresh(PullRefreshListener l) {
        this.pullRefreshListener = l;
    }

    public void setPushRefreshEnable(boolean enable) {
        this.pushRefreshEnabled = enable;
    }

    private ScrollEdgeCallback scrollEdgeCallback;

    public void setScrollEdgeCallBack(ScrollEdgeCallback c) {
        this.scrollEdgeCallback = c;
    }
}
