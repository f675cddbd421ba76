// Stand-in for the e-book engine (not served): the reader application: opens an EPUB, pages it, keeps bookmarks.
package org.geometerplus.fbreader.fbreader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.IBookCollection;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.options.CancelMenuHelper;
import org.geometerplus.fbreader.fbreader.options.ColorProfile;
import org.geometerplus.fbreader.fbreader.options.MiscOptions;
import org.geometerplus.fbreader.fbreader.options.PageTurningOptions;
import org.geometerplus.fbreader.fbreader.options.SyncOptions;
import org.geometerplus.fbreader.fbreader.options.ViewOptions;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.application.ZLApplicationWindow;
import org.geometerplus.zlibrary.core.util.SystemInfo;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextView;

/**
 * Opening is synchronous. Character offsets below are offsets in getParagraphTextTrim(i).
 * Free-reading limit: openBook's preReadChapter n > 0 makes the first n top-level TOC chapters
 * free (canPreRead(paragraph) is true before chapter n+1 starts); n <= 0 means no limit. The
 * text view ends a page with the free part and, while the app refuses the user's next page (the
 * app's trial), lays out nothing past it.
 */
public final class FBReaderApp extends ZLApplication {
    /** Told about books a sync finds missing; the stand-in has no sync. */
    public interface Notifier {
    }

    private static final Map<String, int[]> ourPositions = new HashMap<String, int[]>();

    public final MiscOptions MiscOptions = new MiscOptions();
    public final PageTurningOptions PageTurningOptions = new PageTurningOptions();
    public final ViewOptions ViewOptions = new ViewOptions();
    public final SyncOptions SyncOptions = new SyncOptions();
    public final FBView BookTextView;
    public final IBookCollection Collection;
    public final SystemInfo SystemInfo;
    public volatile BookModel Model;
    public volatile Book ExternalBook;

    private final List<Bookmark> myBookmarks = Collections.synchronizedList(new ArrayList<Bookmark>());
    private volatile int myFreeParagraphs = -1;

    public FBReaderApp(SystemInfo systemInfo, IBookCollection collection) {
        SystemInfo = systemInfo;
        Collection = collection;
        BookTextView = new FBView(this);
        setView(BookTextView);
        init();
    }

    /** Registers the engine's own actions (again). */
    public void init() {
        addAction("selectionClear", new ZLAction() {
            protected void run(Object... params) {
                BookTextView.clearSelection();
                repaintWidget();
            }
        });
        addAction("nextPage", new TurnPageAction(ZLViewEnums.PageIndex.next));
        addAction("previousPage", new TurnPageAction(ZLViewEnums.PageIndex.previous));
        addAction("volumeKeyScrollForward", new TurnPageAction(ZLViewEnums.PageIndex.next));
        addAction("volumeKeyScrollBackward", new TurnPageAction(ZLViewEnums.PageIndex.previous));
        addAction("day", new ColorProfileAction(ColorProfile.DAY));
        addAction("night", new ColorProfileAction(ColorProfile.NIGHT));
    }

    private final class TurnPageAction extends ZLAction {
        private final ZLViewEnums.PageIndex myIndex;

        TurnPageAction(ZLViewEnums.PageIndex index) {
            myIndex = index;
        }

        protected void run(Object... params) {
            final ZLViewWidget widget = getViewWidget();
            if (widget != null) {
                widget.startAnimatedScrolling(myIndex,
                        PageTurningOptions.Horizontal.getValue() ? ZLViewEnums.Direction.rightToLeft : ZLViewEnums.Direction.up,
                        PageTurningOptions.AnimationSpeed.getValue());
            }
        }
    }

    private final class ColorProfileAction extends ZLAction {
        private final String myName;

        ColorProfileAction(String name) {
            myName = name;
        }

        @Override
        public boolean isEnabled() {
            return !myName.equals(ViewOptions.ColorProfileName.getValue());
        }

        protected void run(Object... params) {
            ViewOptions.ColorProfileName.setValue(myName);
            repaintWidget();
        }
    }

    // ---- opening ----

    /** Opens the EPUB; then tells the window the title and runs postAction. Errors go to the window. */
    public void openBook(Book book, Bookmark bookmark, Runnable postAction, Notifier notifier, int preReadChapter) {
        final ZLApplicationWindow window = getWindow();
        if (book == null) {
            if (window != null) {
                window.processException(new Exception("error_no_book"));
            }
            return;
        }
        final BookModel model;
        try {
            model = BookModel.createModel(book);
        } catch (Exception e) {
            if (window != null) {
                window.processException(e.getMessage() != null ? e : new Exception(e.toString(), e));
            }
            return;
        }
        storePosition();
        Model = model;
        myBookmarks.clear();
        BookTextView.setModel(model);
        myFreeParagraphs = -1;
        if (preReadChapter > 0) {
            final List<TOCTree> chapters = model.TOCTree.subtrees();
            if (preReadChapter < chapters.size()) {
                myFreeParagraphs = chapters.get(preReadChapter).getReference().ParagraphIndex;
            }
        }
        BookTextView.setParagraphLimit(myFreeParagraphs);
        final int[] position;
        synchronized (ourPositions) {
            position = ourPositions.get(book.getPath());
        }
        if (bookmark != null) {
            gotoBookmark(bookmark, true);
        } else if (position != null) {
            BookTextView.gotoPosition(position[0], position[1], 0);
        }
        final ZLViewWidget widget = getViewWidget();
        if (widget != null) {
            widget.reset();
            widget.repaint();
        }
        if (window != null) {
            window.setWindowTitle(book.getTitle());
        }
        if (postAction != null) {
            postAction.run();
        }
    }

    /** Whether this paragraph is within the free chapters. */
    public boolean canPreRead(int paragraphIndex) {
        final int free = myFreeParagraphs;
        return free < 0 || paragraphIndex < free;
    }

    public ZLTextView getTextView() {
        return BookTextView;
    }

    public void showBookTextView() {
        setView(BookTextView);
    }

    public void clearTextCaches() {
        BookTextView.clearCaches();
    }

    /** Remembers the page start of the open book for the rest of the process. */
    public void storePosition() {
        final BookModel model = Model;
        if (model != null) {
            final ZLTextPosition start = BookTextView.getStartCursor();
            synchronized (ourPositions) {
                ourPositions.put(model.Book.getPath(), new int[] { start.getParagraphIndex(), start.getElementIndex() });
            }
        }
    }

    /** The last TOC entry that starts at or before the current page, or null. */
    public TOCTree getCurrentTOCElement() {
        final BookModel model = Model;
        if (model == null) {
            return null;
        }
        final int paragraph = BookTextView.getCurrentParagraphIndex();
        TOCTree current = null;
        for (TOCTree tree : model.TOCTree.allTrees()) {
            final TOCTree.Reference reference = tree.getReference();
            if (reference != null && reference.ParagraphIndex <= paragraph) {
                current = tree;
            }
        }
        return current;
    }

    public boolean isPopupVisible(String id) {
        final PopupPanel popup = getActivePopup();
        return popup != null && popup.getId().equals(id);
    }

    /** Forgets the open book and the host window (the fragment is going away). */
    public void reset() {
        storePosition();
        hideActivePopup();
        Model = null;
        myBookmarks.clear();
        BookTextView.setModel(null);
        setWindow(null);
    }

    // ---- bookmarks (in memory; the app keeps notes on its server) ----

    /** A note from its sentence positions; null when a sentence is not in the book. */
    public Bookmark createBookmark(String note, String uid, String startSentenceId, int startOffset,
                                   String endSentenceId, int endOffset) {
        final BookModel model = Model;
        if (model == null) {
            return null;
        }
        final int startParagraph = model.getParagraphIndexBySentenceId(startSentenceId);
        final int endParagraph = model.getParagraphIndexBySentenceId(endSentenceId);
        if (startParagraph < 0 || endParagraph < 0) {
            return null;
        }
        return createBookmark(note, uid,
                startParagraph, model.getSentenceStart(startParagraph, startSentenceId) + startOffset,
                endParagraph, model.getSentenceStart(endParagraph, endSentenceId) + endOffset);
    }

    /** A note over characters [startChar of startParagraph, endChar of endParagraph). */
    public Bookmark createBookmark(String note, String uid, int startParagraph, int startChar, int endParagraph, int endChar) {
        return new Bookmark(uid, note, startParagraph, Math.max(0, startChar), endParagraph, Math.max(0, endChar));
    }

    public void addBookmark(Bookmark bookmark) {
        if (bookmark != null) {
            myBookmarks.add(bookmark);
            updateMarks();
        }
    }

    public void delBookmark(Bookmark bookmark) {
        synchronized (myBookmarks) {
            for (int i = myBookmarks.size() - 1; i >= 0; --i) {
                final Bookmark b = myBookmarks.get(i);
                if (b == bookmark || (b.getUid() != null && bookmark != null && b.getUid().equals(bookmark.getUid()))) {
                    myBookmarks.remove(i);
                }
            }
        }
        updateMarks();
    }

    public void delAllBookmark() {
        myBookmarks.clear();
        updateMarks();
    }

    public List<Bookmark> getBookmarks() {
        synchronized (myBookmarks) {
            return new ArrayList<Bookmark>(myBookmarks);
        }
    }

    private void updateMarks() {
        final List<ZLTextView.Mark> marks = new ArrayList<ZLTextView.Mark>();
        for (Bookmark b : getBookmarks()) {
            marks.add(new ZLTextView.Mark(b.StartParagraph, b.StartChar, b.EndParagraph, b.EndChar, b));
        }
        BookTextView.setMarks(marks);
        repaintWidget();
    }

    public void gotoBookmark(Bookmark bookmark, boolean exact) {
        BookTextView.gotoPosition(bookmark.StartParagraph, bookmark.StartChar + ZLTextView.FIRST_TEXT_ELEMENT, 0);
        repaintWidget();
    }

    /** Positions are kept per page turn; nothing to add for "back" navigation. */
    public void addInvisibleBookmark() {
    }

    // ---- paragraphs and sentences ----

    /** The paragraph's text ("" for no such paragraph). */
    public String getParagraphTextTrim(int paragraphIndex) {
        final BookModel model = Model;
        if (model == null || paragraphIndex < 0 || paragraphIndex >= model.getParagraphsNumber()) {
            return "";
        }
        return model.getParagraphText(paragraphIndex).trim();
    }

    /** The text of the paragraph the current page starts in. */
    public String getCurrentParagraphTextTrim() {
        return getParagraphTextTrim(BookTextView.getCurrentParagraphIndex());
    }

    /**
     * Characters that the engine folds into the element of the next character (the app's
     * NoteSpecialSymbol marks). In the stand-in every character is its own element, so none.
     */
    public List<Integer> findSymbolIndex(String text) {
        return Collections.emptyList();
    }

    /** Start offset in the paragraph → sentence id, for the sentence ids in info[1..] (info from getSentenceInfoByParagraphIndex). */
    public Map<Integer, String> breakSentence(int paragraphIndex, String[] sentenceInfo) {
        final TreeMap<Integer, String> result = new TreeMap<Integer, String>();
        final BookModel model = Model;
        if (model != null && sentenceInfo != null) {
            for (int i = 1; i < sentenceInfo.length; ++i) {
                final int start = model.getSentenceStart(paragraphIndex, sentenceInfo[i]);
                if (start >= 0) {
                    result.put(start, sentenceInfo[i]);
                }
            }
        }
        return result;
    }

    /**
     * {sentence id, offset in that sentence} for a paragraph offset. An end offset (isStart false)
     * that falls on a sentence start counts as the end of the sentence before.
     */
    public Object[] getSentenceIdAndOffsetByParagraphOffset(boolean isStart, int paragraphOffset, Map<Integer, String> sentences) {
        final TreeMap<Integer, String> map = new TreeMap<Integer, String>(sentences);
        if (map.isEmpty()) {
            return new Object[] { "", paragraphOffset };
        }
        Integer start = isStart ? map.floorKey(paragraphOffset) : map.lowerKey(paragraphOffset);
        if (start == null) {
            start = map.firstKey();
        }
        return new Object[] { map.get(start), Math.max(0, paragraphOffset - start) };
    }

    /** Ids of all sentences of the paragraphs the current page shows (wholly or in part). */
    public List<String> getCurrentPageSentenceIds() {
        final List<String> ids = new ArrayList<String>();
        final BookModel model = Model;
        if (model == null) {
            return ids;
        }
        final ZLTextPosition start = BookTextView.getStartCursor();
        final ZLTextPosition end = BookTextView.getEndCursor();
        int last = end.getParagraphIndex();
        if (end.getElementIndex() <= ZLTextView.FIRST_TEXT_ELEMENT && last > start.getParagraphIndex()) {
            --last;
        }
        for (int p = start.getParagraphIndex(); p <= last; ++p) {
            final String[] info = model.getSentenceInfoByParagraphIndex(p);
            for (int i = 1; info != null && i < info.length; ++i) {
                ids.add(info[i]);
            }
        }
        return ids;
    }

    // ---- no-ops of features the stand-in does not offer (sync, timers, cancel menu) ----

    public void useSyncInfo(boolean openOtherBook, Notifier notifier) {
    }

    public void onBookUpdated(Book book) {
    }

    public void runCancelAction(CancelMenuHelper.ActionType type, Bookmark bookmark) {
        if (type == CancelMenuHelper.ActionType.returnTo && bookmark != null) {
            gotoBookmark(bookmark, false);
        }
    }

    public void stopTimer() {
    }

    public void onWindowClosing() {
        storePosition();
    }
}
