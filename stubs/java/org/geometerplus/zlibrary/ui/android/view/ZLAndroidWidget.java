// Stand-in for the e-book engine (not served): the reader widget: draws the current page, turns pages on tap/drag, selects on long press.
package org.geometerplus.zlibrary.ui.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.ui.android.view.animation.AnimationProvider;

/**
 * Tap: left third previous page, right third next page, middle "navigate" (ZLTextView decides).
 * Horizontal drag: next/previous page. Long press: selects a sentence, dragging stretches it,
 * release runs "selectionShowPanel". Paging forward by the user is refused (and "trialEnd" run)
 * while enableUserScrollNextPage() is false. Each turn, and the first page of a book just opened,
 * is reported to the PageChangedListener.
 */
public class ZLAndroidWidget extends View implements ZLViewWidget {
    public interface PageChangedListener {
        void changed();
    }

    private static final int SPEED = 7;

    private final AnimationProvider myAnimationProvider = new AnimationProvider(this);
    private PageChangedListener myPageChangedListener;
    private ZLTextModel myReportedModel;
    private int myDownX;
    private int myDownY;
    private boolean myMoved;
    private boolean myManualScroll;
    private boolean mySelecting;

    private final Runnable myPageReport = new Runnable() {
        public void run() {
            if (myPageChangedListener != null) {
                myPageChangedListener.changed();
            }
        }
    };

    private final Runnable myLongPressAction = new Runnable() {
        public void run() {
            final ZLTextView view = textView();
            if (view != null && !myMoved && view.selectSentenceAt(myDownX, myDownY)) {
                mySelecting = true;
                invalidate();
            }
        }
    };

    public ZLAndroidWidget(Context context) {
        super(context);
    }

    public ZLAndroidWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZLAndroidWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private static ZLTextView textView() {
        final ZLApplication application = ZLApplication.Instance();
        final ZLView view = application != null ? application.getCurrentView() : null;
        return view instanceof ZLTextView ? (ZLTextView) view : null;
    }

    public void setPageChangedListener(PageChangedListener listener) {
        myPageChangedListener = listener;
    }

    public AnimationProvider getAnimationProvider() {
        return myAnimationProvider;
    }

    // ---- hooks for subclasses ----

    /** Whether the page number is drawn at the bottom. */
    public boolean drawFooter() {
        return true;
    }

    public boolean longTouchEnable() {
        return true;
    }

    public boolean enableUserScrollNextPage() {
        return true;
    }

    /** Touch down, with screen coordinates. */
    public void onBkPress(int rawX, int rawY) {
    }

    public void onBkMove(int rawX, int rawY) {
    }

    public void onBkRelease() {
    }

    // ---- ZLViewWidget ----

    public void reset() {
        postInvalidate();
        final ZLTextView view = textView();
        if (view != null && view.getModel() != myReportedModel) {
            myReportedModel = view.getModel();
            post(myPageReport);
        }
    }

    public void repaint() {
        postInvalidate();
    }

    /** A drag is under way; the page follows on release. */
    public void scrollManuallyTo(int x, int y) {
        // The drag point is ignored, so the page does not follow the finger during a drag in this
        // stub; the library's widget moves the page image with each scrollManuallyTo call.
        myManualScroll = true;
    }

    /**
     * Start point, direction and speed are ignored, and the page changes at once through turn();
     * the library's widget animates the turn from this point at the given speed.
     */
    public void startAnimatedScrolling(ZLViewEnums.PageIndex pageIndex, int x, int y, ZLViewEnums.Direction direction, int speed) {
        turn(pageIndex);
    }

    /**
     * Direction and speed are ignored here too, and no animation runs, unlike the library, which
     * animates the turn.
     */
    public void startAnimatedScrolling(ZLViewEnums.PageIndex pageIndex, ZLViewEnums.Direction direction, int speed) {
        turn(pageIndex);
    }

    /**
     * Only the target page is taken from the provider, either by drag direction or by which half
     * of the widget x falls in; speed is ignored and the turn is instant, unlike the library's
     * animated scroll.
     */
    public void startAnimatedScrolling(int x, int y, int speed) {
        turn(myAnimationProvider.getPageToScrollTo(x, y));
    }

    private void turn(ZLViewEnums.PageIndex pageIndex) {
        final ZLTextView view = textView();
        if (view != null && view.turnPage(pageIndex)) {
            postInvalidate();
            if (myPageChangedListener != null) {
                myPageChangedListener.changed();
            }
        }
    }

    // ---- drawing ----

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final ZLTextView view = textView();
        if (view != null && view.getModel() != null && view.setSize(w, h)) {
            post(myPageReport);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final ZLTextView view = textView();
        if (view == null) {
            canvas.drawColor(Color.WHITE);
            return;
        }
        view.setSize(getWidth(), getHeight());
        view.paint(canvas, drawFooter());
    }

    // ---- touch ----

    private void userTurn(ZLViewEnums.PageIndex pageIndex, int x, int y, boolean dragged) {
        if (pageIndex == ZLViewEnums.PageIndex.next && !enableUserScrollNextPage()) {
            final ZLApplication application = ZLApplication.Instance();
            if (application != null) {
                application.runAction("trialEnd");
            }
        } else if (dragged) {
            startAnimatedScrolling(x, y, SPEED);
        } else {
            startAnimatedScrolling(pageIndex, x, y, ZLViewEnums.Direction.rightToLeft, SPEED);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final ZLTextView view = textView();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                myDownX = x;
                myDownY = y;
                myMoved = false;
                myManualScroll = false;
                mySelecting = false;
                myAnimationProvider.terminate();
                onBkPress((int) event.getRawX(), (int) event.getRawY());
                if (longTouchEnable()) {
                    postDelayed(myLongPressAction, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                onBkMove((int) event.getRawX(), (int) event.getRawY());
                if (mySelecting) {
                    if (view != null) {
                        view.extendSelectionTo(x, y);
                    }
                    invalidate();
                    return true;
                }
                final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!myMoved && (Math.abs(x - myDownX) > slop || Math.abs(y - myDownY) > slop)) {
                    myMoved = true;
                    removeCallbacks(myLongPressAction);
                    myAnimationProvider.startManualScrolling(myDownX, myDownY);
                }
                if (myMoved) {
                    scrollManuallyTo(x, y);
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                removeCallbacks(myLongPressAction);
                onBkRelease();
                final ZLApplication application = ZLApplication.Instance();
                final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                final int dx = x - myDownX;
                if (mySelecting) {
                    mySelecting = false;
                    if (application != null) {
                        application.runAction("selectionShowPanel");
                    }
                } else if (myMoved) {
                    if (myManualScroll && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(y - myDownY)) {
                        userTurn(myAnimationProvider.getPageToScrollTo(x, y), x, y, true);
                    }
                } else if (view != null) {
                    final ZLViewEnums.PageIndex pageIndex = view.onFingerSingleTap(x, y);
                    if (pageIndex != null) {
                        userTurn(pageIndex, x, y, false);
                    }
                    postInvalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(myLongPressAction);
                onBkRelease();
                mySelecting = false;
                return true;
            default:
                return true;
        }
    }
}
