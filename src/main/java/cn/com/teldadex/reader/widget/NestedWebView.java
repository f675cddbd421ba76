package cn.com.teldadex.reader.widget;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.OverScroller;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.graphics.Insets;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.q1_2;
import androidx.core.view.r1_2;

import callback.CommandHandler;
import cn.com.teldadex.epub.R;
import cn.com.teldadex.reader.common.decoration.Decoration;
import cn.com.teldadex.reader.common.location.Locator;
import cn.com.teldadex.reader.listener.OnReadListener;
import cn.com.teldadex.reader.model.ClickEvent;
import cn.com.teldadex.reader.model.Selection;
import cn.com.teldadex.util.ParseUtils;
import cn.com.teldadex.util.UriUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class NestedWebView extends WebRenderView implements q1_2, r1_2 {
    /**
     * One of the SCROLL_STATE_* values; written only through setScrollState and read by the touch,
     * fling and page-counting code, where updateCurrentPage does its work only while the state is
     * IDLE.
     */
    int scrollState;
    /**
     * URL given to onPageStarted for the chapter now loading; handleInteractiveTap uses the part
     * before its last '/' as the base for relative image paths.
     */
    String currentUrl;
    /**
     * Created lazily by getScrollingChildHelper; the nested-scrolling methods below all reach the
     * helper through that getter, so it exists even on the first call.
     */
    NestedScrollingChildHelper scrollingHelper;
    int pagerMode;
    /**
     * The minimum distance between touch events which will be considered a scroll. In pixels.
     */
    private int touchSlop = 0;

    /**
     * The minimum velocity for the starting of a fling event. In pixels per second
     */
    private int minFlingVelocity;

    /**
     * The maximum velocity for the end of a fling event. In pixels per second
     */
    private int maxFlingVelocity;
    /**
     * The minimum distance for completion of a fling event. In pixels.
     */
    private int minFlingDistance;

    /**
     * IDLE when no gesture or animation runs, DRAGGING while a finger moves the content, SETTLING
     * while smoothScrollToX or a fling animates the scroller.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;
    /**
     * Zero-based index of the page the view is on or moving to; setCurrentPage changes it before
     * its scroll animation starts, and updateCurrentPage recomputes it from scrollX when idle.
     */
    private int currentPage = 0;
    /**
     * Obtained lazily by getVelocityTracker and cleared, not recycled, between gestures, so one
     * tracker serves all gestures.
     */
    private VelocityTracker velocityTracker;
    private OnReadListener readListener;
    // WebView url load status
    boolean pageLoaded = false;
    // 值 [0,1]
    private final Interpolator scrollInterpolator = new Interpolator() {
        // Quintic ease-out for the OverScroller: with u = t - 1 it returns u^5 + 1, so t = 0 gives
        // 0, t = 0.5 gives 0.96875 and t = 1 gives 1, putting most of the motion at the start.
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };
    /**
     * Maps a ratio t in [0,1] to a small symmetric value used by smoothScrollToX to stretch the
     * snap distance: t = 0.5 gives 0, t = 1 gives sin(0.2356), about 0.233, and t = 0 about
     * -0.233.
     */
    private double sineEase(float t) {
        float t2 = (float) ((t - .5f) * 0.4712389167638204);
        return Math.sin(t2);
    }
    /**
     * Drives both page snaps (startScroll in smoothScrollToX) and vertical flings (fling in
     * flingToPage); created in initView with scrollInterpolator and advanced by computeScroll.
     */
    private OverScroller scroller;
    /**
     * Tracker velocities captured when a drag starts, negated so a positive value means movement
     * toward the next page or further down.
     */
    int flingVelocityX = 0;
    int flingVelocityY = 0;
    // 0 水平, 1 垂直
    int orientation = 0;
    /**
     * Touch coordinates rounded to the nearest pixel: downX/downY where the gesture began,
     * lastX/lastY the previous move point shifted by nested offsets, releaseX where the finger
     * lifted; flingToPage measures the swipe as downX - releaseX.
     */
    int downY, lastY, downX, lastX, releaseX;
    /**
     * Offset by which this view moved in the window during the latest nested pre-scroll or scroll
     * dispatch, written through the helper.
     */
    private final int[] nestedOffset = new int[2];
    /**
     * Sum of nestedOffset over the current gesture, reset on ACTION_DOWN; onTouchEvent shifts each
     * tracked event by it so the velocity tracker sees coordinates unaffected by the parent moving
     * this view.
     */
    private final int[] nestedOffsetTotal = new int[2];
    /**
     * Scratch array reused for consumed distances in both pre-scroll and scroll dispatches;
     * callers zero it before each use.
     */
    final int[] nestedConsumed = new int[2];
    /**
     * Set to selectionCallback in initView and handed to startActionMode in place of the caller's
     * callback.
     */
    private ActionMode.Callback actionModeCallback;
    /**
     * When true, an interrupted smooth scroll restarts from the scroller's current x instead of
     * its start x; smoothScrollToX sets it back to false once a new animation starts.
     */
    boolean scrollFromCurrent = false;

    /**
     * Name under which this view is exposed to page script; initView registers it with the same
     * literal "Android".
     */
    protected static final String JS_INTERFACE_NAME = "Android";

    /**
     * Takes the text after the first '#' as an element id and scrolls to it without animation, so
     * "#note1" scrolls to "note1"; null, a one-character href, an href with no '#' or one ending
     * in '#' return false.
     */
    private boolean scrollToFragment(String href) {
        if (TextUtils.isEmpty(href) || href.length() < 2) {
            return false;
        }
        int index = href.indexOf("#");
        if (index < 0) {
            return false;
        }
        String fid = href.substring(index + 1);
        if (TextUtils.isEmpty(fid)) {
            return false;
        }
        scrollToElementId(fid, false);
        return true;
    }

    /**
     * Offers a note-reference href to the read listener; with no listener the link counts as
     * unhandled.
     */
    private boolean handleNoteLink(String href) {
        if (readListener != null) {
            return readListener.onDecorationClick(href);
        }
        return false;
    }

    /**
     * Passes an absolute or rebuilt link to the listener's onLinkClick; returns false when no
     * listener is set.
     */
    private boolean handleLink(String href) {
        if (readListener != null) {
            return readListener.onLinkClick(this,href);
        }
        return false;
    }

    /**
     * Turns the tapped interactive element's HTML into a Jsoup Document and handles two cases:
     * when the "img" lookup yields an element its src is opened as a link, otherwise an "a[href]"
     * element whose href starts with '#' is tried as a note reference and then as an in-chapter
     * fragment. An empty interactive element, or anything else, returns false so onTap falls
     * through to the listener's onSingleTap.
     */
    private boolean handleInteractiveTap(ClickEvent clickEvent) {
        String interactive = clickEvent.getInteractiveElement();
        clickEvent.getTargetElement();
        if (TextUtils.isEmpty(clickEvent.getInteractiveElement())) {
            return false;
        }
        Document document = Jsoup.m(interactive);
        Element element = document.l2("img").I();
        if (element != null) {
            String src = element.h("src");
            // An absolute src, one with a scheme, is passed on unchanged.
            if (Uri.parse(src).isAbsolute()) {
                return handleLink(src);
            }
            String baseUrl = "";
            if (currentUrl != null && currentUrl.lastIndexOf('/') >= 0) {
                baseUrl = currentUrl.substring(0, currentUrl.lastIndexOf('/'));
            }
            String linkUri = String.format("%s/%s", baseUrl, src);
            Uri uri = Uri.parse(linkUri);
            uri = UriUtils.normalize(uri);
            String s = uri.toString();
            return handleLink(s);
        } else if ((element = document.l2("a[href]").I()) != null) {
            String href = element.h("href");
            boolean handled = false;
            // 注释锚点
            if (href.startsWith("#")) {
                // When the "a[epub:type=noteref]" lookup finds an element the listener gets the
                // first chance at the href; if it declines, or there is no noteref, the fragment
                // is scrolled to instead.
                Element noteRef = document.l2("a[epub:type=noteref]").I();
                if (noteRef != null) {
                    handled = handleNoteLink(href);
                }
                if (!handled) {
                    handled = scrollToFragment(href);
                }
            }
            // An href not starting with '#' is left unhandled here.
            return handled;
        }
        return false;
    }

    /**
     * Acts only while SETTLING: an unfinished animation is aborted, which moves the scroller to
     * its final x and y, and the view jumps there at once instead of stopping part way.
     */
    private void settleScroller(boolean continueSettling) {
        if (scrollState != SCROLL_STATE_SETTLING) {
            return;
        }
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            if (x != oldX || y != oldY) {
                this.scrollTo(x, y);
            }
        }
    }

    /**
     * Clears rather than recycles the tracker so it can be reused, and ends the touch-type nested
     * scroll begun on ACTION_DOWN.
     */
    private void resetVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
        }
        stopNestedScroll(ViewCompat.TYPE_TOUCH);
    }

    /**
     * Recomputes the page index as scrollX divided by page width, only while idle and with a
     * positive width; scrollX 2160 at width 1080 gives page 2. Returns true only when the index
     * changed and, unlike setCurrentPage, does not notify the listener.
     */
    private boolean updateCurrentPage() {
        int currentPage;
        if (scrollState == SCROLL_STATE_IDLE) {
            int contentWidth = computeHorizontalScrollRange();
            int pageWidth = computeHorizontalScrollExtent();
            int pageOffset = computeHorizontalScrollOffset();
            if (pageWidth > 0) {
                currentPage = getScrollX() / pageWidth;
                if (this.currentPage != currentPage) {
                    this.currentPage = currentPage;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets script, storage, zoom and layout options for the chapter view; called from initView
     * after the two clients are attached.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebSettings(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        // A fixed text zoom of 100 means the system font scale is not applied to page text.
        webSettings.setTextZoom(100);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Database files go under the app cache directory in a folder named "xweb_cache".
        File appCacheDir = new File(webView.getContext().getCacheDir(), "xweb_cache");
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(appCacheDir.getAbsolutePath());
        webSettings.setAllowContentAccess(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setSavePassword(false);
        // File URLs may be loaded, but script in a file page may not read other file URLs or
        // cross-origin content.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Default zoom follows screen density: up to DENSITY_LOW (120 dpi) uses CLOSE,
        // DENSITY_HIGH (240 dpi) or more uses FAR, and values between, such as 160 dpi, use
        // MEDIUM.
        int densityDpi = getContext().getResources().getDisplayMetrics().densityDpi;
        webSettings.setDefaultZoom(densityDpi <= DisplayMetrics.DENSITY_LOW
                ? WebSettings.ZoomDensity.CLOSE : (densityDpi >= DisplayMetrics.DENSITY_HIGH ?
                WebSettings.ZoomDensity.FAR : WebSettings.ZoomDensity.MEDIUM));
        webSettings.setSupportMultipleWindows(false);
        webSettings.setBlockNetworkImage(false);
        // Single-column layout together with a wide viewport and overview mode fits the page to
        // the view width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setNeedInitialFocus(true);
        // 播放插件
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // 给默认编码
        webSettings.setDefaultTextEncodingName("utf-8");
        // 字体
        webSettings.setDefaultFontSize(16);
        webSettings.setMinimumFontSize(10);
        // 是否启用地理定位
        webSettings.setGeolocationEnabled(true);
        // Mixed content is always allowed, so http resources load inside https pages.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }

    /**
     * Each constructor passes the context through getSafeContext before the WebView is built and
     * then runs initView.
     */
    public NestedWebView(@NonNull Context context) {
        super(getSafeContext(context));
        initView();
    }

    public NestedWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(getSafeContext(context), attrs);
        initView();
    }

    public NestedWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(getSafeContext(context), attrs, defStyleAttr);
        initView();
    }

    /**
     * On API 21 and 22 (LOLLIPOP and LOLLIPOP_MR1) the WebView is built with the application
     * context instead of the given one; other API levels use the context as passed.
     */
    private static Context getSafeContext(@NonNull Context context) {
        // 在 API 21 和 API 22 上改用应用程序上下文。
        int sdkInt = android.os.Build.VERSION.SDK_INT;
        if (sdkInt == android.os.Build.VERSION_CODES.LOLLIPOP || sdkInt == android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            return context.getApplicationContext();
        }
        return context;
    }

    /**
     * Receiver for all forwarded WebView and Chrome client events; while it is null the forwarding
     * methods do nothing and the boolean ones return false or null.
     */
    protected CommandHandler webCallback;

    /**
     * Replaces any earlier handler; null stops forwarding.
     */
    @Override
    public void registerWebCallback(CommandHandler callback) {
        this.webCallback = callback;
    }

    @Override
    public void setOnReadListener(OnReadListener listener) {
        this.readListener = listener;
    }

    @Override
    protected void setPagerMode(int mode) {
        this.pagerMode = mode;
    }

    /**
     * Hook called by scrollByNested with the distance this view itself scrolled; it does nothing
     * here.
     */
    void onNestedScrollDelta(int dx, int dy) {

    }

    /**
     * Only place that writes scrollState; setting the current state again is ignored.
     */
    private void setScrollState(int state) {
        if (scrollState == state) {
            return;
        }
        scrollState = state;
    }

    /**
     * Ends a gesture: clears velocity, stops the touch nested scroll and returns to IDLE.
     */
    private void resetTouchState() {
        resetVelocityTracker();
        setScrollState(SCROLL_STATE_IDLE);
    }

    /**
     * Starts the settle animation for a released gesture. Horizontally it picks the neighbour page
     * from swipe distance and velocity and snaps to it; vertically it flings the scroller between
     * 0 and content height minus view height, e.g. 0..3000 for content 4000 px tall in a 1000 px
     * view.
     */
    void flingToPage(int velocityX, int velocityY) {
        setScrollState(SCROLL_STATE_SETTLING);
        Log.i("kkkrrr", "WebRenderView fling velocityX:" + velocityX + " velocityY:" + velocityY + " mCurrPage:" + currentPage + " mMainOrientation：" + orientation);
        if (orientation == 0) {
            int distance = downX - releaseX;
            int targetPage = computeTargetPage(currentPage, flingVelocityX, velocityX, distance);
            // Targets outside 0..pages-1 are dropped, so a swipe past the first or last page
            // starts no page animation.
            if (targetPage >= 0 && targetPage < getNumPages()) {
                // A drag during which page script reported a selection change with noSelection set
                // snaps back to the current page with no velocity instead of turning it.
                if (selectionFinished && selectionChanged) {
                    setCurrentPage(currentPage, true, 0);
                } else {
                    setCurrentPage(targetPage, true, velocityX);
                }
            }
        } else { // 如果主要方向是垂直的，则在 web 视图内滚动
            int contentHeight = computeVerticalScrollRange();
            int height = computeVerticalScrollExtent();
            int currY = computeVerticalScrollOffset();
            scroller.fling(0, getScrollY(), 0, velocityY,
                    0, 0,
                    0, contentHeight - height);
            ViewCompat.t1(this);
        }
    }

    /**
     * Moves one page only when both the swipe distance and the velocity pass their minimums, and
     * the sign of velocity picks the direction, negative meaning the previous page. With
     * minFlingDistance 75 and minFlingVelocity 150, distance 200 and velocity 900 give startPage +
     * 1, while distance 40 keeps startPage.
     */
    private int computeTargetPage(int startPage, int lastVelocity, int velocity, int distance) {
        int targetPage = startPage;
        if (Math.abs(distance) > minFlingDistance && Math.abs(velocity) > minFlingVelocity) {
            targetPage = velocity < 0 ? startPage - 1 : startPage + 1;
        }
        return targetPage;
    }

    /**
     * Scrolls horizontally by dx after clamping it to the content with computeScrollChange and
     * returns the amount actually scrolled, which scrollByNested reports to the parent.
     */
    int scrollHorizontallyBy(int dx, MotionEvent ev) {
        int contentWidth = computeHorizontalScrollRange();
        int pageWidth = computeHorizontalScrollExtent();
        int currentPageOffset = computeHorizontalScrollOffset();
        dx = computeScrollChange(dx, contentWidth, pageWidth, currentPageOffset, 0);
        scrollBy(dx, 0);
        return dx;
    }

    /**
     * Vertical counterpart of scrollHorizontallyBy: clamps dy to the content, scrolls, and returns
     * the consumed amount.
     */
    int scrollVerticallyBy(int dy, MotionEvent ev) {
        int fullDistance = computeVerticalScrollRange();
        int actualDistance = computeVerticalScrollExtent();
        int currentOffset = computeVerticalScrollOffset();
        int consumed = computeScrollChange(dy, fullDistance, actualDistance, currentOffset, 1);
        scrollBy(0, consumed);
        Log.i("kkkrrr", "scrollVerticallyBy dy:" + dy + " canScrollV(1):" + canScrollVertically(1) + " canScrollV(-1):" + canScrollVertically(-1) + " consume:" + consumed);
        return consumed;
    }

    /**
     * @param dScroll   The dx or dy which is requested to change.
     * @param fullDistance    The scrollRange
     * @param actualDistance The scrollExtent
     * @param currentOffset       The scrollOffset
     * @param which     0 for horizontal, 1 for vertical
     * @return The actual dScroll for scrolling
     */
    private int computeScrollChange(int dScroll, int fullDistance, int actualDistance, int currentOffset, int which) {
        // Clamps a requested delta to what can still scroll in that direction. Forward it is at
        // most range - offset - extent: range 5000, extent 1000, offset 3800 and dScroll 500 give
        // 200. Backward it stops at -offset: offset 100 and dScroll -300 give -100. Zero, or a
        // delta toward an edge the view cannot scroll past, gives 0.
        int distance = dScroll;
        boolean canScrollForward = which == 0 ? canScrollHorizontally(1) : canScrollVertically(1);
        if (dScroll > 0 && canScrollForward) {
            distance = Math.min(fullDistance - currentOffset - actualDistance, dScroll);
        } else if (dScroll < 0 && (which == 0 ? canScrollHorizontally(-1) : canScrollVertically(-1))) {
            if (currentOffset + dScroll < 0) {
                distance = -currentOffset;
            }
        } else {
            distance = 0;
        }
        return distance;
    }

    /**
     * Applies each non-zero axis in turn, horizontal first, and reports what each consumed in
     * consumed[0] and consumed[1] when an array is given.
     */
    void consumeScroll(int dx, int dy, @Nullable int[] consumed, MotionEvent ev) {
        int consumeX = 0, consumeY = 0;
        if (dx != 0) {
            consumeX = scrollHorizontallyBy(dx, ev);
        }
        if (dy != 0) {
            consumeY = scrollVerticallyBy(dy, ev);
        }
        if (consumed != null) {
            consumed[0] = consumeX;
            consumed[1] = consumeY;
        }
    }

    /**
     * Scrolls this view first, then dispatches the consumed and unconsumed parts to the
     * nested-scrolling parent. Returns true when this view or the parent moved anything, which
     * onTouchEvent uses to stop ancestors from intercepting.
     */
    boolean scrollByNested(int dx, int dy, MotionEvent ev) {
        // Zeroed before and after consumeScroll because the same array then receives the parent's
        // consumption.
        nestedConsumed[0] = 0;
        nestedConsumed[1] = 0;
        consumeScroll(dx, dy, nestedConsumed, ev);
        int consumedX = nestedConsumed[0], consumedY = nestedConsumed[1];
        nestedConsumed[0] = 0;
        nestedConsumed[1] = 0;
        dispatchNestedScroll(consumedX, consumedY, dx - consumedX, dy - consumedY,
                nestedOffset, ViewCompat.TYPE_TOUCH, nestedConsumed);
        boolean consumed = nestedConsumed[0] != 0 || nestedConsumed[1] != 0;
        // 我们现在可以减去嵌套滚动偏移。
        lastX -= nestedOffset[0];
        lastY -= nestedOffset[1];
        // The running total lets onTouchEvent shift later events back into the frame the gesture
        // started in.
        nestedOffsetTotal[0] += nestedOffset[0];
        nestedOffsetTotal[1] += nestedOffset[1];
        if (consumedX != 0 || consumedY != 0) {
            onNestedScrollDelta(consumedX, consumedY);
        }
        // awakenScrollBars returns false when it scheduled no redraw, so invalidate redraws the
        // moved content instead.
        if (!awakenScrollBars()) {
            this.invalidate();
        }
        return consumed || consumedX != 0 || consumedY != 0;
    }

    /**
     * Stops any running scroll so computeScroll does not keep moving a view that has left the
     * window.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Called by the framework while drawing: each pass advances the scroller and moves the view to
     * its new position, and keeps doing so until the scroller reports it is finished.
     */
    @Override
    public void computeScroll() {
        Log.i("kkkrrr", "WebRenderView computeScroll isFinished:" + scroller.isFinished());
        if (!scroller.isFinished()) {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
                ViewCompat.t1(this);
            }
        }
    }

    /**
     * Animates scrollX to x with the scroller. The start is the current scrollX, or, if an
     * animation is running, its start x (its current x when scrollFromCurrent is set), after which
     * it is aborted. Duration comes from the velocity when one is given, otherwise from pages
     * travelled, and is capped at 600 ms.
     */
    protected void smoothScrollToX(int x, int velocity) {
        int width = getClientWidth();
        // No width yet, as before layout, means no page geometry, so nothing scrolls.
        if (width <= 0) {
            return;
        }
        int sx;
        boolean wasScrolling = (scroller != null) && !scroller.isFinished();
        if (wasScrolling) {
            sx = scrollFromCurrent ? scroller.getCurrX() : scroller.getStartX();
            scroller.abortAnimation();
        } else {
            sx = getScrollX();
        }
        int sy = getScrollY();
        final int dx = x - sx;
        // Already at the target: finish any settle and go idle without starting an animation.
        if (dx == 0) {
            settleScroller(false);
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }
        setScrollState(SCROLL_STATE_SETTLING);
        // Snap distance used only for timing: halfWidth plus halfWidth times sineEase of the
        // covered fraction, so width 1080 and dx 1080 give 540 + 540 * 0.233, about 666.
        final int halfWidth = width / 2;
        final float xDistance = Math.abs(dx) * 1f;
        final float distanceInfluenceForSnapDuration = xDistance / width;
        final float distanceRatio = Math.min(1f, distanceInfluenceForSnapDuration);
        double distance = halfWidth + halfWidth * sineEase(distanceRatio);
        int duration;
        velocity = Math.abs(velocity);
        // With velocity 2000 px/s the 666 above gives 666 / 2000 * 1000 * 4, about 1332 ms, then
        // capped to 600; with no velocity a one-page move takes (1 + 1) * 100 = 200 ms.
        if (velocity > 0) {
            duration = (int) (Math.abs(distance / velocity) * 1000.0 * 4.0);
        } else {
            final float pageDelta = Math.abs(dx) * 1f / width;
            duration = (int) ((pageDelta + 1) * 100);
        }
        duration = Math.min(duration, 600);
        scrollFromCurrent = false;
        // Only x changes; y stays at the current scrollY.
        scroller.startScroll(sx, sy, dx, 0, duration);
        ViewCompat.t1(this);
    }

    /**
     * Reports the selection's bounds to the listener so it can place its selection popup.
     */
    void notifySelectionRect(RectF rect) {
        if (readListener != null) {
            readListener.onSelectionBounds(this, rect);
        }
    }

    /**
     * Calls the listener's onReady; used both when the selection changes and when the delayed
     * query finds no selection.
     */
    void notifySelectionCleared() {
        if (readListener != null) {
            readListener.onReady();
        }
    }

    /**
     * Passes a named command and its JSON payload straight to the registered handler.
     */
    @Override
    public void exec(String method, String json, WebView view) {
        if (webCallback != null) {
            webCallback.exec(method, json, view);
        }
    }

    @Override
    public void onPageProgress(WebView view, int progress) {
        if (webCallback != null) {
            webCallback.onPageProgress(view, progress);
        }
    }

    /**
     * Forwards the event first, then, only when the page reports progress 100, registers the
     * default decoration templates in page script. pageLoaded is set and onChapterLoaded runs only
     * when that script returns, so listeners see a page whose templates are in place; a finish
     * reported below 100 leaves pageLoaded false.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        Log.i("kkkddd", "onPageFinished:" + url);
        if (webCallback != null) {
            webCallback.onPageFinished(view, url);
        }
        if (view.getProgress() == 100) {
            runJavaScript("javascript:"+
                    "registerTemplates(" + Decoration.DecorationTemplates.defaultTemplates().toJSON() + ");", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    pageLoaded = true;
                    onChapterLoaded(NestedWebView.this);
                }
            });
        }
    }

    /**
     * Refreshes currentPage from scrollX (only when idle) and tells the listener the chapter
     * content is ready.
     */
    public void onChapterLoaded(NestedWebView webView) {
        Log.i("kkkddd","onChapterLoaded webView:" + this.getNumPages());
        updateCurrentPage();
        if (readListener != null) {
            readListener.onContentLoaded(webView);
        }
    }

    /**
     * Returns the handler's response, or null so the WebView loads the resource itself.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (webCallback != null) {
            return webCallback.shouldInterceptRequest(view, url);
        }
        return null;
    }

    @Override
    public void onSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (webCallback != null) {
            webCallback.onSslError(view, handler, error);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (webCallback != null) {
            return webCallback.shouldInterceptRequest(view, request);
        }
        return null;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (webCallback != null) {
            webCallback.onLoadResource(view, url);
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (webCallback != null) {
            webCallback.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    /**
     * Records the new chapter URL and clears pageLoaded before forwarding, so isPageLoaded stays
     * false until the next finished load completes its template script.
     */
    @Override
    public void onPageStarted(WebView view, String url) {
        Log.i("kkkrrr","onPageStarted:" + url);
        this.currentUrl = url;
        this.pageLoaded = false;
        if (webCallback != null) {
            webCallback.onPageStarted(view, url);
        }
    }

    /**
     * Without a handler returns false, so the file chooser request is not taken.
     */
    @Override
    public boolean onShowFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        if (webCallback != null) {
            return webCallback.onShowFileChooser(callback, params);
        }
        return false;
    }

    @Override
    public boolean onError(WebView view, int errorCode, String description, Uri failingUrl) {
        if (webCallback != null) {
            return webCallback.onError(view, errorCode, description, failingUrl);
        }
        return false;
    }

    /**
     * Reached from CallbackWebViewClient after its own scheme check; false lets the WebView load
     * the URL.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (webCallback != null) {
            return webCallback.shouldOverrideUrlLoading(view, url);
        }
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (webCallback != null) {
            return webCallback.shouldOverrideUrlLoading(view, request);
        }
        return false;
    }

    /**
     * Shared setup for every constructor: enables nested scrolling, installs the inset listener,
     * exposes this view to page script, sets the selection action-mode callback, creates the
     * scroller, reads touch thresholds, attaches the forwarding clients and applies web settings.
     */
    protected void initView() {
        setNestedScrollingEnabled(true);
        setWillNotDraw(false);
        this.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        this.setFocusable(true);
        //支持内嵌外边距
        ViewCompat.setOnApplyWindowInsetsListener(this, new OnApplyWindowInsetsListener() {
            // Reused across inset passes to hold the per-side minimum.
            private final Rect visibleRect = new Rect();

            // Starts from this view's own inset values, lowers each side to the smallest value
            // computed for any child, and returns insets rebuilt with that rectangle, so this
            // view's left 48 and a child's left 0 give left 0. When the first check on the
            // incoming insets succeeds they are returned unchanged.
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                insets = ViewCompat.k1(v, insets);
                if (insets.A()) {
                    return insets;
                }
                Insets insetValues = insets.f(WindowInsetsCompat.Type.i());
                visibleRect.set(insetValues.left,
                        insetValues.top,
                        insetValues.right,
                        insetValues.bottom);
                final int w = getChildCount();
                for (int i = 0; i < w; i++) {
                    final View child = getChildAt(i);
                    final Insets childInsets = ViewCompat.p(child, insets).f(WindowInsetsCompat.Type.i());
                    visibleRect.left = Math.min(childInsets.left, visibleRect.left);
                    visibleRect.top = Math.min(childInsets.top, visibleRect.top);
                    visibleRect.right = Math.min(childInsets.right, visibleRect.right);
                    visibleRect.bottom = Math.min(childInsets.bottom, visibleRect.bottom);
                }
                return new WindowInsetsCompat.Builder(insets).c(WindowInsetsCompat.Type.i(), Insets.of(visibleRect)).build();
            }
        });
        // Methods marked @JavascriptInterface become callable from page script as Android.<name>;
        // the WebView invokes them on a background thread, not the UI thread.
        addJavascriptInterface(this, "Android");
        actionModeCallback = selectionCallback;
        scroller = new OverScroller(getContext(), scrollInterpolator);
        // 25 dp converted to pixels, e.g. 75 px at density 3, or 68 px at density 2.75 after
        // truncation.
        final float flingDistance = 25 * getResources().getDisplayMetrics().density;
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // 滑动开始所需的最小移动距离
        touchSlop = configuration.getScaledTouchSlop();
        // 允许系统能够启动的最大可能投掷速度。
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // 允许系统考虑启动投掷的最小可能投掷速度。
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        // 翻页所需的最小滑动距离
        minFlingDistance = (int) flingDistance;
        // Both clients get this view as their CommandHandler, so WebView events reach the
        // overrides here and from them webCallback.
        setWebViewClient(new CallbackWebViewClient(this));
        setWebChromeClient(new CallbackChromeClient(this));
        configureWebSettings(this);
        // Colour 0 is fully transparent, so whatever lies behind the view shows through.
        setBackgroundColor(0);
    }

    /**
     * Lazy creation means the helper exists whenever any nested-scrolling method is first called.
     */
    private NestedScrollingChildHelper getScrollingChildHelper() {
        if (scrollingHelper == null) {
            scrollingHelper = new NestedScrollingChildHelper(this);
        }
        return scrollingHelper;
    }

    /**
     * Velocity in pixels per second (units 1000), clamped to maxFlingVelocity, from the movements
     * added so far in this gesture.
     */
    private int getCurrentXVelocity() {
        VelocityTracker velocityTracker = getVelocityTracker();
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        return (int) velocityTracker.getXVelocity();
    }

    private int getCurrentYVelocity() {
        VelocityTracker velocityTracker = getVelocityTracker();
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        return (int) velocityTracker.getYVelocity();
    }

    private VelocityTracker getVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        return velocityTracker;
    }

    /**
     * Set by onSelectionChange and cleared on touch down, up and cancel; together with
     * selectionFinished it stops flingToPage turning the page after a selection drag.
     */
    boolean selectionChanged = false;
    /**
     * Holds the last noSelection flag from page script, and is cleared when the delayed selection
     * query finds no selection.
     */
    boolean selectionFinished = false;

    /**
     * Runs 800 ms after the last selection change: asks page script for the current selection and
     * reports its rectangle, or, when none comes back, clears selectionFinished and notifies the
     * listener.
     */
    Runnable showPopupRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i("kkkrrr","onSelectionChange mShowPopupCallback:");
            getCurrentSelection2(new ValueCallback<Selection>() {
                @Override
                public void onReceiveValue(Selection selection) {
                    if (selection != null && selection.getRect() != null) {
                        notifySelectionRect(selection.getRect());
                    } else {
                        selectionFinished = false;
                        notifySelectionCleared();
                    }
                }
            });
        }
    };
    @JavascriptInterface
    public void onSelectionChange(boolean noSelection) {
        // Called from page script on each selection change. It resets the listener's popup at
        // once, then restarts the 800 ms timer; removing the pending runnable first means a quick
        // series of changes leads to a single query after the last one.
        Log.i("kkkrrr","onSelectionChange:" + noSelection);
        selectionChanged = true;
        selectionFinished = noSelection;
        notifySelectionCleared();
        removeCallbacks(showPopupRunnable);
        postDelayed(showPopupRunnable, 800);
    }

    /**
     * Same as the two-argument form with no result callback.
     */
    public void runJavaScript(String javaScript) {
        runJavaScript(javaScript, null);
    }

    /**
     * evaluateJavascript must run on the UI thread and some callers run on the script-interface
     * thread, so the call is posted to the view's queue; the script runs after the caller returns,
     * and callback gets its JSON-encoded result.
     */
    public void runJavaScript(String javaScript, ValueCallback<String> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                NestedWebView.this.evaluateJavascript(javaScript, callback);
            }
        });
    }

    /**
     * Asks page script to clear the selection; the result is ignored.
     */
    @Override
    public void clearSelection() {
        runJavaScript("javascript:clearSelection()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }

    /**
     * Fetches the selection from page script and builds it with Selection.fromJSON; the callback
     * is invoked in every case.
     */
    @Override
    protected void getCurrentSelection2(ValueCallback<Selection> callback) {
        runJavaScript("javascript:getCurrentSelection();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Selection selection = null;
                try {
                    // The literal "null", an empty result or JSON that fails to parse all give a
                    // null Selection.
                    if (!"null".equals(value) && !TextUtils.isEmpty(value)) {
                        selection = Selection.fromJSON(new JSONObject(value));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onReceiveValue(selection);
            }
        });
    }

    /**
     * Removes one property in page script and, 500 ms after posting, recomputes currentPage; the
     * recount only changes anything if the view is idle then.
     */
    @Override
    protected void removeProperty2(ValueCallback<String> callback,String name) {
        runJavaScript("javascript:removeProperty(\"" + name + "\");",callback);
        // 属性变更后重新计算当前页
        postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCurrentPage();
            }
        }, 500);
    }

    /**
     * Sends all names as one JSON array, so names "a" and "b" give removeProperties(["a","b"]);.
     * If the array cannot be built the script is skipped but the delayed page recount still runs.
     */
    @Override
    protected void removeProperties2(ValueCallback<String> callback,String ...names) {
        try {
            JSONArray jsonArray = new JSONArray(names);
            runJavaScript("removeProperties(" + jsonArray + ");",callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 属性变更后重新计算当前页
        postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCurrentPage();
            }
        }, 500);
    }

    /**
     * Sets one property in page script and recomputes currentPage 500 ms later, like the other
     * property methods.
     */
    @Override
    protected void setProperty2(String name, String value,ValueCallback<String> callback) {
        runJavaScript("setProperty(\"" + name + "\",\"" + value + "\");",callback);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCurrentPage();
            }
        }, 500);
    }

    /**
     * Sends the whole map as one JSON object, so {"fontSize":"18px"} gives
     * setProperties({"fontSize":"18px"}); then recounts the page after 500 ms.
     */
    @Override
    protected void setProperties2(Map<String, String> properties,ValueCallback<String> callback) {
        JSONObject jsONObject = new JSONObject(properties);
        runJavaScript("setProperties(" + jsONObject + ");", callback);
        // 属性变更后重新计算当前页
        postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCurrentPage();
            }
        }, 500);
    }

    /**
     * Base callback whose onCreateActionMode returns false, which stops the action mode from
     * starting, and whose prepare step changes nothing; subclasses supply onActionItemClicked.
     */
    public static abstract class SelectionActionCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }


        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }


        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    }

    /**
     * Callback used for text-selection action modes: onCreateActionMode inflates the default
     * selection menu, then clears it and returns true, so the mode starts with no items, and
     * onPrepareActionMode clears it again. Tapping an item shows its title, ends the mode and
     * clears the page selection.
     */
    private final SelectionActionCallback selectionCallback = new SelectionActionCallback() {
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            Toast.makeText(NestedWebView.this.getContext(), item.getTitle(), Toast.LENGTH_LONG).show();
            mode.finish(); // 动作模式完成后关闭上下文模式条
            clearSelection();
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.bkr_epub_selection_menus_default, menu);
            menu.clear();
            menu.close();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            super.onDestroyActionMode(mode);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            menu.clear();
            menu.close();
            return false;
        }
    };

    /**
     * Whenever actionModeCallback is set it replaces the caller's callback, so selection uses this
     * view's menu handling instead of the WebView's own.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        Log.i("kkkddd", "startActionMode111");
        // 自定义编辑菜单文本选择弹出
        ActionMode.Callback actionCallback = actionModeCallback == null ? callback : actionModeCallback;
        return super.startActionMode(actionCallback);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        Log.i("kkkddd", "startActionMode222:" + type);
        // 自定义编辑菜单文本选择弹出
        ActionMode.Callback actionCallback = actionModeCallback == null ? callback : actionModeCallback;
        return super.startActionMode(actionCallback, type);
    }

    /**
     * Child action modes keep the caller's callback; they are only logged.
     */
    @Override
    public ActionMode startActionModeForChild(View originalView, ActionMode.Callback callback, int type) {
        Log.i("kkkddd", "startActionModeForChild222:" + type);
        return super.startActionModeForChild(originalView, callback, type);
    }

    @Override
    public ActionMode startActionModeForChild(View originalView, ActionMode.Callback callback) {
        Log.i("kkkddd", "startActionModeForChild111:");
        return super.startActionModeForChild(originalView, callback);
    }

    /**
     * A width change is passed on to recomputeScrollPosition, which returns early when the width
     * is unchanged.
     */
    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        recomputeScrollPosition(w, ow);
    }

    public void recomputeScrollPosition(int width, int oldWidth) {
        if (width == oldWidth) {
            return;
        }
        getClientWidth();
    }

    /**
     * Page width used for paging, taken as the horizontal scroll extent.
     */
    protected int getClientWidth() {
        return computeHorizontalScrollExtent();
    }

    /**
     * Lets page script read the view's width in pixels.
     */
    @JavascriptInterface
    public int getViewportWidth() {
        return getWidth();
    }

    @Override
    public int getContentHeight() {
        return this.computeVerticalScrollRange();
    }

    @JavascriptInterface
    public void onPageRendered() {
    }

    @JavascriptInterface
    public void onPageDOMLoaded() {
    }

    /**
     * Counts pages as content width over page width, adding one when the leftover exceeds 10 px:
     * 3250 / 1080 gives 3 (remainder 10), 3251 gives 4. A zero content width or a zero page width
     * before layout still gives 1.
     */
    @Override
    public int getNumPages() {
        int contentWidth = computeHorizontalScrollRange();
        int pageWidth = computeHorizontalScrollExtent();
        int numPages = 1;
        if (pageWidth > 0) {
            numPages = contentWidth / pageWidth;
            int remainder = contentWidth % pageWidth;
            if (remainder > 10) {
                // 剩余宽度超过 10 像素时多算一页
                numPages += 1;
            }
            numPages = Math.max(numPages, 1);
        }
        return numPages;
    }

    @Override
    public boolean hasNestedScrollingParent() {
        Log.i("kkkrrr","WebRenderView hasNestedScrollingParent:" + super.hasNestedScrollingParent());
        return getScrollingChildHelper().k();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return getScrollingChildHelper().m();
    }

    /**
     * Gets the outer HTML of the element with the given id, quoting the id as a JSON string in the
     * script, and passes the result to callback after Jsoup.clean; a "null" result, meaning no
     * value, gives null.
     */
    protected void fetchFootnoteHtml(String id, ValueCallback<String> callback) {
        runJavaScript("javascript:getElementOuterHTMLById(" + JSONObject.quote(id) + ");",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Log.i("kkkrrr", "getFootnoteHtmlById:" + Thread.currentThread().getName() + " value:" + value);
                        if ("null".equals(value)) {
                            callback.onReceiveValue(null);
                        } else {
                            String html = value;
                            try {
                                // evaluateJavascript returns a JSON-encoded value, so a string
                                // result arrives in quotes and is unwrapped here, turning
                                // "\"<aside>..</aside>\"" into <aside>..</aside>; if parsing fails
                                // the raw text is cleaned instead.
                                Object parsed = new JSONTokener(value).nextValue();
                                if (parsed instanceof String) {
                                    html = (String) parsed;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String footnoteHtml = Jsoup.clean(html, org.jsoup.safety.b_2.m());
                            callback.onReceiveValue(footnoteHtml);
                        }
                    }
                });
    }

    /**
     * Moves to a page by scrolling x to page * width, so page 2 at width 1080 goes to 2160.
     * Out-of-range pages and a zero width are ignored, as is the current page when already at its
     * offset. currentPage and onPageChanged are updated before the scroll, so they report the
     * target while the animation runs; an immediate jump also resets y to 0.
     */
    @Override
    protected void setCurrentPage(int page, boolean smoothScroll, int lastVelocity) {
        int width = getClientWidth();
        if (width <= 0) {
            return;
        }
        if (page < 0 || page >= getNumPages()) {
            return;
        }
        int dX = page * width;
        if (page == currentPage && dX == getScrollX()) {
            return;
        }
        if (page != currentPage) {
            currentPage = page;
            if (readListener != null) {
                readListener.onPageChanged(this, page);
            }
        }
        if (smoothScroll) {
            smoothScrollToX(dX, lastVelocity);
        } else {
            scrollTo(dX, 0);
        }
    }

    /**
     * Pages with no starting velocity, so smooth moves use the distance-based duration.
     */
    protected void scrollToPage(int page, boolean smoothScroll) {
        int targetPage = page;
        setCurrentPage(targetPage, smoothScroll, 0);
    }

    /**
     * Moves to the page at once, without animation.
     */
    protected void jumpToPage(int page) {
        scrollToPage(page, false);
    }

    // ///////////////////////////////////////Javascript 交互api////////////////////////////////////////////////
    @JavascriptInterface
    public boolean onTap(String json) {
        // Called from page script with the tap as JSON. Returns false when the page prevented the
        // default action, true when handleInteractiveTap dealt with an image or fragment link,
        // otherwise the listener's onSingleTap result; empty or malformed JSON returns false.
        Log.i("kkkrrr","onTap:" + json);
        boolean consumed = false;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject clickJson = new JSONObject(json);
                ClickEvent clickEvent = ClickEvent.fromJSON(clickJson);
                if (clickEvent.isDefaultPrevented()) {
                    return consumed;
                }
                if (handleInteractiveTap(clickEvent)) {
                    return true;
                }
                if (null != readListener && readListener.onSingleTap(clickEvent)) {
                    consumed = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return consumed;
    }

    @JavascriptInterface
    public boolean onDecorationActivated(String json) {
        // Called from page script when a decoration is activated. id, group, rect and click must
        // all be present; rect's left, top, right and bottom become a RectF for the listener's
        // onTextSelect, whose result is returned, and a missing field or a non-numeric side gives
        // false.
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        boolean consumed = false;
        try {
            JSONObject jsONObject = new JSONObject(json);
            String id = jsONObject.optString("id");
            String group = jsONObject.optString("group");
            JSONObject rect = jsONObject.optJSONObject("rect");
            JSONObject click = jsONObject.optJSONObject("click");
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(group) && rect != null &&  click != null) {
                float rLeft = (float) rect.getDouble("left");
                float rTop = (float) rect.getDouble("top");
                float rRight = (float) rect.getDouble("right");
                float rBottom = (float) rect.getDouble("bottom");
                RectF rectF = new RectF(rLeft, rTop, rRight, rBottom);
                if (readListener != null) {
                    consumed = readListener.onTextSelect(this, group, id, rectF, ClickEvent.fromJSON(click));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return consumed;
    }

    @JavascriptInterface
    public void loge(String text) {
        // Routes page script's error and info logs to logcat under the tag "kkk-javascript".
        Log.e("kkk-javascript", text);
    }

    @JavascriptInterface
    public void log(String logText) {
        Log.i("kkk-javascript", logText);
    }

    // ////////////////////////////////////////////手势////////////////////////////////////////////////////////////
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // Goes through the lazy getter, so it works even as the first nested-scrolling call made
        // from initView.
        getScrollingChildHelper().setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        Log.i("kkkrrr", "WebRenderView startNestedScroll axes:" + axes);
        return getScrollingChildHelper().r(axes);
    }

    /**
     * Unlike the typed form below, the no-argument stop also returns the scroll state to IDLE.
     */
    @Override
    public void stopNestedScroll() {
        Log.i("kkkrrr", "WebRenderView stopNestedScroll 111");
        getScrollingChildHelper().t();
        Log.i("kkkrrr", "WebRenderView stopNestedScroll 222");
        setScrollState(SCROLL_STATE_IDLE);
    }

    @Override
    public void stopNestedScroll(int type) {
        getScrollingChildHelper().u(type);
        Log.i("kkkrrr", "WebRenderView stopNestedScroll type:" + type);
    }

    @Override
    public boolean hasNestedScrollingParent(int type) {
        Log.i("kkkrrr", "WebRenderView hasNestedScrollingParent222 type:" + type);
        return getScrollingChildHelper().l(type);
    }

    @Override
    public boolean startNestedScroll(int axes, int type) {
        Log.i("kkkrrr", "WebRenderView startNestedScroll222 axes:" + axes + " type:" + type);
        return getScrollingChildHelper().startNestedScroll(axes, type);
    }

    /**
     * @param dxConsumed     此视图已消耗的水平滚动距离。
     * @param dyConsumed     此视图已消耗的垂直滚动距离。
     * @param dxUnconsumed   此视图尚未消耗的水平滚动距离。
     * @param dyUnconsumed   此视图尚未消耗的垂直滚动距离。
     * @param offsetInWindow 此视图在窗口中的（x，y）偏移量。
     * @param type           嵌套滚动类型
     * @param consumed       父级消耗的滚动距离
     */
    @Override
    public void dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, @Nullable int[] offsetInWindow, int type, @NonNull int[] consumed) {
        // The parent writes what it consumed into consumed, which scrollByNested then checks.
        getScrollingChildHelper().dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type, consumed);
    }

    /**
     * Gives the parent the first chance at a fling; flingWithVelocity skips its own fling when
     * this returns true.
     */
    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        Log.i("kkkrrr", "WebRenderView dispatchNestedPreFling velocityX:" + velocityX + " velocityY:" + velocityY);
        return getScrollingChildHelper().dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        boolean consume = getScrollingChildHelper().dispatchNestedFling(velocityX, velocityY, consumed);
        Log.i("kkkrrr", "WebRenderView dispatchNestedFling velocityX:" + velocityX + " velocityY:" + velocityY + " consumed:" + consumed + " consume:" + consume);
        return consume;
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, @Nullable int[] consumed, @Nullable int[] offsetInWindow) {
        return getScrollingChildHelper().dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    /**
     * @param dxConsumed       此视图已消耗的水平滚动距离。
     * @param dyConsumed       此视图已消耗的垂直滚动距离。
     * @param dxUnconsumed     此视图尚未消耗的水平滚动距离。
     * @param dyUnconsumed     此视图尚未消耗的垂直滚动距离。
     * @param offsetInWindow   此视图在窗口中的（x，y）偏移量。
     * @return 是否已分发给支持嵌套滚动的父级
     */
    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, @Nullable int[] offsetInWindow) {
        return getScrollingChildHelper().dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, @Nullable int[] offsetInWindow, int type) {
        return getScrollingChildHelper().dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type);
    }

    /**
     * int[] offsetInWindow 的说明见 {@link #dispatchNestedScroll(int, int, int, int, int[])}
     */
    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, @Nullable int[] consumed, @Nullable int[] offsetInWindow, int type) {
        return getScrollingChildHelper().dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type);
    }

    /**
     * Handles every touch itself and returns true without calling the WebView's own handler. DOWN
     * records the start and begins a touch nested scroll; MOVE picks the orientation once past the
     * slop, then scrolls along it with the parent offered each delta first; UP turns tracked
     * velocity into a fling or goes idle; CANCEL resets.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Vertical scrolling takes part in the gesture only when the content can move up or down.
        boolean canScrollV = canScrollVertically(1) || canScrollVertically(-1);
        VelocityTracker mVelocityTracker = getVelocityTracker();
        int action = event.getActionMasked();
        // The tracker gets a copy shifted by the total nested offset, so parent movement during
        // the gesture is not read as finger velocity.
        MotionEvent vtev = MotionEvent.obtain(event);
        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetTotal[0] = 0;
            nestedOffsetTotal[1] = 0;
        }
        vtev.offsetLocation(nestedOffsetTotal[0], nestedOffsetTotal[1]);
        boolean skipAddVtev = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                selectionChanged = false;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastX = downX = (int) (event.getX() + 0.5f);
                lastY = downY = (int) (event.getY() + 0.5f);
                orientation = 0;
                // Axis flags 3 = horizontal | vertical and 1 = horizontal only, from
                // ViewCompat.SCROLL_AXIS_HORIZONTAL (1) and SCROLL_AXIS_VERTICAL (2).
                startNestedScroll(canScrollV ? 3 : 1, ViewCompat.TYPE_TOUCH);
                break;
            case MotionEvent.ACTION_MOVE:
                final int x = (int) (event.getX() + .5f);
                final int y = (int) (event.getY() + .5f);
                // Deltas are previous minus current, so a finger moving left gives a positive dx,
                // which scrolls toward the next page.
                int dx = lastX - x;
                int dy = lastY - y;
                Log.i("kkkrrr","WebRenderView onTouchEvent move mo:" + orientation + " mScrollState:" + scrollState + " dy:" + dy + " lastY:" + lastY + " y:" + y);
                // Before dragging, touchSlop is taken off each delta so jitter does not start a
                // scroll: with slop 24, dx 30 becomes 6 and dx -10 becomes 0. A horizontal start
                // keeps orientation 0, and a vertical delta larger than the horizontal one
                // switches it to 1, but only when vertical scrolling is possible.
                if (scrollState != SCROLL_STATE_DRAGGING) {
                    if (dx > 0) {
                        dx = Math.max(0, dx - touchSlop);
                    } else {
                        dx = Math.min(0, dx + touchSlop);
                    }
                    boolean startScroll = dx != 0;
                    if (startScroll) {
                        // 滚动由水平滑动启动
                        orientation = 0;
                    }
                    if (canScrollV) {
                        if (dy > 0) {
                            dy = Math.max(0, dy - touchSlop);
                        } else {
                            dy = Math.min(0, dy + touchSlop);
                        }
                        int absDY = Math.abs(dy);
                        if (dy != 0) {
                            startScroll = true;
                            int absDX = Math.abs(dx);
                            if (absDX < absDY) {
                                orientation = 1;
                            }
                        }
                    }
                    Log.i("kkkrrr","WebRenderView onTouchEvent000 mo:" + orientation + " dx:" + dx + " dy:" + dy + " canScrollV:" + canScrollV);
                    if (startScroll) {
                        setScrollState(SCROLL_STATE_DRAGGING);
                        // Velocity at the moment dragging starts, negated like the release
                        // velocity.
                        flingVelocityX = -getCurrentXVelocity();
                        flingVelocityY = -getCurrentYVelocity();
                    }
                }
                if (scrollState == SCROLL_STATE_DRAGGING) {
                    // Only the delta along the chosen orientation is offered to the parent first;
                    // what it consumes is taken off dx/dy and its window offset is added to the
                    // running total.
                    nestedConsumed[0] = nestedConsumed[1] = 0;
                    Log.i("kkkrrr","WebRenderView onTouchEvent111 mo:" + orientation + " dx:" + dx + " dy:" + dy + " canScrollV:" + canScrollV);
                    int predX = orientation == 0 ? dx : 0;
                    int predY = orientation == 1 ? dy : 0;
                    if (dispatchNestedPreScroll(predX, predY,
                        nestedConsumed, nestedOffset, ViewCompat.TYPE_TOUCH)) {
                        dx -= nestedConsumed[0];
                        dy -= nestedConsumed[1];
                        nestedOffsetTotal[0] += nestedOffset[0];
                        nestedOffsetTotal[1] += nestedOffset[1];
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // The last point is stored minus the offset so the next move is measured in
                    // the view's shifted frame.
                    lastX = x - nestedOffset[0];
                    lastY = y - nestedOffset[1];
                    Log.i("kkkrrr","WebRenderView onTouchEvent222 mo:" + orientation + " dx:" + dx + " dy:" + dy);
                    // The rest of the delta along the orientation is scrolled here and any
                    // leftover dispatched to the parent; if anything moved, ancestors are asked
                    // not to intercept the remaining gesture.
                    if (scrollByNested(orientation != 0 ? 0 : dx, orientation != 1 ? 0 : dy, event)) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The UP event is added before velocity is read, and skipAddVtev stops it being
                // added again below. Only the orientation's velocity is kept, negated so positive
                // means toward the next page or further down.
                mVelocityTracker.addMovement(vtev);
                mVelocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float xVelocity = orientation == 0 ? -mVelocityTracker.getXVelocity() : 0;
                float yVelocity = orientation == 1 ? -mVelocityTracker.getYVelocity() : 0;
                // releaseX with downX gives the swipe distance that computeTargetPage checks.
                releaseX = (int) event.getX();
                // No velocity, or a fling that nothing took, ends in IDLE; a started fling leaves
                // the state SETTLING.
                if ((xVelocity == 0 && yVelocity == 0) || !flingWithVelocity((int) xVelocity, (int) yVelocity)) {
                    setScrollState(SCROLL_STATE_IDLE);
                }
                resetVelocityTracker();
                selectionChanged = false;
                skipAddVtev = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture clears velocity and nested scrolling and returns to IDLE
                // without flinging.
                resetTouchState();
                selectionChanged = false;
                break;
        }
        if (!skipAddVtev) {
            mVelocityTracker.addMovement(vtev);
        }
        vtev.recycle();
        return true;
    }

    /**
     * Returns true once the state is DRAGGING, taking the touch stream from child views. A DOWN
     * during a settle animation takes the gesture at once and stops the non-touch nested scroll;
     * otherwise a move more than touchSlop from the down point, horizontally or, when vertical
     * scrolling is possible, vertically, starts dragging.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean canScrollV = canScrollVertically(1) || canScrollVertically(-1);
        VelocityTracker mVelocityTracker = getVelocityTracker();
        mVelocityTracker.addMovement(event);
        int action = event.getActionMasked();
        boolean rtn = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                selectionChanged = false;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastX = downX = (int) (event.getX() + .5f);
                lastY = downY = (int) (event.getY() + .5f);
                orientation = 0;
                if (scrollState == SCROLL_STATE_SETTLING) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    setScrollState(SCROLL_STATE_DRAGGING);
                    stopNestedScroll(ViewCompat.TYPE_NON_TOUCH);
                }
                nestedOffsetTotal[0] = nestedOffsetTotal[1] = 0;
                startNestedScroll(canScrollV ? 3 : 1, ViewCompat.TYPE_TOUCH);
                break;
            case MotionEvent.ACTION_MOVE:
                final int x = (int) (event.getX() + .5f);
                final int y = (int) (event.getY() + .5f);
                if (scrollState != SCROLL_STATE_DRAGGING) {
                    int dx = x - downX;
                    int dy = y - downY;
                    boolean startScroll = Math.abs(dx) > touchSlop;
                    if (startScroll) {
                        lastX = x;
                    }
                    if (canScrollV && Math.abs(dy) > touchSlop) {
                        startScroll = true;
                        lastY = y;
                    }
                    if (startScroll) {
                        setScrollState(SCROLL_STATE_DRAGGING);
                        flingVelocityX = -getCurrentXVelocity();
                        flingVelocityY = -getCurrentYVelocity();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // An UP seen here, before any drag, drops the tracked movement and ends the touch
                // nested scroll.
                mVelocityTracker.clear();
                stopNestedScroll(ViewCompat.TYPE_TOUCH);
                break;
        }
        if (scrollState == SCROLL_STATE_DRAGGING) {
            rtn = true;
        }
        return rtn;
    }

    /**
     * Drops velocities below minFlingVelocity (x only in horizontal orientation, y only when
     * vertical scrolling is possible) and returns false if both are then 0. Otherwise the parent
     * gets a pre-fling; if it declines and this view can scroll, the parent is told of the fling,
     * a non-touch nested scroll starts on the scrollable axes and flingToPage animates. False
     * means the parent took the fling or nothing can scroll, so the caller goes idle.
     */
    boolean flingWithVelocity(int velocityX, int velocityY) {
        Log.i("kkkrrr", "WebRenderView dispatchFling111 velocityX:" + velocityX + " velocityY:" + velocityY);
        // 通过 canScrollHorizontally / canScrollVertically 检查视图能否滚动
        boolean canScrollHorizontal = canScrollHorizontally(1) || canScrollHorizontally(-1);
        boolean canScrollVertical = canScrollVertically(1) || canScrollVertically(-1);
        velocityX = (orientation == 0 && Math.abs(velocityX) >= minFlingVelocity)
                ? velocityX : 0;
        velocityY = (canScrollVertical && Math.abs(velocityY) >= minFlingVelocity)
                ? velocityY : 0;
        Log.i("kkkrrr", "WebRenderView dispatchFling222 velocityX:" + velocityX + " velocityY:" + velocityY);
        if (velocityX == 0 && velocityY == 0) {
            return false;
        }
        if (!dispatchNestedPreFling(velocityX, velocityY)) {
            boolean canScroll = canScrollHorizontal || canScrollVertical;
            dispatchNestedFling(velocityX, velocityY, canScroll);
            if (canScroll) {
                int nestedScrollAxis = ViewCompat.SCROLL_AXIS_NONE;
                if (canScrollHorizontal) {
                    nestedScrollAxis |= ViewCompat.SCROLL_AXIS_HORIZONTAL;
                }
                if (canScrollVertical) {
                    nestedScrollAxis |= ViewCompat.SCROLL_AXIS_VERTICAL;
                }
                startNestedScroll(nestedScrollAxis, ViewCompat.TYPE_NON_TOUCH);
                int maxFling = maxFlingVelocity;
                // Both velocities are clamped to plus or minus maxFlingVelocity: with a maximum of
                // 8000, 9500 becomes 8000 and -9500 becomes -8000.
                velocityX = Math.max(-maxFling, Math.min(velocityX, maxFling));
                velocityY = Math.max(-maxFling, Math.min(velocityY, maxFling));
                flingToPage(velocityX, velocityY);
                return true;
            }
        }
        return false;
    }

    // ////////////////////////////////////////////手势////////////////////////////////////////////////////////////
    // ////////////////////////////////////////////装饰////////////////////////////////////////////////////////////
    @Override
    protected void updateDecorations(String group, List<Decoration> oldList, List<Decoration> decorations) {
        // A null or empty new list clears the whole group. Otherwise the changes between oldList
        // and decorations are grouped by href, and only the first group whose href ends the page
        // URL goes into one requestAnimationFrame script working on the named group; with no
        // changes at all no script runs.
        if (decorations == null || decorations.isEmpty()) {
            clearDecorations(group);
            return;
        }
        Map<String, List<Decoration.DecorationChangeScript>> changesByHref = Decoration.getChangesGroupByHref(oldList, decorations);
        if (changesByHref.isEmpty()) return;
        String currentUrl = getUrl();
        StringBuilder elementsScript = new StringBuilder("requestAnimationFrame(function () {\n" + "let group = getDecorations('" + group + "');\n");
        for (Map.Entry<String, List<Decoration.DecorationChangeScript>> entry : changesByHref.entrySet()) {
            if (currentUrl != null && currentUrl.endsWith(entry.getKey())) {
                for (Decoration.DecorationChangeScript change : entry.getValue()) {
                    elementsScript.append(change.toScript());
                }
                break;
            }
        }
        elementsScript.append("});");
        runJavaScript(elementsScript.toString(), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }

    /**
     * Empties the named decoration group on the page's next animation frame.
     */
    @Override
    protected void clearDecorations(String group) {
        runJavaScript("requestAnimationFrame(function () {\n" +
                "let group = getDecorations('" + group + "');\n" +
                "group.clear();\n" +
                "});");
    }

    /**
     * Wraps the add script for one decoration in a requestAnimationFrame callback that first looks
     * up the named group, so the change is drawn on the page's next frame.
     */
    @Override
    protected void addDecoration(String group, Decoration decoration) {
        String decsScript = new Decoration.AddDecorationScript(decoration).toScript();
        String elementsScript = "requestAnimationFrame(function () {\n" +
                "let group = getDecorations('" + group + "');\n" +
                decsScript +
                "});";
        Log.i("kkkrrr", "renderView addDecoration111:" + decoration.toJSON());
        Log.i("kkkrrr", "renderView addDecoration222:" + elementsScript);
        runJavaScript(elementsScript);
    }

    @Override
    protected void updateDecoration(String group, Decoration decoration) {
        String stringBuilder = "requestAnimationFrame(function () {\n" +
                "let group = getDecorations('" + group + "');\n" +
                new Decoration.UpdateDecorationScript(decoration)
                        .toScript() +
                "});";
        runJavaScript(stringBuilder);
    }

    @Override
    protected void removeDecoration(String group, String id) {
        String stringBuilder = "requestAnimationFrame(function () {\n" +
                "let group = getDecorations('" + group + "');\n" +
                "group.remove(\"" + id + "\");\n" +
                "});";
        runJavaScript(stringBuilder);
    }

    // ////////////////////////////////////////////装饰////////////////////////////////////////////////////////////
    @Override
    protected boolean scrollToLocator(Locator.Text text, boolean smoothScroll) {
        // A null locator returns false. One with a sentence id scrolls to that element without
        // animation; otherwise page script finds the page holding the text and
        // ScrollToLocatorCallback moves there with smoothScroll. true only means the request was
        // made, not that the text was found.
        Log.i("kkkrrr","RenderView scrollToText:" + text);
        if (text == null) {
            return false;
        }
        if (!ParseUtils.isEmpty(text.getSelf().getSentenceId())) {
            scrollToElementId(text.getSelf().getSentenceId(), false);
            return true;
        }
        runJavaScript("javascript:getTextAtPageByLocator(" + text.toJSON() + ");", new ScrollToLocatorCallback(this, smoothScroll));
        return true;
    }

    /**
     * Asks page script for the page index of the element, with the id quoted as a JSON string;
     * ScrollToIdCallback scrolls once the answer arrives, and true is returned as soon as the
     * request is posted.
     */
    @Override
    protected boolean scrollToElementId(String elementId, boolean smoothScroll) {
        runJavaScript("javascript:getElementAtPageById(" + JSONObject.quote(elementId) + ");", new ScrollToIdCallback(this, elementId, smoothScroll));
        return true;
    }

    @Override
    protected void getElementOffset(String elementId, ValueCallback<Float> callback) {

    }

    /**
     * Reads the locator of the text in view from page script; with a null callback the result is
     * dropped, and JSON that fails to parse gives null.
     */
    @Override
    protected void getCurrentLocatorText(ValueCallback<Locator.Text> callback) {
        String javascript = "javascript:getCurrentViewportLocatorText();";
        runJavaScript(javascript, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String locatorJson) {
                if(callback!=null){
                Locator.Text locatorText = null;
                try {
                    locatorText = Locator.Text.fromJSON(new JSONObject(locatorJson));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onReceiveValue(locatorText);
                }
            }
        });
    }

    /**
     * Passes the current locator's JSON to page script, or nothing when it is null, giving
     * getNextSentenceText();; callback receives the script's JSON-encoded result, and the method
     * returns false in every case.
     */
    protected boolean fetchNextSentenceText(int offset, @Nullable Locator.Text currentLocator, ValueCallback<String> callback) {
        Object sentenceId = "";
        if(currentLocator!=null){
            sentenceId = currentLocator.toJSON();
        }
        runJavaScript("getNextSentenceText("+sentenceId+");",callback);
        return false;
    }

    /**
     * Same pattern as fetchNextSentenceText for paragraphs: the locator's JSON or nothing goes to
     * getNextParagraphText, and false is returned in every case.
     */
    @Override
    protected boolean fetchNextParagraphText(int offset, @Nullable Locator.Text currentLocator, ValueCallback<String> callback) {
        Object sentenceId = "";
        if(currentLocator!=null){
            sentenceId = currentLocator.toJSON();
        }
        runJavaScript("getNextParagraphText("+sentenceId+");",callback);
        return false;
    }

    @Override
    protected void getPageOfElement(String elementId, ValueCallback<Integer> callback) {
    }

    /**
     * Reports the page holding the locator's text as an int: -1f is passed to ParseUtils.toFloat
     * as the fallback, and a result such as 3.0 becomes 3.
     */
    @Override
    protected void getPageOfLocator(Locator.Text text, ValueCallback<Integer> callback) {
        runJavaScript("javascript:getTextAtPageByLocator("+text.toJSON()+");", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String pageNumJson) {
                int pageNum = ParseUtils.toFloat(pageNumJson,-1f).intValue();
                callback.onReceiveValue(pageNum);
            }
        });
    }

    /**
     * Jumps without animation to page getNumPages() - 1.
     */
    @Override
	protected void scrollToLastPage() {
        jumpToPage(getNumPages() - 1);
    }

    /**
     * Animated move to the following page; returns false on the last page, e.g. currentPage 4 of 5
     * pages.
     */
    @Override
    protected boolean scrollToNextPage() {
        int targetPage = currentPage + 1;
        if (targetPage >= 0 &&  targetPage < getNumPages()) {
            scrollToPage(targetPage, true);
            return true;
        }
        return false;
    }

    /**
     * Animated move to the page before; returns false on page 0.
     */
    @Override
    protected boolean scrollToPreviousPage() {
        int targetPage = currentPage - 1;
        if (targetPage >= 0 && targetPage < getNumPages()) {
            scrollToPage(targetPage, true);
            return true;
        }
        return false;
    }

    @Override
    protected void scrollToFirstPage() {
        jumpToPage(0);
    }

	
    /**
     * True only after onPageFinished's template script has returned for the current load;
     * onPageStarted clears it.
     */
    @Override
    public boolean isPageLoaded() {
        return pageLoaded;
    }

    @Override
    public int getCurrPage() {
        return this.currentPage;
    }

    /**
     * WebViewClient that opens phone, SMS, mail and map links itself and passes everything else to
     * the CommandHandler, falling back to WebViewClient's defaults when the handler is absent or
     * leaves a request alone.
     */
    public static class CallbackWebViewClient extends WebViewClient {

        private final CommandHandler handler;

        public CallbackWebViewClient(CommandHandler handler) {
            this.handler = handler;
        }

        /**
         * For tel:, sms:, mailto: and geo:0,0?q= URLs it starts an ACTION_VIEW activity in a new
         * task and returns true even when no app can open it, so the WebView does not try to load
         * these URLs; other URLs return false.
         */
        private boolean handleTelLink(WebView view,String urlString){
            if(urlString.startsWith("tel:")||urlString.startsWith("sms:")||urlString.startsWith("mailto:")||urlString.startsWith("geo:0,0?q=")){
                try {
                    Intent call = new Intent(Intent.ACTION_VIEW);
                    call.setData(Uri.parse(urlString));
                    call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(call);
                }catch (ActivityNotFoundException ae){
                    ae.printStackTrace();
                }
                return true;
            }else {
                return false;
            }
        }

        /**
         * A null response from the handler falls through to the default, which lets the WebView
         * load the request normally.
         */
        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (this.handler != null) {
                WebResourceResponse response = this.handler.shouldInterceptRequest(view, request);
                if (response != null) {
                    return response;
                }
            }
            return super.shouldInterceptRequest(view, request);
        }

        /**
         * Order: special schemes first, then the handler, then the default behaviour.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("kkkrrr", "shouldOverrideUrlLoading111:" + url);
            if (handleTelLink(view,url)){
                return true;
            }
            if (handler != null && handler.shouldOverrideUrlLoading(view, url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * Same order for the request-based callback; a request with no URL skips the scheme check.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            if(uri!=null && handleTelLink(view,uri.toString())){
                return true;
            }
            if (handler != null && handler.shouldOverrideUrlLoading(view, request)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (handler != null) {
                handler.onLoadResource(view, url);
            }
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (this.handler != null) {
                WebResourceResponse response = this.handler.shouldInterceptRequest(view, url);
                if (response != null) {
                    return response;
                }
            }
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Only the URL is passed on; the favicon is dropped.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (handler != null) {
                handler.onPageStarted(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (handler != null) {
                handler.onPageFinished(view, url);
            }
        }


    }

    /**
     * Chrome client that passes load progress to the handler and refuses geolocation requests.
     */
    public static class CallbackChromeClient extends WebChromeClient {
        private final CommandHandler handler;

        public CallbackChromeClient(CommandHandler handler) {
            this.handler = handler;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        /**
         * Answers every location prompt with allow false and retain false, so the origin is denied
         * now and asked again on its next request.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            callback.invoke(origin, false, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress is passed on after the default handling; NestedWebView.onPageProgress
            // relays it to webCallback.
            super.onProgressChanged(view, newProgress);
            if (this.handler != null) {
                handler.onPageProgress(view, newProgress);
            }
        }
    }
}
