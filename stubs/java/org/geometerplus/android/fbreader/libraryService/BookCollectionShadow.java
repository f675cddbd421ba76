// Stand-in for the e-book engine (not served): the book library: every existing file is a book; "binding" posts the action.
package org.geometerplus.android.fbreader.libraryService;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.IBookCollection;

public class BookCollectionShadow implements IBookCollection {
    private final Map<String, Book> myBooks = new HashMap<String, Book>();
    private long myNextId = 1;

    /** Runs the action on the main thread once the current message is done. */
    public boolean bindToService(Context context, Runnable onBindAction) {
        if (onBindAction != null) {
            new Handler(Looper.getMainLooper()).post(onBindAction);
        }
        return true;
    }

    public void unbind() {
    }

    public synchronized Book getBookByFile(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        Book book = myBooks.get(path);
        if (book == null) {
            book = new Book(myNextId++, path);
            myBooks.put(path, book);
        }
        return book;
    }

    public synchronized Book getBookById(long id) {
        for (Book book : myBooks.values()) {
            if (book.getId() == id) {
                return book;
            }
        }
        return null;
    }
}
