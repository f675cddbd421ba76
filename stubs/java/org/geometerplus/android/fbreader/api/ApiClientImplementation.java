// Stand-in for the e-book engine (not served): the reader API client, answered in-process from the open book (for listen mode).
package org.geometerplus.android.fbreader.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextView;

/**
 * In this API an element index is the character offset in getParagraphText(p): words are given
 * by their first character (getParagraphWordIndices), highlightArea takes [start, end) offsets
 * (Integer.MAX_VALUE = to the paragraph's end). A "word" is a run of non-space characters, or a
 * single CJK character or CJK punctuation mark.
 */
public class ApiClientImplementation {
    public interface ConnectionListener {
        void onConnected();
    }

    private volatile ConnectionListener myListener;

    /**
     * The library's client binds to the reader's API service and reports a connection once the
     * service connects. This stub binds nothing and posts onConnected to the main looper at once.
     */
    public ApiClientImplementation(Context context, ConnectionListener listener) {
        myListener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                final ConnectionListener l = myListener;
                if (l != null) {
                    l.onConnected();
                }
            }
        });
    }

    /**
     * No service is unbound here. Clearing the listener only stops an onConnected that is still
     * pending from running.
     */
    public void disconnect() {
        myListener = null;
    }

    private static FBReaderApp reader() throws ApiException {
        final ZLApplication application = ZLApplication.Instance();
        if (!(application instanceof FBReaderApp)) {
            throw new ApiException("the reader is not running");
        }
        return (FBReaderApp) application;
    }

    private static TextPosition apiPosition(ZLTextPosition position) {
        return new TextPosition(position.getParagraphIndex(),
                Math.max(0, position.getElementIndex() - ZLTextView.FIRST_TEXT_ELEMENT), 0);
    }

    public TextPosition getPageStart() throws ApiException {
        return apiPosition(reader().getTextView().getStartCursor());
    }

    /** Where the next page starts (exclusive end of this page). */
    public TextPosition getPageEnd() throws ApiException {
        return apiPosition(reader().getTextView().getEndCursor());
    }

    public int getParagraphsNumber() throws ApiException {
        final BookModel model = reader().Model;
        return model != null ? model.getParagraphsNumber() : 0;
    }

    public String getParagraphText(int paragraphIndex) throws ApiException {
        final BookModel model = reader().Model;
        if (model == null || paragraphIndex < 0 || paragraphIndex >= model.getParagraphsNumber()) {
            throw new ApiException("no paragraph " + paragraphIndex);
        }
        return model.getParagraphText(paragraphIndex);
    }

    public List<String> getParagraphWords(int paragraphIndex) throws ApiException {
        final String text = getParagraphText(paragraphIndex);
        final List<String> words = new ArrayList<String>();
        for (int start : wordStarts(text)) {
            words.add(text.substring(start, wordEnd(text, start)));
        }
        return words;
    }

    public List<Integer> getParagraphWordIndices(int paragraphIndex) throws ApiException {
        return wordStarts(getParagraphText(paragraphIndex));
    }

    private static boolean isCjk(char ch) {
        return (ch >= 0x2E80 && ch <= 0x9FFF) || (ch >= 0xF900 && ch <= 0xFAFF) || (ch >= 0xFF00 && ch <= 0xFFEF);
    }

    private static int wordEnd(String text, int start) {
        if (isCjk(text.charAt(start))) {
            return start + 1;
        }
        int end = start;
        while (end < text.length() && !Character.isWhitespace(text.charAt(end)) && !isCjk(text.charAt(end))) {
            ++end;
        }
        return end;
    }

    private static List<Integer> wordStarts(String text) {
        final List<Integer> starts = new ArrayList<Integer>();
        int i = 0;
        while (i < text.length()) {
            if (Character.isWhitespace(text.charAt(i))) {
                ++i;
            } else {
                starts.add(i);
                i = wordEnd(text, i);
            }
        }
        return starts;
    }

    public void highlightArea(TextPosition start, TextPosition end) throws ApiException {
        final FBReaderApp reader = reader();
        reader.getTextView().highlight(start.ParagraphIndex, start.ElementIndex, end.ParagraphIndex, end.ElementIndex);
        reader.repaintWidget();
    }

    public void clearHighlighting() throws ApiException {
        final FBReaderApp reader = reader();
        reader.getTextView().clearHighlighting();
        reader.repaintWidget();
    }
}
