// Stand-in for the e-book engine (not served): a book of the library.
package org.geometerplus.fbreader.book;

public abstract class AbstractBook {
    private final long myId;
    private volatile String myTitle;

    protected AbstractBook(long id, String title) {
        myId = id;
        myTitle = title;
    }

    public long getId() {
        return myId;
    }

    public String getTitle() {
        return myTitle;
    }

    public void setTitle(String title) {
        myTitle = title;
    }
}
