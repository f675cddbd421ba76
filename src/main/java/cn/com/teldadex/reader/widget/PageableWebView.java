/*
 * Hosts chapter HTML in a WebView whose content scrolls horizontally in pages, each one visible
 * width wide. Touch events feed a VelocityTracker. On release, computeTargetPage picks a page, and
 * scrollToPage either jumps there or animates through an OverScroller that computeScroll advances
 * frame by frame. Native calls into the page go through runJavaScript, which posts
 * evaluateJavascript. Page script calls back through the "Android" bridge for taps, selection
 * changes and decoration activation. The forwarding clients route WebView events through this view
 * to the registered CommandHandler, and reader-level events go to the ReaderInteractionListener.
 * currentPage is the shared state kept by scrollToPage, updateCurrentPage and the touch logic.
 */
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
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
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
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import cn.com.teldadex.epub.R;
import cn.com.teldadex.reader.WebReader;
import cn.com.teldadex.reader.common.decoration.Decoration;
import cn.com.teldadex.reader.common.location.Locator;
import cn.com.teldadex.reader.model.ClickEvent;
import cn.com.teldadex.reader.model.Selection;
import cn.com.teldadex.util.ParseUtils;
import cn.com.teldadex.util.UriUtils;
import bridge.CommandHandler;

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
import org.jsoup.safety.b_2;

public class PageableWebView extends WebRenderView {
    protected static final String JAVASCRIPT_INTERFACE = "Android";
    public static final int SCROLL_STATE_DRAGGING = 1;               // Dragging caused by user input
    public static final int SCROLL_STATE_IDLE = 0;                   // View is in an idle, settled state. No ongoing animation, no dragging.
    public static final int SCROLL_STATE_SETTLING = 2;               // Continuing to animate a slide into a final position
    private ActionMode.Callback actionModeCallback;
    /**
     * Minimum horizontal finger travel, in pixels, for a swipe to turn the page. initView sets it
     * to 25 dp, for example 50 px at density 2.
     */
    private int swipeThreshold = 0;
    /**
     * Pixels a pointer must move from the down position before a horizontal drag is recognised.
     */
    private int touchSlop = 0;
    /**
     * Drives animated page turns: smoothScrollTo starts it, and computeScroll reads its position
     * each frame until it finishes.
     */
    private OverScroller scroller;
    /**
     * Fling bounds in pixels per second from ViewConfiguration. The maximum caps tracker readings;
     * the minimum is the floor a release velocity must beat to turn a page.
     */
    private int maxFlingVelocity;
    private int minFlingVelocity;
    /**
     * Outer handler that receives the WebView events this view forwards. While it is null, each
     * forwarding method returns its default result instead.
     */
    protected CommandHandler webCallback;
    /**
     * Reader-level listener for page changes, taps, link and decoration clicks and selection
     * bounds. Every use is null-checked, so it may be unset.
     */
    private WebReader.ReaderInteractionListener readListener;
    /**
     * URL last reported by onPageStarted. It is the base used to resolve relative image sources in
     * tapped elements.
     */
    String currentUrl;
    /**
     * Position of the first pointer at ACTION_DOWN. The swipe distance used on release is measured
     * from downX.
     */
    float downX;
    float downY;
    /**
     * Reference position of the active pointer. It moves to the slop boundary when a drag starts
     * and is re-read whenever the active pointer changes.
     */
    float lastTouchX;
    float lastTouchY;
    /**
     * One of the SCROLL_STATE_* values. It becomes DRAGGING when a move passes the touch slop,
     * SETTLING when an animated scroll starts, and IDLE when smoothScrollTo has no distance to
     * cover.
     */
    int scrollState;

    /**
     * Zero-based index of the visible page. scrollToPage sets it before any animation runs, and
     * updateCurrentPage re-derives it from scrollX.
     */
    private int currentPage = 0;
    /**
     * False from onPageStarted until the decoration templates script has completed after
     * onPageFinished.
     */
    boolean pageLoaded = false;

    /**
     * -1 until ACTION_DOWN records the first pointer. Velocity and position reads during the
     * gesture use this id.
     */
    int activePointerId = -1;
    boolean isDragging = false;
    private VelocityTracker velocityTracker;
    /**
     * Read on each move until dragging starts, so it keeps the velocity from the move that crossed
     * the slop. computeTargetPage compares it with the release velocity.
     */
    int initialXVelocity = 0;

    /**
     * Selection action-mode callback installed by initView. Its menu is inflated and then cleared,
     * so the mode starts with no items.
     */
    private final EmptyActionModeCallback defaultActionModeCallback = new EmptyActionModeCallback() {
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Shows the item title, ends the mode and clears the page selection. Returning false
            // reports the click as not handled.
            Toast.makeText(getContext(), item.getTitle(), Toast.LENGTH_LONG).show();
            mode.finish();
            clearSelection();
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Returning true lets the action mode start even though the inflated menu is emptied
            // right away.
            mode.getMenuInflater().inflate(R.menu.bkr_epub_selection_menus_default, menu);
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
            // Empties the menu again on every prepare. Returning false reports that the menu was
            // not updated.
            menu.clear();
            menu.close();
            return false;
        }
    };

    public PageableWebView(@NonNull Context context) {
        // On API 21 and 22 the view is built with the application context rather than the given
        // one; see getSafeContext.
        super(getSafeContext(context));
        initView();
    }

    /**
     * Returns the application context on API levels 21 and 22 only, and the given context on every
     * other level.
     */
    private static Context getSafeContext(@NonNull Context context) {
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP ||
                android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            return context.getApplicationContext();
        } else {
            return context;
        }
    }

    public PageableWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(getSafeContext(context), attrs);
        initView();
    }

    public PageableWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(getSafeContext(context), attrs, defStyleAttr);
        initView();
    }

    /**
     * Set true by each computeScroll frame and false when smoothScrollTo starts an animation.
     * smoothScrollTo uses it to decide whether the scroller's current X or its start X is the live
     * position.
     */
    boolean inComputeScroll = false;

    /**
     * Quintic ease-out, f(t) = (t-1)^5 + 1. This gives f(0)=0, f(1)=1 and f(0.5)=0.96875, so most
     * of the movement happens early in the animation.
     */
    private final Interpolator scrollInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    /**
     * Base action-mode callback. Its create and prepare return false, which aborts the mode, so
     * subclasses override them and supply onActionItemClicked.
     */
    public abstract static class EmptyActionModeCallback implements ActionMode.Callback {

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
     * Called by every constructor after super. It sets up insets handling, the JavaScript bridge,
     * the selection callback, the scroller, gesture thresholds, the forwarding clients and the
     * WebView settings.
     */
    protected void initView() {
        setWillNotDraw(false);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setFocusable(true);
        ViewCompat.setOnApplyWindowInsetsListener(this, new OnApplyWindowInsetsListener() {
            // Scratch rectangle reused on every insets pass instead of being allocated each time.
            private final Rect tempRect = new Rect();

            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                WindowInsetsCompat applied = ViewCompat.k1(view, insets);
                // A true A() result is returned untouched, skipping the per-side minimum below.
                if (applied.A()) {
                    return applied;
                }
                Rect res = tempRect;
                Insets bounds = applied.f(WindowInsetsCompat.Type.i());
                res.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
                // Keep the smallest inset per side over this view and its children
                int childCount = getChildCount();
                for (int i = 0; i < childCount; i++) {
                    Insets childInsets = ViewCompat.p(getChildAt(i), applied).f(WindowInsetsCompat.Type.i());
                    res.left = Math.min(childInsets.left, res.left);
                    res.top = Math.min(childInsets.top, res.top);
                    res.right = Math.min(childInsets.right, res.right);
                    res.bottom = Math.min(childInsets.bottom, res.bottom);
                }
                // The minimum rectangle replaces the insets of the same type on a copy built from
                // the first result.
                return new WindowInsetsCompat.Builder(applied).c(WindowInsetsCompat.Type.i(), Insets.of(res)).build();
            }
        });
        // Exposes this object to page script. Only methods marked @JavascriptInterface are
        // reachable from it.
        addJavascriptInterface(this, JAVASCRIPT_INTERFACE);
        actionModeCallback = defaultActionModeCallback;
        scroller = new OverScroller(getContext(), scrollInterpolator);
        float density = getResources().getDisplayMetrics().density;
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        // 25 dp converted to pixels, for example 25 * 2.0 = 50 px on a density-2 screen.
        swipeThreshold = (int) (density * 25.0f);
        // Both clients forward to this view, which acts as their CommandHandler and in turn
        // forwards to webCallback.
        setWebViewClient(new ForwardingWebViewClient(this));
        setWebChromeClient(new ForwardingWebChromeClient(this));
        configureWebSettings(this);
        // Color 0 is fully transparent, so whatever sits behind the view shows through where the
        // page draws nothing.
        setBackgroundColor(0);
    }

    /**
     * Ignores x and only reports whether the client width is positive. computeScroll treats a
     * false result as a reason to stop the animation and return to x = 0.
     */
    private boolean canScrollToX(int x) {
        int pageScrolling = getClientWidth();
        Log.i("kkkrrr", "pageScrolling:" + pageScrolling);
        return pageScrolling > 0;
    }

    /**
     * Accepts any string with a non-empty part after its first '#'. For example, 'ch2.xhtml#n7'
     * scrolls to id 'n7' without animation, while a lone '#' fails the length check.
     */
    private boolean scrollToFragment(String fragment) {
        if (TextUtils.isEmpty(fragment) || fragment.length() < 2) {
            return false;
        }
        int idx = fragment.indexOf("#");
        if (idx < 0) {
            return false;
        }
        String id = fragment.substring(idx + 1);
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        scrollToElement(id, false);
        return true;
    }

    /**
     * Returns the listener's verdict, or false when no listener is set, so the tap can fall
     * through.
     */
    private boolean handleNoteReference(String href) {
        if (readListener != null) {
            return readListener.onDecorationClick(href);
        }
        return false;
    }

    private boolean handleLinkUrl(String href) {
        if (readListener != null) {
            return readListener.onLinkClick(this, href);
        }
        return false;
    }


    /**
     * Resolves a tap on an interactive element. A true result means the tap was consumed, and
     * onTap stops there.
     */
    private boolean handleInteractiveElement(ClickEvent event) {
        String html = event.getInteractiveElement();
        event.getTargetElement();
        // Without interactive element markup there is nothing to resolve.
        if (TextUtils.isEmpty(event.getInteractiveElement())) {
            return false;
        }
        Document doc = Jsoup.m(html);
        Element targetImg = doc.l2("img").I();
        // Images are checked before links, so an image inside a link is reported through
        // handleLinkUrl with the image source rather than the href.
        if (targetImg != null) {
            String src = targetImg.h("src");
            // Absolute sources are passed on unchanged.
            if (Uri.parse(src).isAbsolute()) {
                return handleLinkUrl(src);
            }
            // Relative sources are joined to the directory of currentUrl. Base '/OEBPS/ch1.xhtml'
            // with src 'img/a.png' gives '/OEBPS/img/a.png' before normalizing. With no
            // currentUrl, or one without '/', the result starts with '/'.
            String path = currentUrl != null && currentUrl.lastIndexOf('/') >= 0 ? currentUrl.substring(0, currentUrl.lastIndexOf('/')) : "";
            String absoluteUrl = String.format("%s/%s", path, src);
            Uri normalized = UriUtils.normalize(Uri.parse(absoluteUrl));
            return handleLinkUrl(normalized.toString());
        }
        Element targetLink = doc.l2("a[href]").I();
        if (targetLink != null) {
            String href = targetLink.h("href");
            // Only in-document fragments are handled here. Other hrefs return false, so onTap
            // hands the tap to the listener.
            if (href.startsWith("#")) {
                boolean res = false;
                // The note-reference handler is tried first only when the markup contains an epub
                // noteref anchor. If it is absent or declines, the fragment is scrolled to within
                // the current page.
                if (doc.l2("a[epub:type=noteref]").I() != null) {
                    res = handleNoteReference(href);
                }
                if (!res) {
                    res = scrollToFragment(href);
                }
                return res;
            }
        }
        return false;
    }

    /**
     * Handles a secondary pointer lifting. If it was the tracked pointer, tracking moves to the
     * other one: index 1 when index 0 lifted, otherwise index 0.
     */
    private void handlePointerUp(MotionEvent event) {
        final int pointerIndex = event.getActionIndex();
        final int pointerId = event.getPointerId(pointerIndex);

        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastTouchX = event.getX(newPointerIndex);
            activePointerId = event.getPointerId(newPointerIndex);
            // The tracker's samples belong to the lifted pointer, so it is cleared before the new
            // pointer feeds it.
            getVelocityTracker().clear();
        }
    }


    /**
     * Lazily obtains the single tracker that onTouchEvent feeds with every event.
     */
    private VelocityTracker getVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        return velocityTracker;
    }

    private int getCurrentXVelocity() {
        VelocityTracker velocityTracker = getVelocityTracker();
        // Units of 1000 give pixels per second, capped at maxFlingVelocity in either direction.
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

        return (int) velocityTracker.getXVelocity(activePointerId);
    }

    /**
     * Only records the state; an equal state returns early.
     */
    private void setScrollState(int newState) {
        if (scrollState == newState) {
            return;
        }
        scrollState = newState;
    }

    /**
     * velocity1 is the velocity when dragging began, velocity2 the release velocity, and distance
     * the total finger travel since ACTION_DOWN. Negative values mean leftward movement.
     */
    private int computeTargetPage(int startPage, int velocity1, int velocity2, int distance) {
        int targetPage = startPage;

        // Turn the page only when both velocities point the same way and the
        // swipe was long and fast enough.
        final boolean swipeTooSlowToMatter = velocity1 * velocity2 <= 0;
        // Example at density 2, where the threshold is 50 px: velocities -900 and -1500, distance
        // -120, and 1500 above minFlingVelocity give startPage + 1. A positive release velocity
        // would give startPage - 1. A product of zero or below keeps the page.
        if (!swipeTooSlowToMatter && Math.abs(distance) > swipeThreshold
                && Math.abs(velocity2) > minFlingVelocity) {
            // The result can be -1 or one past the last page, so callers must check the bounds.
            targetPage = velocity2 >= 0 ? startPage - 1 : startPage + 1;
        }

        return targetPage;
    }

    /**
     * Page turn without a velocity hint, so smoothScrollTo falls back to its page-count based
     * duration.
     */
    protected void goToPage(int idx, boolean smooth) {
        goToPageWithVelocity(idx, smooth, 0);
    }

    protected void goToPageWithVelocity(int idx, boolean smooth, int velocity) {
        scrollToPage(idx, smooth, velocity);
    }

    /**
     * Not supported by this view; it returns false for every input.
     */
    protected boolean scrollToProgression(double progression, boolean smooth) {
        return false;
    }

    @Override
    protected boolean scrollToElement(String id, boolean smooth) {
        // The page script resolves the id, and PageableScrollToIdCallback receives its answer.
        // True only means the request was sent, not that the element exists.
        runJavaScript("javascript:getElementAtPageById(" + JSONObject.quote(id) + ");", new PageableScrollToIdCallback(this, id, smooth));
        return true;
    }

    @Override
    protected boolean scrollToText(Locator.Text text, boolean smooth) {
        Log.i("kkkrrr", "RenderView scrollToText:" + text);
        if (text == null) {
            return false;
        }
        // A sentence id takes precedence over the text locator and is scrolled to without
        // animation, regardless of smooth.
        if (!ParseUtils.isEmpty(text.getSelf().getSentenceId())) {
            scrollToElement(text.getSelf().getSentenceId(), false);
            return true;
        }
        // Otherwise the locator's JSON goes to the page script, and
        // PageableScrollToLocatorCallback handles the result.
        runJavaScript("javascript:getTextAtPageByLocator(" + text.toJSON() + ");", new PageableScrollToLocatorCallback(this, smooth));
        return true;
    }


    @Override
    protected void getCurrentLocatorText(ValueCallback<Locator.Text> callback) {
        // evaluateJavascript delivers the result as JSON text. A JS null arrives as 'null', which
        // makes the JSONObject constructor throw, so the callback receives null.
        runJavaScript("javascript:getCurrentViewportLocatorText();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (callback != null) {
                    Locator.Text textLocator = null;
                    try {
                        textLocator = Locator.Text.fromJSON(new JSONObject(value));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onReceiveValue(textLocator);
                }

            }
        });
    }

    /**
     * Fetches an element's outer HTML by id. The callback must be non-null; it receives null when
     * the script yields JS null.
     */
    protected void getFootnoteHtml(String id, final ValueCallback<String> callback) {
        runJavaScript("javascript:getElementOuterHTMLById(" + JSONObject.quote(id) + ");", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.i("kkkrrr", "getFootnoteHtmlById:" + Thread.currentThread().getName() + " value:" + value);
                if ("null".equals(value)) {
                    callback.onReceiveValue(null);
                } else {
                    String html = value;
                    try {
                        // A JS string comes back JSON-quoted, so the tokenizer unwraps it to plain
                        // markup. A non-string value or a parse failure leaves the raw text in
                        // place.
                        Object parsed = new JSONTokener(value).nextValue();
                        if (parsed instanceof String) {
                            html = (String) parsed;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The markup goes through Jsoup.clean, with b_2.m() as its second argument,
                    // before it reaches the callback.
                    callback.onReceiveValue(Jsoup.clean(html, b_2.m()));
                }
            }
        });
    }

    @Override
    protected void getPageIndexByLocator(Locator.Text locatorText, ValueCallback<Integer> callback) {
        // Uses the same page script as scrollToText but only reads its numeric result. Anything
        // unparseable becomes -1. The callback must be non-null.
        runJavaScript("javascript:getTextAtPageByLocator(" + locatorText.toJSON() + ");", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                int idx = ParseUtils.parseNumber(value, -1f).intValue();
                callback.onReceiveValue(idx);
            }
        });
    }

    @Override
    protected void getElementProgression(String id, final ValueCallback<Float> callback) {

    }

    @Override
    protected void getElementPageIndex(String id, final ValueCallback<Integer> callback) {

    }

    @Override
    protected boolean getNextParagraphText2(int curPageIndex, @Nullable Locator.Text curText, final ValueCallback<String> callback) {

        // With no locator the script call has no argument. The text arrives through the callback,
        // and the return value is false in every case.
        runJavaScript("getNextParagraphText(" + (curText == null ? "" : curText.toJSON()) + ");", callback);
        return false;
    }

    protected boolean getNextSentenceText2(int curPageIndex, @Nullable Locator.Text curText, final ValueCallback<String> callback) {
        // Same shape as getNextParagraphText2, asking the page for the next sentence instead.
        runJavaScript("getNextSentenceText(" + (curText == null ? "" : curText.toJSON()) + ");", callback);
        return false;
    }

    /**
     * Hands the selection rectangle to the listener, which places the popup.
     */
    void showSelectionPopup(RectF rect) {
        if (readListener != null) {
            readListener.onSelectionBounds(this, rect);
        }
    }

    /**
     * Dismissal is reported through the listener's onReady.
     */
    void dismissSelectionPopup() {
        if (readListener != null) {
            readListener.onReady();
        }
    }

    /**
     * Animates to (x, y) from the live scroll position. Nothing happens while the client width is
     * not positive.
     */
    protected void smoothScrollTo(int x, int y, int velocity) {
        int width = getClientWidth();
        if (width <= 0) {
            return;
        }
        int sx;
        // An animation in flight is replaced. Within a computeScroll cycle the current X is live;
        // otherwise no frame has run since startScroll, so the start X is still accurate.
        if (scroller != null && !scroller.isFinished()) {
            sx = inComputeScroll ? scroller.getCurrX() : scroller.getStartX();
            scroller.abortAnimation();
        } else {
            sx = getScrollX();
        }
        int sy = getScrollY();
        int dx = x - sx;
        int dy = y - sy;

        if (dx == 0 && dy == 0) {
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }
        setScrollState(SCROLL_STATE_SETTLING);

        // Distance is half a page plus a sine-shaped share of half a page. For width 1000 and dx
        // 1000 the ratio is 1, distanceInfluence gives sin(0.5*0.3*π/2) ≈ 0.233, and distance ≈
        // 617.
        int halfWidth = width / 2;
        float distanceRatio = Math.min(1f, 1.0f * Math.abs(dx) / width);
        double distance = halfWidth + halfWidth *
                distanceInfluence(distanceRatio);

        // With a velocity, the duration is four times the time to cover that distance, so 617 at
        // 2000 px/s gives 1233 ms. Without one it is 100 ms per page plus 100, for example 200 ms
        // for one page. Both are capped at 600 ms.
        int duration = 0;
        velocity = Math.abs(velocity);
        if (velocity > 0) {
            duration = (int) (Math.abs(distance / velocity) * 1000 * 4);
        } else {
            final float pageDelta = (float) Math.abs(dx) / width;
            duration = (int) ((pageDelta + 1) * 100);
        }
        duration = Math.min(duration, 600);

        // Cleared so that a new call before the next computeScroll frame reads the scroller's
        // start X.
        inComputeScroll = false;
        scroller.startScroll(sx, sy, dx, dy, duration);
        ViewCompat.t1(this);
    }

    /**
     * Maps a ratio of 0..1 to roughly -0.233..0.233 along a sine curve, which is 0 at ratio 0.5.
     */
    private double distanceInfluence(float ratio) {
        ratio -= 0.5f; // center the values about 0.
        ratio *= 0.3f * Math.PI / 2.0f;
        return Math.sin(ratio);
    }

    /**
     * Width of one page, measured as the horizontal scroll extent.
     */
    protected int getClientWidth() {
        return this.computeHorizontalScrollExtent();
    }

    @Override
    public int getContentHeight() {
        return this.computeVerticalScrollRange();
    }

    @Override
    public int getCurrPage() {
        return currentPage;
    }

    @Override
    protected boolean nextPage() {
        // Animated move one page forward. Returns false when already on the last page.
        int idx = currentPage + 1;
        if (idx < 0 || idx >= getNumPages()) {
            return false;
        }
        goToPage(idx, true);
        return true;
    }

    @Override
    protected boolean previousPage() {
        // Animated move one page back. Returns false on page 0.
        int idx = currentPage - 1;
        if (idx < 0 || idx >= getNumPages()) {
            return false;
        }
        goToPage(idx, true);
        return true;
    }

    /**
     * Set by onSelectionChange during a gesture and reset on down, up and cancel. It lets
     * ACTION_UP tell a selection drag from a page swipe.
     */
    boolean selectionChanged = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event, including the down event, is added to the tracker before the switch.
        getVelocityTracker().addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                selectionChanged = false;
                // Touching down stops any page animation where it currently is.
                if (scroller != null && !scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                //snapshot the touch position
                lastTouchX = downX = event.getX();
                lastTouchY = downY = event.getY();
                activePointerId = event.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Position of the active pointer
                final float x = event.getX(event.findPointerIndex(activePointerId));
                final float xOffset = x - lastTouchX;

                Log.i("kkkrrr", "WebRenderView onTouchEvent move getLeft:" + getLeft() + " getRight:" + getRight()
                        + " mTouchSlop:" + touchSlop);

                if (!isDragging) {
                    Log.i("kkkrrr", "WebRenderView onTouchEvent222:" + isDragging);
                    // Start scrolling if dist is greater than touch slope
                    initialXVelocity = getCurrentXVelocity();

                    // Once the offset from lastTouchX exceeds the slop, dragging starts and
                    // lastTouchX moves to the slop boundary on the side of travel. For example,
                    // downX 300 with slop 16 moving right gives 316.
                    if (Math.abs(xOffset) > touchSlop) {
                        isDragging = true;
                        lastTouchX = x - downX > 0 ? downX + touchSlop : downX - touchSlop;
                        setScrollState(SCROLL_STATE_DRAGGING);
                    }
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                // Taps and moves that never crossed the slop skip the page logic and are left to
                // the WebView.
                if (isDragging) {
                    isDragging = false;
                    int pointerIndex = event.findPointerIndex(activePointerId);
                    final float upX = event.getX(pointerIndex);
                    event.getY(pointerIndex);
                    final int velocity = getCurrentXVelocity();
                    final int totalDeltaX = (int) (upX - downX);
                    final int targetPage = computeTargetPage(currentPage, initialXVelocity, velocity, totalDeltaX);
                    Log.i("kkkrrr", "WebRenderView onTouchEvent333:" + isDragging
                            + " targetPage：" + targetPage + " mCurrPage：" + currentPage
                            + " mInitialVelocity：" + initialXVelocity + " velocity：" + velocity
                            + " totalDeltaX：" + totalDeltaX);
                    // Out-of-range targets, such as a backward swipe on page 0, leave the page
                    // unchanged.
                    if (targetPage >= 0 && targetPage < getNumPages()) {
                        // If the selection changed while a popup is wanted, the gesture was a
                        // selection drag, so the view settles back on the current page.
                        if (showPopup && selectionChanged) {
                            scrollToPage(currentPage, true, 0);
                        } else {
                            // Passing the release velocity makes a faster swipe produce a shorter
                            // animation.
                            goToPageWithVelocity(targetPage, true, velocity);
                        }
                    }
                }
                selectionChanged = false;
            }
            break;
            case MotionEvent.ACTION_POINTER_UP: {
                Log.i("kkkrrr", "WebRenderView onTouchEvent555:" + isDragging);
                // handlePointerUp may have switched the active pointer, so lastTouchX is read from
                // whichever pointer is now tracked.
                handlePointerUp(event);
                int index = event.findPointerIndex(activePointerId);
                lastTouchX = event.getX(index);
            }
            break;
            case MotionEvent.ACTION_CANCEL: {
                Log.i("kkkrrr", "WebRenderView onTouchEvent444:" + isDragging);
                if (isDragging) {
                    isDragging = false;
                    // A cancelled drag snaps back to the current page.
                    scrollToPage(currentPage, true, 0);
                }
                selectionChanged = false;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // The pointer that just went down becomes the tracked one.
                int pointerIndex = event.getActionIndex();
                lastTouchX = event.getX(pointerIndex);
                activePointerId = event.getPointerId(pointerIndex);
            }
            break;
        }

        // Every event also reaches the WebView, so selection, taps and links keep working. The
        // returned value is the WebView's.
        return super.onTouchEvent(event);
    }

    public void outputHtmlSource() {
        // Sends the html element's innerHTML to the bridge method showHtmlSource.
        runJavaScript("javascript:window.Android.showHtmlSource(document.getElementsByTagName('html')[0].innerHTML+'');");
    }

    public void runJavaScript(String script) {
        runJavaScript(script, null);
    }

    /**
     * Posts to the view's queue so evaluateJavascript runs on the UI thread, even when called from
     * bridge methods running on a WebView background thread. The callback may be null.
     */
    public void runJavaScript(final String script, final ValueCallback<String> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, callback);
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setTextZoom(100);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT); // 默认系统自动判断是否加载网络
        File tempFile = new File(webView.getContext().getCacheDir(), "xweb_cache"); // 缓存目录
        settings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
        settings.setDatabaseEnabled(true);   //开启 database storage API 功能
        settings.setDatabasePath(tempFile.getAbsolutePath());   //设置数据库缓存路径
        settings.setAllowContentAccess(true);  // 允许访问内容 URI
        settings.setMediaPlaybackRequiresUserGesture(false); // 是否用户点击后才可播放
        settings.setSavePassword(false); // 是否保存密码
        settings.setAllowFileAccess(true); // 允许访问文件系统 URI
        settings.setAllowFileAccessFromFileURLs(false); // 允许 file URL 中执行脚本访问其他 file URL 中的内容
        settings.setAllowUniversalAccessFromFileURLs(false); // 允许 file URL 加载跨域内容

        // Density maps to zoom: DENSITY_LOW or below gives CLOSE, DENSITY_HIGH or above gives FAR,
        // and anything between, such as 160 dpi, keeps MEDIUM.
        int densityDpi = getContext().getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        if (densityDpi <= DisplayMetrics.DENSITY_LOW) {
            zoomDensity = WebSettings.ZoomDensity.CLOSE;
        } else if (densityDpi >= DisplayMetrics.DENSITY_HIGH) {
            zoomDensity = WebSettings.ZoomDensity.FAR;
        }
        settings.setDefaultZoom(zoomDensity);
        settings.setSupportMultipleWindows(false);
        settings.setBlockNetworkImage(false); // 是否阻止网络图片
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setNeedInitialFocus(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDefaultFontSize(16);
        settings.setMinimumFontSize(10);
        settings.setGeolocationEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }

    @Override
    protected void goToFirstPage() {
        // Jumps without animation.
        goToPage(0, false);
    }

    @Override
    protected void goToLastPage() {
        // With a single page this resolves to page 0.
        goToPage(getNumPages() - 1, false);
    }

    @Override
    public boolean isPageLoaded() {
        return pageLoaded;
    }

    /**
     * Last visibility flag sent by the page script. ACTION_UP checks it together with
     * selectionChanged.
     */
    boolean showPopup = false;

    @JavascriptInterface
    public void onSelectionChange(final boolean show) {
        Log.i("kkkrrr", "onSelectionChange:" + show);
        selectionChanged = true;
        showPopup = show;
        dismissSelectionPopup();
        removeCallbacks(showPopupRunnable);
        postDelayed(showPopupRunnable, 800);
    }

    /**
     * Asks the page for the current selection. A missing selection or rectangle hides the popup;
     * otherwise the rectangle is handed to the listener.
     */
    Runnable showPopupRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i("kkkrrr", "onSelectionChange mShowPopupCallback:");
            getCurrentSelection3(new ValueCallback<Selection>() {
                @Override
                public void onReceiveValue(Selection selection) {
                    if (selection == null || selection.getRect() == null) {
                        showPopup = false;
                        dismissSelectionPopup();
                    } else {
                        showSelectionPopup(selection.getRect());
                    }
                }
            });
        }
    };

    @Override
    protected void setProperty3(final String key, final String value, final ValueCallback<String> callback) {
        // The script runnable is queued first. 500 ms later, currentPage is recomputed from the
        // scroll offset.
        runJavaScript("setProperty(" + JSONObject.quote(key) + "," + JSONObject.quote(value) + ");", callback);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCurrentPage();
            }
        }, 500L);
    }

    @Override
    protected void removeProperty3(final ValueCallback<String> callback, final String key) {
        // Same order as setProperty3: the script is posted, then currentPage is refreshed after
        // 500 ms.
        runJavaScript("javascript:removeProperty(" + JSONObject.quote(key) + ");", callback);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCurrentPage();
            }
        }, 500L);
    }

    @Override
    protected void setProperties3(final Map<String, String> properties, final ValueCallback<String> callback) {
        // The map is sent as one JSON object, followed by the same delayed page refresh.
        runJavaScript("setProperties(" + new JSONObject(properties) + ");", callback);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCurrentPage();
            }
        }, 500L);
    }

    @Override
    protected void removeProperties3(final ValueCallback<String> callback, final String... keys) {
        // If building the array fails, no script is sent, but the 500 ms page refresh is still
        // scheduled.
        try {
            runJavaScript("removeProperties(" + new JSONArray(keys) + ");", callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCurrentPage();
            }
        }, 500L);
    }

    @Override
    public void registerWebCallback(CommandHandler commandHandler) {
        // Replaces any earlier handler; passing null turns forwarding off.
        this.webCallback = commandHandler;
    }

    /**
     * WebViewClient that hands each callback to a CommandHandler. The handler can supply responses
     * and veto navigation before the default behavior applies.
     */
    public static class ForwardingWebViewClient extends WebViewClient {
        private final CommandHandler listener;

        public ForwardingWebViewClient(CommandHandler listener) {
            this.listener = listener;
        }

        /**
         * Opens phone, SMS, mail and 'geo:0,0?q=' links in another app. NEW_TASK is required
         * because the context may not be an Activity, as with the application context used on API
         * 21 and 22. True is returned even when no app handles the URL.
         */
        private boolean shouldOpenExternalScheme(WebView view, String url) {
            if (url.startsWith("tel:")
                    || url.startsWith("sms:")
                    || url.startsWith("mailto:")
                    || url.startsWith("geo:0,0?q=")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    intent.setData(Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (listener != null) {
                listener.onLoadResource(view, url);
            }
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (listener != null) {
                listener.onPageFinished(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (listener != null) {
                listener.onPageStarted(view, url);
            }
        }


        @Override
        @Nullable
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // A response from the handler wins; null falls back to the default behavior.
            if (listener != null) {
                WebResourceResponse response = listener.shouldInterceptRequest(view, url);
                if (response != null) {
                    return response;
                }
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("kkkrrr", "shouldOverrideUrlLoading111:" + url);
            // The order is external schemes first, then the handler, then the default.
            if (shouldOpenExternalScheme(view, url)) {
                return true;
            }
            if (listener != null && listener.shouldOverrideUrlLoading(view, url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        @Nullable
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (listener != null) {
                WebResourceResponse response = listener.shouldInterceptRequest(view, request);
                if (response != null) {
                    return response;
                }
            }
            return super.shouldInterceptRequest(view, request);
        }


        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            // Same order as the string overload, using the request's URL.
            if (uri != null && shouldOpenExternalScheme(view, uri.toString())) {
                return true;
            }
            if (listener != null && listener.shouldOverrideUrlLoading(view, request)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    /**
     * Reached once the templates script completes in onPageFinished. It refreshes currentPage
     * before the listener is told the content is loaded.
     */
    public void onChapterLoaded(PageableWebView webView) {
        Log.i("kkkddd", "onChapterLoaded webView:" + getNumPages());
        updateCurrentPage();
        if (readListener != null) {
            readListener.onContentLoaded(webView);
        }
    }

    /**
     * currentPage = scrollX / clientWidth, rounded down, so scrollX 2500 with width 1000 gives
     * page 2. Skipped while dragging and while the width is unknown.
     */
    private void updateCurrentPage() {
        if (isDragging) {
            return;
        }
        int clientWidth = getClientWidth();
        if (clientWidth <= 0) {
            return;
        }
        currentPage = getScrollX() / clientWidth;
    }

    /**
     * WebChromeClient that reports load progress to the CommandHandler.
     */
    public static class ForwardingWebChromeClient extends WebChromeClient {
        private final CommandHandler listener;

        public ForwardingWebChromeClient(CommandHandler listener) {
            this.listener = listener;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // Geolocation is refused for every origin, and the answer is not retained.
            callback.invoke(origin, false, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (listener != null) {
                listener.onPageProgress(view, newProgress);
            }
        }
    }

    /**
     * Applies only the decoration changes for the chapter now shown. With no modified decorations,
     * the whole group is cleared instead.
     */
    @Override
    protected void updateDecorations(String group, List<Decoration> decorations, List<Decoration> modifiedDecorations) {
        if (modifiedDecorations == null || modifiedDecorations.isEmpty()) {
            removeDecorations(group);
            return;
        }
        // Changes are keyed by href. The first key that the current URL ends with is used, and the
        // break skips the rest.
        Map<String, List<Decoration.DecorationChangeScript>> changes = Decoration.getChangesGroupByHref(decorations, modifiedDecorations);
        if (changes.isEmpty()) {
            return;
        }
        String curUrl = getUrl();
        // All change scripts run inside one requestAnimationFrame callback with the group bound to
        // 'group'. If no href matches, only the group lookup runs.
        StringBuilder js = new StringBuilder("requestAnimationFrame(function () {\n" + "let group = getDecorations('")
                .append(group)
                .append("');\n");
        for (Map.Entry<String, List<Decoration.DecorationChangeScript>> entry : changes.entrySet()) {
            if (!curUrl.endsWith(entry.getKey())) {
                continue;
            }
            List<Decoration.DecorationChangeScript> changeScripts = entry.getValue();
            for (Decoration.DecorationChangeScript changeScript : changeScripts) {
                js.append(changeScript.toScript());
            }
            break;
        }
        js.append("});");
        runJavaScript(js.toString(), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }

    @Override
    protected void addDecoration(String group, Decoration decoration) {
        // Adds one decoration to the named group on the next animation frame.
        String js = "requestAnimationFrame(function () {\n" +
                "let group = getDecorations('" + group + "');\n" +
                new Decoration.AddDecorationScript(decoration).toScript() +
                "});";
        Log.i("kkkrrr", "renderView addDecoration111:" + decoration.toJSON());
        Log.i("kkkrrr", "renderView addDecoration222:" + js);
        runJavaScript(js);
    }

    @Override
    protected void removeDecoration(String group, String id) {
        // Removes one decoration by its JSON-quoted id from the group on the next animation frame.
        String js = "requestAnimationFrame(function () {\n" +
                "let group = getDecorations('" + group + "');\n" +
                "group.remove(" + JSONObject.quote(id) + ");\n" +
                "});";
        runJavaScript(js);
    }

    @Override
    protected void removeDecorations(String group) {
        // Empties the group on the next frame; updateDecorations also uses this when nothing was
        // modified.
        String js = "requestAnimationFrame(function () {\n" +
                "let group = getDecorations('" + group + "');\n" +
                "group.clear();\n" +
                "});";
        runJavaScript(js);
    }

    @Override
    protected void updateDecoration(String group, Decoration decoration) {
        String js = "requestAnimationFrame(function () {\n" +
                "let group = getDecorations('" + group + "');\n" +
                new Decoration.UpdateDecorationScript(decoration).toScript() +
                "});";
        runJavaScript(js);
    }

    @Override
    public void clearSelection() {
        runJavaScript("javascript:clearSelection()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }

    @Override
    public boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Without a handler, returning false declines the file chooser.
        if (webCallback != null) {
            return webCallback.onShowFileChooser(filePathCallback, fileChooserParams);
        }
        return false;
    }

    @Override
    public void exec(String cmdString, String callbackId, WebView webView) {
        if (webCallback != null) {
            webCallback.exec(cmdString, callbackId, webView);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        // Each forwarding method in this group goes to webCallback when one is set. Otherwise it
        // returns null for responses or false for decisions, so the WebView's default handling
        // applies.
        if (webCallback != null) {
            return webCallback.shouldInterceptRequest(webView, request);
        }
        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        if (webCallback != null) {
            return webCallback.shouldOverrideUrlLoading(webView, request);
        }
        return false;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        if (webCallback != null) {
            return webCallback.shouldInterceptRequest(webView, url);
        }
        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (webCallback != null) {
            return webCallback.shouldOverrideUrlLoading(webView, url);
        }
        return false;
    }

    @Override
    public void onSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        if (webCallback != null) {
            webCallback.onSslError(webView, sslErrorHandler, sslError);
        }
    }

    @Override
    public boolean onError(WebView webView, int errorCode, String description, Uri emailAttachmentUri) {
        if (webCallback != null) {
            return webCallback.onError(webView, errorCode, description, emailAttachmentUri);
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView webView, String s) {
        Log.i("kkkrrr", "onPageStarted:" + s);
        // Marks the chapter as loading and records its URL before forwarding.
        currentUrl = s;
        pageLoaded = false;
        if (webCallback != null) {
            webCallback.onPageStarted(webView, s);
        }
    }

    @Override
    public void onPageFinished(final WebView webView, String s) {
        Log.i("kkkddd", "onPageFinished:" + s);
        if (webCallback != null) {
            webCallback.onPageFinished(webView, s);
        }

        // Only when progress reaches 100 are the default decoration templates registered.
        // pageLoaded and onChapterLoaded follow only after that script returns, so templates exist
        // before the listener hears of the chapter.
        if (webView.getProgress() == 100) {
            String script = "javascript:registerTemplates("
                    + Decoration.DecorationTemplates.getDefault().toJSON() + ");";
            runJavaScript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    pageLoaded = true;
                    onChapterLoaded(PageableWebView.this);
                }
            });
        }
    }

    @Override
    public void onPageProgress(WebView webView, int progress) {
        if (webCallback != null) {
            webCallback.onPageProgress(webView, progress);
        }
    }

    @Override
    public void onLoadResource(WebView webView, String s) {
        if (webCallback != null) {
            webCallback.onLoadResource(webView, s);
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String url, boolean flag) {
        if (webCallback != null) {
            webCallback.doUpdateVisitedHistory(webView, url, flag);
        }
    }

    @Override
    protected void getCurrentSelection3(final ValueCallback<Selection> callback) {
        runJavaScript("javascript:getCurrentSelection();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Selection selection = null;
                try {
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

    @Override
    public void setOnReadListener(WebReader.ReaderInteractionListener callback) {
        readListener = callback;
    }

    @Override
    protected void setPagerMode(int mode) {
    }

    /**
     * 跳转到某一页
     *
     * @param index      需要显示的页码
     * @param animated   true表示是否带切换效果
     * @param velocity， 为滚动实时速度
     */
    @Override
    protected void scrollToPage(int index, boolean animated, int velocity) {
        // Requires a known page width and an index in 0..numPages-1; otherwise nothing happens.
        int clientWidth = getClientWidth();
        if (clientWidth <= 0) {
            return;
        }
        if (index < 0 || index >= getNumPages()) {
            return;
        }
        // Pages sit one client width apart, so page 3 at width 1080 is scrollX 3240.
        int targetScrollX = index * clientWidth;
        // Same index and offset means nothing to do. Same index with a different offset still
        // scrolls, which re-aligns a partly scrolled page.
        if (index == currentPage && targetScrollX == getScrollX()) {
            return;
        }
        // currentPage and onPageChanged are updated before scrolling, so the listener hears of the
        // new page while an animation may still be running.
        if (index != currentPage) {
            currentPage = index;
            if (readListener != null) {
                readListener.onPageChanged(this, index);
            }
        }
        if (animated) {
            smoothScrollTo(targetScrollX, 0, velocity);
        } else {
            scrollTo(targetScrollX, 0);
            canScrollToX(targetScrollX);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        recomputeScrollPosition(w, oldw);
    }

    public void recomputeScrollPosition(int width, int oldWidth) {
        if (width == oldWidth) {
            return;
        }
        getClientWidth();
    }

    @Override
    public int getNumPages() {
        // Range divided by width, rounded down, plus one page when the leftover exceeds 10 px.
        // Range 3050 with width 1000 gives 4, and range 3005 gives 3. The result is never below 1,
        // and it is 1 while the width is 0.
        int pageRange = this.computeHorizontalScrollRange();
        int pageWidth = this.computeHorizontalScrollExtent();
        Log.i("kkkrrr", "getNumPages pageRange:" + pageRange + " pageWidth:" + pageWidth);
        if (pageWidth > 0) {
            int numPages = pageRange / pageWidth;
            if (pageRange % pageWidth > 10) {
                numPages++;// 余数大于10才算作新的一页
            }
            return Math.max(numPages, 1);
        }
        return 1;
    }

    protected double getProgression() {
        // Fraction of content reached by the viewport's right edge. For example, scrollX 1000,
        // extent 1000 and range 4000 give 0.5, which is then clamped into 0..1.
        int leftOffset = getScrollX() + this.computeHorizontalScrollExtent();
        int pageRange = this.computeHorizontalScrollRange();
        double progression = (double) leftOffset * 1.0 / pageRange;
        double min = 0.0;
        progression = Math.min(Math.max(progression, min), 1.0);
        return progression;
    }

    @JavascriptInterface
    public int getViewportWidth() {
        return this.getWidth();
    }

    @JavascriptInterface
    public void log(String message) {
        Log.i("kkk-javascript", message);
    }

    @JavascriptInterface
    public void loge(String message) {
        Log.e("kkk-javascript", message);
    }

    @JavascriptInterface
    public boolean onDecorationActivated(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            JSONObject obj = new JSONObject(json);
            String id = obj.optString("id");
            String group = obj.optString("group");
            JSONObject rectJson = obj.optJSONObject("rect");
            JSONObject click = obj.optJSONObject("click");
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(group) || rectJson == null || click == null) {
                return false;
            }
            float left = (float) rectJson.getDouble("left");
            float top = (float) rectJson.getDouble("top");
            float right = (float) rectJson.getDouble("right");
            float bottom = (float) rectJson.getDouble("bottom");
            RectF rect = new RectF(left, top, right, bottom);

            if (readListener != null) {
                return readListener.onTextSelect(this, group, id, rect, ClickEvent.fromJSON(click));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @JavascriptInterface
    public void onPageDOMLoaded() {
    }

    @JavascriptInterface
    public void onPageRendered() {
    }

    @JavascriptInterface
    public boolean onTap(String json) {
        Log.i("kkkrrr", "onTap:" + json);
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            ClickEvent event = ClickEvent.fromJSON(new JSONObject(json));
            if (event.isDefaultPrevented()) {
                return false;
            }
            if (handleInteractiveElement(event)) {
                return true;
            }
            if (readListener != null) {
                return readListener.onSingleTap(event);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs on each frame while invalidated. It applies the scroller's position and keeps
     * requesting frames until the scroller finishes.
     */
    @Override
    public void computeScroll() {
        inComputeScroll = true;
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();

            if (oldX != x || oldY != y) {
                scrollTo(x, y);
                // A non-positive client width stops the animation and returns the view to x = 0.
                if (!canScrollToX(x)) {
                    scroller.abortAnimation();
                    scrollTo(0, y);
                }
            }

            // Keep on drawing until the animation has finished.
            ViewCompat.t1(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops any in-flight animation before the view leaves the window.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        Log.i("kkkddd", "startActionMode111");
        if (actionModeCallback == null) {
            return super.startActionMode(callback);
        }
        return super.startActionMode(actionModeCallback);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        Log.i("kkkddd", "startActionMode222:" + type);
        if (actionModeCallback == null) {
            return super.startActionMode(callback, type);
        }
        return super.startActionMode(actionModeCallback, type);
    }

    @Override
    public ActionMode startActionModeForChild(View originalView, ActionMode.Callback callback) {
        Log.i("kkkddd", "startActionModeForChild111:");
        return super.startActionModeForChild(originalView, callback);
    }

    @Override
    public ActionMode startActionModeForChild(View originalView, ActionMode.Callback callback, int type) {
        Log.i("kkkddd", "startActionModeForChild222:" + type);
        return super.startActionModeForChild(originalView, callback, type);
    }

}

/**
 * Posted task that moves the callback's web view to pageIndex, animated or not according to the
 * callback's animate flag.
 */
class ScrollToLocatorRunnable implements Runnable {
    final PageableScrollToLocatorCallback callback;
    final int pageIndex;

    ScrollToLocatorRunnable(PageableScrollToLocatorCallback callback, int pageIndex) {
        this.callback = callback;
        this.pageIndex = pageIndex;
    }

    @Override
    public void run() {
        callback.webView.goToPage(pageIndex, callback.animate);
    }
}
