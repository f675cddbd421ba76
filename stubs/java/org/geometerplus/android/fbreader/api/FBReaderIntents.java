// Stand-in for the e-book engine (not served): intent names and extras of the reader.
package org.geometerplus.android.fbreader.api;

import android.content.Intent;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.IBookCollection;

public final class FBReaderIntents {
    /** The package of the reader's own activities; set by ZLApplicationHelper.install. */
    public static String DEFAULT_PACKAGE = "org.geometerplus.zlibrary.ui.android";

    private FBReaderIntents() {
    }

    /** Books travel as file paths in the intent data, so no intent carries a book extra. */
    public static Book getBookExtra(Intent intent, IBookCollection collection) {
        return null;
    }

    public static Bookmark getBookmarkExtra(Intent intent) {
        return null;
    }
}
