/*
 * Declares the contract for a web-rendered book reader. Its methods load chapters, move between
 * locators, set style values, manage groups of decorations and read the selection, and they return
 * results through ValueCallback or ResultCallback. The file also holds shared constants, including
 * the --BKR__ CSS custom property names. ReaderSettings.ReaderSettingsBuilder fills a map keyed by
 * those names with CSS string values. Two listener interfaces carry events back from the rendered
 * view, and a set of source-retained annotations tags values. Apart from the constants, only the
 * settings classes have code here; the reader and listener methods are abstract.
 */
package cn.com.teldadex.reader;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.RectF;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Px;

import cn.com.teldadex.reader.common.decoration.Decoration;
import cn.com.teldadex.reader.common.location.Locator;
import cn.com.teldadex.reader.model.ClickEvent;
import cn.com.teldadex.reader.model.LocatorEx;
import cn.com.teldadex.reader.model.Selection;
import cn.com.teldadex.reader.widget.WebRenderView;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface WebReader {

    /**
     * These are named int values for the pager mode. setPagerMode takes a plain int with no range
     * annotation, so nothing at compile time ties it to these two values.
     */
    int PAGER_MODE_SCROLL = 0;
    int PAGER_MODE_PAGED = 1;
    int DIRECTION_FORWARD = 1;
    /**
     * -1 sits below every zero-based index, so it can mark that no index is set;
     * SELECTION_INDEX_NONE uses the same value.
     */
    int INDEX_UNSET = -1;
    String WHITE_COLOR = "#ffffff";
    String SEPIA_COLOR = "#faf4e8";
    String BLACK_COLOR = "#000000";
    /**
     * CSS custom property names, where the leading "--" is the CSS syntax for a custom property.
     * ReaderSettingsBuilder uses them as keys in its cssVariables map, so a later write to the
     * same key replaces the earlier value.
     */
    String CSS_TEXT_COLOR = "--BKR__textColor";
    String CSS_FONT_VARIANT = "--BKR__fontVariant";
    String CSS_FONT_SIZE = "--BKR__fontSize";
    String CSS_COLUMN_COUNT = "--BKR__colCount";
    String CSS_LINE_HEIGHT = "--BKR__lineHeight";
    String CSS_PAGE_GUTTER = "--BKR__pageGutter";
    String CSS_LETTER_SPACING = "--BKR__letterSpacing";
    String CSS_WORD_SPACING = "--BKR__wordSpacing";
    String CSS_FONT_FAMILY = "--BKR__fontFamily";
    String CSS_SELECTION_TEXT_COLOR = "--BKR__selectionTextColor";
    String CSS_SELECTION_BACKGROUND_COLOR = "--BKR__selectionBackgroundColor";
    String SIMPLIFIED = "simplified";
    String TRADITIONAL = "traditional";
    int SELECTION_INDEX_NONE = -1;
    /**
     * Numeric font weights on the CSS weight scale, where 400 is the normal weight.
     */
    int FONT_WEIGHT_NORMAL = 400;
    int FONT_SIZE_DEFAULT = 25;
    int FONT_WEIGHT_BOLD = 600;
    int COLUMN_INDEX_FIRST = 0;
    int COLUMN_INDEX_SECOND = 1;
    int PAGE_INDEX_FIRST = 0;
    int PAGE_INDEX_SECOND = 1;
    int OFFSET_ZERO = 0;

    void reload();

    void clearSelection2();

    void setBackgroundColor(String color);

    void renderDecorations(WebRenderView webView, String group, List<Decoration> decorations);

    void goToLocator(LocatorEx i);

    boolean isReady();

    void setPageCount(@IntRange(from = 0L) int i);

    Locator getCurrentLocator();

    /**
     * Takes any number of script strings but only one callback for the result.
     */
    void evaluateScript(ValueCallback<String> valueCallback, String... scripts);

    void addDecorations(WebRenderView webView, String group, List<Decoration> decorations);

    void addDecoration(WebRenderView webView, String group, Decoration decoration);

    void loadChapter(String i);

    void updateDecoration(String group, Decoration decoration);

    void callFunction(String function, String arguments, ValueCallback<String> callback);

    boolean canGoNext();

    void fetchLocator(ValueCallback<Locator> callback);

    boolean navigateTo(@NonNull Locator locator, boolean animated);

    void setProperty(String name, String value);

    void setProperties(Map<String, String> properties, ValueCallback<String> callback);

    void queryStyle(ValueCallback<String> callback, String variable);

    void addDecorationGroup(String group, List<Decoration> list);

    void removeDecorations(String group, List<Decoration> decorations);

    void getVisibleLocator(ValueCallback<LocatorEx> valueCallback);

    void getSelectedText(ValueCallback<String> valueCallback);

    void attachTo(WebRenderView webView);

    void redrawDecoration(WebRenderView webView, String group, Decoration decoration);

    void scrollTo(LocatorEx locator);

    /**
     * This range annotation, like those on the other setters, is a lint check only. Nothing in
     * this interface rejects an out-of-range value at runtime, such as a column count of 3.
     */
    void setColumnCount(@IntRange(from = 1L, to = 2L) int i);

    void setFontVariant(String variant);

    void setLetterSpacing(@FloatRange(from = 0.0d, to = 0.5d) float letterSpacingRem);

    void setLineHeight(@FloatRange(from = 1.0d, to = 2.0d) float lineHeight);

    void setPageMargin(@IntRange(from = 0L) int px);

    void setPagerMode(int mode);

    void setTextColor(@ColorInt int color);

    void setTextFont(String path);

    /**
     * The same font size can be set two ways, as a percentage or as pixels; the builder writes
     * both forms to the single CSS_FONT_SIZE key.
     */
    void setTextSizePercent(int percent);

    void setTextSizePx(@IntRange(from = 0L) @Px int px);

    void setWordSpacing(@FloatRange(from = 0.0d, to = 0.5d) float wordSpacingRem);

    boolean hasSelection();

    void fetchSelection(ValueCallback<Selection> callback);

    void injectScript(WebRenderView webView, String key, String script);

    void highlight(String require, Decoration highlightDecoration);

    boolean getLocatorOnPage(boolean paginationAware, ValueCallback<Locator> callback);

    void highlightLocators(List<LocatorEx> list);

    void loadScripts(String... scripts);

    int getClientWidth();

    double getProgression();

    String getProperty(String property);

    /**
     * A two-outcome callback that delivers either a value through onSuccess or a Throwable through
     * onError. resolveLocator and resolveLocatorEx hand back a LocatorEx this way.
     */
    interface ResultCallback<T> {
        void onSuccess(T value);

        void onError(Throwable error);
    }

    /**
     * Holds a start index, a start offset, an end index and a map of CSS variables. The index
     * fields can be set only through the builder, because the constructor is private and they have
     * no setters, but setCssVariables can swap the map later.
     */
    class ReaderSettings {
        private int startIndex;
        private int startOffset;
        private int endIndex;
        private Map<String, String> cssVariables;

        public int getStartOffset() {
            return startOffset;
        }

        /**
         * Returns the live map, not a copy, so a caller's edits change these settings.
         */
        public Map<String, String> getCssVariables() {
            return cssVariables;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public int getEndIndex() {
            return endIndex;
        }

        public void setCssVariables(Map<String, String> cssVariables) {
            this.cssVariables = cssVariables;
        }

        /**
         * Takes the builder's map by reference. Calls on the same builder after build() therefore
         * still change this map, and two builds from one builder share the same map.
         */
        private ReaderSettings(ReaderSettingsBuilder builder) {
            this.startIndex = builder.startIndex;
            this.startOffset = builder.startOffset;
            this.endIndex = builder.endIndex;
            this.cssVariables = builder.cssVariables;
        }

        /**
         * The defaults cover the whole range: start index 0, start offset 0 and end index
         * Integer.MAX_VALUE. Each style method turns its argument into a CSS string, stores it
         * under a CSS_* key and returns this, so calls can be chained.
         */
        public static class ReaderSettingsBuilder {
            private int startIndex = 0;
            private int startOffset = 0;
            /**
             * Integer.MAX_VALUE leaves the end unbounded until setEndIndex narrows it.
             */
            private int endIndex = Integer.MAX_VALUE;
            private final Map<String, String> cssVariables = new HashMap<>();

            public ReaderSettings build() {
                return new ReaderSettings(this);
            }

            /**
             * columnCount(2) stores "2".
             */
            public ReaderSettingsBuilder columnCount(@IntRange(from = 1L, to = 2L) int i) {
                cssVariables.put(CSS_COLUMN_COUNT, String.valueOf(i));
                return this;
            }

            public ReaderSettingsBuilder fontVariant(String fontVariant) {
                cssVariables.put(CSS_FONT_VARIANT, fontVariant);
                return this;
            }

            public ReaderSettingsBuilder letterSpacing(@FloatRange(from = 0.0d, to = 0.5d) float rem) {
                // The value is Float.toString plus "rem". 0.1f gives "0.1rem".
                cssVariables.put(CSS_LETTER_SPACING, rem + "rem");
                return this;
            }

            public ReaderSettingsBuilder lineHeight(@FloatRange(from = 1.0d, to = 2.0d) float scale) {
                // String.valueOf of a float gives a unitless number, so 1.5f stores "1.5". CSS
                // reads a unitless line-height as a multiple of the font size.
                cssVariables.put(CSS_LINE_HEIGHT, String.valueOf(scale));
                return this;
            }

            public ReaderSettingsBuilder pageGutter(@IntRange(from = 0L) @Px int px) {
                // pageGutter(16) stores "16px".
                cssVariables.put(CSS_PAGE_GUTTER, px + "px");
                return this;
            }

            /**
             * No range check is made here, so a negative offset is stored as given.
             */
            public ReaderSettingsBuilder setStartOffset(int startOffset) {
                this.startOffset = startOffset;
                return this;
            }

            public ReaderSettingsBuilder setStartIndex(int startIndex) {
                this.startIndex = startIndex;
                return this;
            }

            public void noOp() {
            }

            public ReaderSettingsBuilder selectionBackgroundColor(@ColorInt int color) {
                // Alpha is written as a 0–1 fraction, so 0x80FF0000 gives "rgba(255, 0,
                // 0, 0.5019608)".
                cssVariables.put(CSS_SELECTION_BACKGROUND_COLOR,
                        String.format("rgba(%s, %s, %s, %s)", Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color) / 255f));
                return this;
            }

            public ReaderSettingsBuilder textColor(@ColorInt int color) {
                // This uses the same encoding as the selection color. Opaque white 0xFFFFFFFF
                // gives "rgba(255, 255, 255, 1.0)".
                cssVariables.put(CSS_TEXT_COLOR,
                        String.format("rgba(%s, %s, %s, %s)", Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color) / 255f));
                return this;
            }

            /**
             * fontSizePercent(120) stores "120%". It shares the CSS_FONT_SIZE key with fontSizePx,
             * so the later of the two calls wins: fontSizePercent(120) followed by fontSizePx(18)
             * leaves "18px".
             */
            public ReaderSettingsBuilder fontSizePercent(int percent) {
                cssVariables.put(CSS_FONT_SIZE, percent + "%");
                return this;
            }

            public ReaderSettingsBuilder fontSizePx(@IntRange(from = 0L) @Px int px) {
                cssVariables.put(CSS_FONT_SIZE, px + "px");
                return this;
            }

            /**
             * Nothing compares this value with startIndex, so an end index below the start index
             * is stored as it is.
             */
            public ReaderSettingsBuilder setEndIndex(@IntRange(from = 0L) int endIndex) {
                this.endIndex = endIndex;
                return this;
            }

            public ReaderSettingsBuilder wordSpacing(@FloatRange(from = 0.0d, to = 0.5d) float rem) {
                // Uses the same encoding as letterSpacing, so 0.25f stores "0.25rem".
                cssVariables.put(CSS_WORD_SPACING, rem + "rem");
                return this;
            }
        }
    }

    /**
     * Carries events from a rendered view to its host. Methods with a boolean or
     * WebResourceResponse return let the host send an answer back, and shouldInterceptRequest has
     * the same parameters as WebViewClient's method of that name.
     */
    interface ReaderInteractionListener {
        void onNavigate(int direction, String chapter);

        boolean shouldOpenUrl(String url);

        WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);

        void onReady();

        boolean onDecorationClick(String decoration);

        boolean onLinkClick(WebRenderView view, String url);

        boolean onTextSelect(WebRenderView webView, String text, String require, RectF rect, ClickEvent event);

        boolean onClick(ClickEvent event);

        void onContentLoaded(WebRenderView webView);

        void onSelectionBounds(WebRenderView webView, RectF rect);

        boolean onSingleTap(ClickEvent event);

        void onPageChanged(WebRenderView webView, int page);
    }

    /**
     * Shares seven methods with identical signatures with ReaderInteractionListener. It adds
     * events for loading state, page index and count, size, configuration, long presses, TOC
     * navigation and locator resolution.
     */
    interface ReaderEventCallback {
        void onNavigate(int direction, String chapter);

        boolean shouldOpenUrl(String url);

        void onReady();

        boolean onTextSelect(WebRenderView webView, String text, String require, RectF rect, ClickEvent event);

        void onContentLoaded(WebRenderView webView);

        boolean onSingleTap(ClickEvent event);

        void onSelectionBounds(WebRenderView webView, RectF rect);

        void onLoadingStateChanged(boolean loading);

        boolean onTocNavigate(String chapter);

        boolean onLongPress(ClickEvent event);

        void onPageChangedIndex(int index);

        /**
         * Answers through ResultCallback rather than a return value, so the resolved LocatorEx or
         * the error can arrive after this method has returned.
         */
        void resolveLocator(Locator locator, ResultCallback<LocatorEx> callback);

        void resolveLocatorEx(LocatorEx locator, ResultCallback<LocatorEx> callback);

        void onPageCountChanged(int pageInChapter, int pageCount);

        void onConfigChanged(Configuration config);

        void onSizeChanged(int width, int height);
    }

    /**
     * With SOURCE retention the compiler discards these annotations, so they work only as tags in
     * the source and cannot be read by reflection. NonNegative also carries IntRange(from = 0).
     */
    @Inherited
    @Retention(RetentionPolicy.SOURCE)
    @IntRange(from = 0)
    @interface NonNegative {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface ScrollAnnotation {
    }

    @Inherited
    @Retention(RetentionPolicy.SOURCE)
    @interface SelectionAnnotation {
    }

    @Inherited
    @Retention(RetentionPolicy.SOURCE)
    @interface ReaderAnnotation {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface ColorValue {
    }

    @Inherited
    @Retention(RetentionPolicy.SOURCE)
    @interface ReaderMarker {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface PixelValue {
    }
}
