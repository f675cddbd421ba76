// Stand-in for the e-book engine (not served): action "selectionBookmark: bookmarks the selected text (in memory)".
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.util.TextSnippet;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public class SelectionBookmarkAction extends FBAndroidAction {
    public SelectionBookmarkAction(IReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        // The params are ignored, while the library's action can take a bookmark from params[0]
        // and shows a toast after adding.
        final TextSnippet snippet = Reader.getTextView().getSelectedSnippet();
        Reader.getTextView().clearSelection();
        if (snippet == null) {
            return;
        }
        final int first = ZLTextView.FIRST_TEXT_ELEMENT;
        Reader.addBookmark(Reader.createBookmark(snippet.getText(), null,
                snippet.getStart().getParagraphIndex(), snippet.getStart().getElementIndex() - first,
                snippet.getEnd().getParagraphIndex(), snippet.getEnd().getElementIndex() - first));
    }
}
