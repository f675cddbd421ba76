// Stand-in for the e-book engine (not served): the text view: paginates the model's paragraphs, draws the page, selection and marks.
package org.geometerplus.zlibrary.text.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.LeadingMarginSpan;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.geometerplus.fbreader.util.TextSnippet;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.style.ZLTextBaseStyle;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

/**
 * Pages are cut from the laid-out lines of all paragraphs, from the start of the book; a page ends
 * at the paragraph limit (the end of a trial's free part), and while the widget refuses the user's
 * next page (the trial holds) only the paragraphs before it are laid out. A jump
 * (gotoPosition) forces a page break at the line holding its target, so the target opens a page;
 * a change of size or style keeps the first line of the current page at the top. Positions are
 * paragraph + character offset inside; the public ZLTextPosition values carry character + 2 as
 * element index (see ZLTextPosition).
 */
public abstract class ZLTextView extends ZLView {
    public static final int FIRST_TEXT_ELEMENT = 2;

    private static final int SELECTION_COLOR = 0x6633B5E5;
    private static final int HIGHLIGHT_COLOR = 0x5566BB6A;
    private static final int MARK_COLOR = 0x55FFB300;
    private static final String SENTENCE_ENDS = "\u3002\uff01\uff1f!?.;\uff1b\u2026";

    public static final class PagePosition {
        public final int Current;
        public final int Total;

        PagePosition(int current, int total) {
            Current = current;
            Total = total;
        }
    }

    /** A marked range (a bookmark or note) drawn under the text; Tag is handed back when tapped. */
    public static final class Mark {
        final int[] myRange;
        public final Object Tag;

        public Mark(int startParagraph, int startChar, int endParagraph, int endChar, Object tag) {
            myRange = new int[] { startParagraph, startChar, endParagraph, endChar };
            Tag = tag;
        }
    }

    private final ZLTextStyleCollection myStyles;
    private ZLTextModel myModel;
    private int myParagraphLimit = -1;
    private int myWidth;
    private int myHeight;

    // line metrics of every paragraph, made for myLayoutKey (size and style)
    private String myLayoutKey;
    private int[][] myLineStarts;  // per paragraph: first character of each line, then the text length
    private int[][] myLineTops;    // per paragraph: top of each line, then the paragraph height
    private final TextPaint myPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint myHeadingPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint myInfoPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint myRangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float myLineSpacing;
    private int myIndent;
    private int myHeadingIndent;
    private int myGap;
    private int myMarginX;
    private int myMarginTop;
    private int myMarginBottom;
    private int myTextWidth;
    private int myTextHeight;
    private final Map<Integer, StaticLayout> myLayoutCache = new LinkedHashMap<Integer, StaticLayout>(16, .75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, StaticLayout> eldest) {
            return size() > 32;
        }
    };

    // pages: {paragraph, line} where each one starts
    private final List<int[]> myPages = new ArrayList<int[]>();
    private boolean myPagesValid;
    private int myPageIndex;
    private int myAnchorParagraph;
    private int myAnchorChar;

    private int[] mySelection;        // {p0, c0, p1, c1}, end exclusive
    private int[] mySelectionAnchor;  // the range first selected by the long press
    private int[] myHighlight;
    private List<Mark> myMarks = Collections.emptyList();
    private String myHeader = "";
    private ZLTextRegion.Soul myOutlinedSoul;

    protected ZLTextView(ZLApplication application, ZLTextStyleCollection styles) {
        super(application);
        myStyles = styles;
    }

    protected abstract ZLColor getBackgroundColor();

    protected abstract ZLColor getTextColor();

    public synchronized void setModel(ZLTextModel model) {
        myModel = model;
        myLayoutKey = null;
        myLayoutCache.clear();
        myPages.clear();
        myPagesValid = false;
        myPageIndex = 0;
        myAnchorParagraph = 0;
        myAnchorChar = 0;
        mySelection = null;
        mySelectionAnchor = null;
        myHighlight = null;
        myMarks = Collections.emptyList();
    }

    /** A page ends before this paragraph (-1: none); while the trial holds, nothing past it is laid out. */
    public synchronized void setParagraphLimit(int limit) {
        myParagraphLimit = limit;
        myLayoutKey = null;
    }

    public final ZLTextModel getModel() {
        return myModel;
    }

    /** The widget's size. Returns true when the number of pages changed with it. */
    public synchronized boolean setSize(int width, int height) {
        if (width == myWidth && height == myHeight) {
            return false;
        }
        final int before = myModel != null && myPagesValid ? myPages.size() : -1;
        myWidth = width;
        myHeight = height;
        if (myModel == null) {
            return false;
        }
        ensurePages();
        return before != myPages.size();
    }

    /** Style options may have changed: the layout is checked again before the next use. */
    public synchronized void clearCaches() {
        keepPosition();
        myLayoutKey = null;
    }

    // ---- layout ----

    private void keepPosition() {
        if (myPagesValid && myLineStarts != null && myPageIndex < myPages.size()) {
            final int[] start = myPages.get(myPageIndex);
            if (start[0] < myLineStarts.length) {
                myAnchorParagraph = start[0];
                myAnchorChar = myLineStarts[start[0]][start[1]];
            }
        }
    }

    private int paragraphsNumber() {
        final int count = myModel != null ? myModel.getParagraphsNumber() : 0;
        final ZLViewWidget widget = Application.getViewWidget();
        final boolean trial = widget instanceof ZLAndroidWidget && !((ZLAndroidWidget) widget).enableUserScrollNextPage();
        return myParagraphLimit >= 0 && trial ? Math.min(count, myParagraphLimit) : count;
    }

    private static int indent(String css, int fontSize, int width) {
        try {
            final String value = css.trim();
            if (value.endsWith("em")) {
                return (int) (Float.parseFloat(value.substring(0, value.length() - 2)) * fontSize);
            } else if (value.endsWith("px")) {
                return (int) Float.parseFloat(value.substring(0, value.length() - 2));
            } else if (value.endsWith("%")) {
                return (int) (Float.parseFloat(value.substring(0, value.length() - 1)) * width / 100);
            } else if (value.length() > 0) {
                return (int) Float.parseFloat(value);
            }
        } catch (NumberFormatException e) {
            // no indent
        }
        return 0;
    }

    private void ensureMetrics() {
        final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        final int width = myWidth > 0 ? myWidth : metrics.widthPixels;
        final int height = myHeight > 0 ? myHeight : metrics.heightPixels;
        final ZLTextBaseStyle base = myStyles.getBaseStyle();
        final int fontSize = base.FontSizeOption.getValue();
        final int lineSpace = base.LineSpaceOption.getValue();
        final String indent = myStyles.getDescriptionList().get(0).TextIndentOption.getValue();
        final String headingIndent = myStyles.getDescriptionList().get(1).TextIndentOption.getValue();
        final int count = paragraphsNumber();
        final String key = width + "," + height + "," + fontSize + "," + lineSpace + "," + indent + "," + headingIndent + "," + count;
        if (key.equals(myLayoutKey)) {
            return;
        }
        keepPosition();
        myLayoutKey = key;
        myLayoutCache.clear();

        final float density = metrics.density;
        myMarginX = (int) (16 * density);
        myMarginTop = (int) (28 * density);
        myMarginBottom = (int) (28 * density);
        myTextWidth = Math.max(1, width - 2 * myMarginX);
        myTextHeight = Math.max(1, height - myMarginTop - myMarginBottom);
        myPaint.setTextSize(fontSize);
        myHeadingPaint.setTextSize(fontSize * 1.25f);
        myHeadingPaint.setTypeface(Typeface.DEFAULT_BOLD);
        myInfoPaint.setTextSize(12 * density);
        myLineSpacing = lineSpace / 10f;
        myIndent = indent(indent, fontSize, myTextWidth);
        myHeadingIndent = indent(headingIndent, fontSize, myTextWidth);
        myGap = fontSize / 2;

        myLineStarts = new int[count][];
        myLineTops = new int[count][];
        for (int p = 0; p < count; ++p) {
            final StaticLayout layout = getLayout(p);
            final int lines = layout.getLineCount();
            final int[] starts = new int[lines + 1];
            final int[] tops = new int[lines + 1];
            for (int l = 0; l <= lines; ++l) {
                starts[l] = l < lines ? layout.getLineStart(l) : layout.getText().length();
                tops[l] = layout.getLineTop(l);
            }
            myLineStarts[p] = starts;
            myLineTops[p] = tops;
        }
        myPagesValid = false;
    }

    private StaticLayout getLayout(int p) {
        StaticLayout layout = myLayoutCache.get(p);
        if (layout == null) {
            final String text = myModel.getParagraphText(p);
            final boolean heading = myModel.isHeading(p);
            final int indent = heading ? myHeadingIndent : myIndent;
            CharSequence sequence = text;
            if (indent > 0 && text.length() > 0) {
                final SpannableString spannable = new SpannableString(text);
                spannable.setSpan(new LeadingMarginSpan.Standard(indent, 0), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                sequence = spannable;
            }
            layout = new StaticLayout(sequence, heading ? myHeadingPaint : myPaint, myTextWidth,
                    Layout.Alignment.ALIGN_NORMAL, myLineSpacing, 0, false);
            myLayoutCache.put(p, layout);
        }
        return layout;
    }

    private int lineOf(int p, int c) {
        final int[] starts = myLineStarts[p];
        int line = 0;
        while (line + 1 < starts.length - 1 && starts[line + 1] <= c) {
            ++line;
        }
        return line;
    }

    private boolean ensurePages() {
        if (myModel == null) {
            return false;
        }
        ensureMetrics();
        if (myPagesValid) {
            return true;
        }
        final int count = paragraphsNumber();
        myAnchorParagraph = Math.max(0, Math.min(myAnchorParagraph, count - 1));
        final int anchorLine = count > 0 ? lineOf(myAnchorParagraph, myAnchorChar) : 0;
        myPages.clear();
        myPageIndex = 0;
        int y = 0;
        for (int p = 0; p < count; ++p) {
            final int[] tops = myLineTops[p];
            for (int l = 0; l + 1 < tops.length; ++l) {
                final int height = tops[l + 1] - tops[l];
                final int need = height + (l == 0 && y > 0 ? myGap : 0);
                final boolean anchor = p == myAnchorParagraph && l == anchorLine;
                if (myPages.isEmpty() || (y > 0 && (anchor || (p == myParagraphLimit && l == 0) || y + need > myTextHeight))) {
                    myPages.add(new int[] { p, l });
                    y = height;
                } else {
                    y += need;
                }
                if (anchor) {
                    myPageIndex = myPages.size() - 1;
                }
            }
        }
        if (myPages.isEmpty()) {
            myPages.add(new int[] { 0, 0 });
        }
        myPagesValid = true;
        return true;
    }

    /** The pieces of the current page: {paragraph, first line, end line, top in widget coordinates}. */
    private List<int[]> segments() {
        final List<int[]> result = new ArrayList<int[]>();
        if (!ensurePages()) {
            return result;
        }
        final int count = paragraphsNumber();
        final int[] start = myPages.get(myPageIndex);
        final int[] end = myPageIndex + 1 < myPages.size() ? myPages.get(myPageIndex + 1) : new int[] { count, 0 };
        int y = myMarginTop;
        for (int p = start[0]; p < count && p <= end[0]; ++p) {
            final int from = p == start[0] ? start[1] : 0;
            final int to = p == end[0] ? end[1] : myLineTops[p].length - 1;
            if (from >= to) {
                continue;
            }
            if (from == 0 && y > myMarginTop) {
                y += myGap;
            }
            result.add(new int[] { p, from, to, y });
            y += myLineTops[p][to] - myLineTops[p][from];
        }
        return result;
    }

    // ---- pages and positions ----

    public synchronized PagePosition pagePosition() {
        if (!ensurePages()) {
            return new PagePosition(1, 1);
        }
        return new PagePosition(myPageIndex + 1, myPages.size());
    }

    /** Opens the page that starts with the line holding this position. */
    public synchronized void gotoPosition(int paragraphIndex, int elementIndex, int charIndex) {
        myAnchorParagraph = Math.max(0, paragraphIndex);
        // Here charIndex is ignored and elementIndex is taken as the character offset plus
        // FIRST_TEXT_ELEMENT, whereas the engine's text view reads elementIndex as the index of a
        // text element (a word, space or control) and charIndex as a character inside that
        // element.
        myAnchorChar = Math.max(0, elementIndex - FIRST_TEXT_ELEMENT);
        myPagesValid = false;
    }

    /** Page numbers count from 1. */
    public synchronized void gotoPage(int page) {
        if (ensurePages()) {
            myPageIndex = Math.max(0, Math.min(page - 1, myPages.size() - 1));
        }
    }

    public synchronized boolean turnPage(PageIndex index) {
        if (index == PageIndex.current || !canScroll(index)) {
            return false;
        }
        myPageIndex += index == PageIndex.next ? 1 : -1;
        return true;
    }

    @Override
    public synchronized boolean canScroll(PageIndex index) {
        if (!ensurePages()) {
            return false;
        }
        switch (index) {
            case previous:
                return myPageIndex > 0;
            case next:
                return myPageIndex + 1 < myPages.size();
            default:
                return true;
        }
    }

    /** False only when asked for the previous page while on the first one. */
    public boolean canScrollLeft(PageIndex index) {
        return index != PageIndex.previous || canScroll(index);
    }

    /** False only when asked for the next page while on the last one. */
    public boolean canScrollRight(PageIndex index) {
        return index != PageIndex.next || canScroll(index);
    }

    private ZLTextFixedPosition position(int paragraph, int ch) {
        // One element per character, offset by FIRST_TEXT_ELEMENT, with the char index fixed at 0;
        // in the engine's text view, elements are words, spaces and controls, and the char index
        // points inside a word.
        return new ZLTextFixedPosition(paragraph, ch + FIRST_TEXT_ELEMENT, 0);
    }

    public synchronized ZLTextPosition getStartCursor() {
        if (!ensurePages() || paragraphsNumber() == 0) {
            return position(0, 0);
        }
        final int[] start = myPages.get(myPageIndex);
        return position(start[0], myLineStarts[start[0]][start[1]]);
    }

    /** Where the next page starts; after the last page, the end of the last paragraph. */
    public synchronized ZLTextPosition getEndCursor() {
        final int count = paragraphsNumber();
        if (!ensurePages() || count == 0) {
            return position(0, 0);
        }
        if (myPageIndex + 1 < myPages.size()) {
            final int[] end = myPages.get(myPageIndex + 1);
            return position(end[0], myLineStarts[end[0]][end[1]]);
        }
        return position(count - 1, myModel.getParagraphText(count - 1).length());
    }

    /** The paragraph the current page starts in. */
    public int getCurrentParagraphIndex() {
        return getStartCursor().getParagraphIndex();
    }

    /** The paragraph the next page starts in. */
    public int getNextParagraphIndex() {
        return getEndCursor().getParagraphIndex();
    }

    // ---- selection, highlighting, marks ----

    public synchronized boolean isSelectionEmpty() {
        return mySelection == null || (mySelection[0] == mySelection[2] && mySelection[1] >= mySelection[3]);
    }

    public synchronized void clearSelection() {
        mySelection = null;
        mySelectionAnchor = null;
    }

    /** Selects the sentence at this point of the page; false when there is no text there. */
    public synchronized boolean selectSentenceAt(int x, int y) {
        final int[] at = charAt(x, y);
        if (at == null) {
            return false;
        }
        final String text = myModel.getParagraphText(at[0]);
        if (text.length() == 0) {
            return false;
        }
        final int c = Math.min(at[1], text.length() - 1);
        int start = c;
        while (start > 0 && SENTENCE_ENDS.indexOf(text.charAt(start - 1)) < 0) {
            --start;
        }
        while (start < c && Character.isWhitespace(text.charAt(start))) {
            ++start;
        }
        int end = c;
        while (end < text.length() && SENTENCE_ENDS.indexOf(text.charAt(end)) < 0) {
            ++end;
        }
        end = Math.min(end + 1, text.length());
        mySelectionAnchor = new int[] { at[0], start, at[0], end };
        mySelection = mySelectionAnchor.clone();
        return true;
    }

    /** Stretches the selection made by selectSentenceAt to take in this point. */
    public synchronized void extendSelectionTo(int x, int y) {
        final int[] at = charAt(x, y);
        final int[] anchor = mySelectionAnchor;
        if (at == null || anchor == null) {
            return;
        }
        final int[] selection = anchor.clone();
        if (compare(at[0], at[1], anchor[0], anchor[1]) < 0) {
            selection[0] = at[0];
            selection[1] = at[1];
        }
        final int after = Math.min(at[1] + 1, myModel.getParagraphText(at[0]).length());
        if (compare(at[0], after, anchor[2], anchor[3]) > 0) {
            selection[2] = at[0];
            selection[3] = after;
        }
        mySelection = selection;
    }

    private static int compare(int p0, int c0, int p1, int c1) {
        return p0 != p1 ? (p0 < p1 ? -1 : 1) : (c0 < c1 ? -1 : (c0 == c1 ? 0 : 1));
    }

    public synchronized TextSnippet getSelectedSnippet() {
        if (isSelectionEmpty()) {
            return null;
        }
        final int[] s = mySelection;
        final StringBuilder builder = new StringBuilder();
        for (int p = s[0]; p <= s[2]; ++p) {
            final String text = myModel.getParagraphText(p);
            final int from = p == s[0] ? Math.min(s[1], text.length()) : 0;
            final int to = p == s[2] ? Math.min(s[3], text.length()) : text.length();
            if (p > s[0]) {
                builder.append('\n');
            }
            builder.append(text, from, Math.max(from, to));
        }
        final ZLTextPosition start = position(s[0], s[1]);
        final ZLTextPosition end = position(s[2], s[3]);
        final String text = builder.toString();
        return new TextSnippet() {
            public ZLTextPosition getStart() {
                return start;
            }

            public ZLTextPosition getEnd() {
                return end;
            }

            public String getText() {
                return text;
            }
        };
    }

    public int getSelectionStartY() {
        final int[] s = mySelection;
        return s != null ? lineY(s[0], s[1], true) : 0;
    }

    public int getSelectionEndY() {
        final int[] s = mySelection;
        return s != null ? lineY(s[2], Math.max(0, s[3] - 1), false) : 0;
    }

    /** Top or bottom of the line holding this character; page edges when it is not on the page. */
    private synchronized int lineY(int p, int c, boolean top) {
        for (int[] segment : segments()) {
            if (segment[0] == p) {
                final int line = lineOf(p, c);
                if (line >= segment[1] && line < segment[2]) {
                    final int[] tops = myLineTops[p];
                    return segment[3] + tops[top ? line : line + 1] - tops[segment[1]];
                }
            }
        }
        return top ? myMarginTop : Math.max(myMarginTop, myHeight - myMarginBottom);
    }

    /** Highlights characters [startChar of startParagraph, endChar of endParagraph). */
    public synchronized void highlight(int startParagraph, int startChar, int endParagraph, int endChar) {
        myHighlight = new int[] { startParagraph, startChar, endParagraph, endChar };
    }

    public synchronized void clearHighlighting() {
        myHighlight = null;
    }

    public synchronized void setMarks(List<Mark> marks) {
        myMarks = new ArrayList<Mark>(marks);
    }

    public void outlineRegion(ZLTextRegion.Soul soul) {
        // The soul is only stored, and paint never reads it, so nothing is outlined; the engine's
        // text view draws an outline around the region's elements.
        myOutlinedSoul = soul;
    }

    public void hideOutline() {
        myOutlinedSoul = null;
    }

    public void setHeaderInfo(String header) {
        myHeader = header != null ? header : "";
    }

    /** The second value (a chapter position) is kept by the caller; the header shows the text. */
    public void setHeaderInfo(String header, int chapterPosition) {
        setHeaderInfo(header);
    }

    // ---- touch ----

    /** {paragraph, character} under this point of the page, or null. */
    private int[] charAt(int x, int y) {
        for (int[] segment : segments()) {
            final int[] tops = myLineTops[segment[0]];
            final int bottom = segment[3] + tops[segment[2]] - tops[segment[1]];
            if (y >= segment[3] && y < bottom) {
                final StaticLayout layout = getLayout(segment[0]);
                int line = layout.getLineForVertical(y - segment[3] + tops[segment[1]]);
                line = Math.max(segment[1], Math.min(segment[2] - 1, line));
                return new int[] { segment[0], layout.getOffsetForHorizontal(line, x - myMarginX) };
            }
        }
        return null;
    }

    private static boolean contains(int[] range, int p, int c) {
        return compare(range[0], range[1], p, c) <= 0 && compare(p, c, range[2], range[3]) < 0;
    }

    /**
     * A tap on the page: clears a selection or closes a popup, opens a tapped mark ("selectionNote"
     * with the mark's tag), or runs "navigate" in the middle third. Returns the page a tap on the
     * left or right third turns to, else null.
     */
    public PageIndex onFingerSingleTap(int x, int y) {
        if (!isSelectionEmpty() || Application.getActivePopup() != null) {
            clearSelection();
            Application.hideActivePopup();
            return null;
        }
        final int[] at;
        final List<Mark> marks;
        synchronized (this) {
            at = charAt(x, y);
            marks = myMarks;
        }
        if (at != null) {
            for (Mark mark : marks) {
                if (contains(mark.myRange, at[0], at[1])) {
                    Application.runAction("selectionNote", mark.Tag);
                    return null;
                }
            }
        }
        final int width = myWidth > 0 ? myWidth : Resources.getSystem().getDisplayMetrics().widthPixels;
        if (x < width / 3) {
            return PageIndex.previous;
        } else if (x > width * 2 / 3) {
            return PageIndex.next;
        }
        Application.runAction("navigate");
        return null;
    }

    // ---- drawing ----

    private static int opaque(ZLColor color) {
        return 0xFF000000 | color.intValue();
    }

    public synchronized void paint(Canvas canvas, boolean drawFooter) {
        canvas.drawColor(opaque(getBackgroundColor()));
        final int textColor = opaque(getTextColor());
        myPaint.setColor(textColor);
        myHeadingPaint.setColor(textColor);
        myInfoPaint.setColor((textColor & 0x00FFFFFF) | 0x99000000);
        final Path path = new Path();
        for (int[] segment : segments()) {
            final int p = segment[0];
            final StaticLayout layout = getLayout(p);
            final int top = layout.getLineTop(segment[1]);
            final int bottom = layout.getLineTop(segment[2]);
            canvas.save();
            canvas.translate(myMarginX, segment[3] - top);
            canvas.clipRect(-myMarginX, top, myTextWidth + myMarginX, bottom);
            for (Mark mark : myMarks) {
                drawRange(canvas, layout, path, p, mark.myRange, MARK_COLOR);
            }
            drawRange(canvas, layout, path, p, myHighlight, HIGHLIGHT_COLOR);
            drawRange(canvas, layout, path, p, mySelection, SELECTION_COLOR);
            layout.draw(canvas);
            canvas.restore();
        }
        if (myHeader.length() > 0) {
            canvas.drawText(myHeader, myMarginX, myMarginTop * 2 / 3, myInfoPaint);
        }
        if (drawFooter && myModel != null) {
            final String footer = (myPageIndex + 1) + "/" + myPages.size();
            canvas.drawText(footer, myMarginX + myTextWidth - myInfoPaint.measureText(footer),
                    myMarginTop + myTextHeight + myMarginBottom * 2 / 3, myInfoPaint);
        }
    }

    private void drawRange(Canvas canvas, StaticLayout layout, Path path, int p, int[] range, int color) {
        if (range == null || p < range[0] || p > range[2]) {
            return;
        }
        final int length = layout.getText().length();
        final int from = p == range[0] ? Math.min(range[1], length) : 0;
        final int to = p == range[2] ? Math.min(range[3], length) : length;
        if (from >= to) {
            return;
        }
        path.reset();
        layout.getSelectionPath(from, to, path);
        myRangePaint.setColor(color);
        canvas.drawPath(path, myRangePaint);
    }
}
