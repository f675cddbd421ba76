// Stand-in for the e-book engine (not served): a book file.
package org.geometerplus.fbreader.book;

import java.io.File;

public class Book extends AbstractBook {
    private final String myPath;

    public Book(long id, String path) {
        super(id, new File(path).getName());
        myPath = path;
    }

    public String getPath() {
        return myPath;
    }
}
