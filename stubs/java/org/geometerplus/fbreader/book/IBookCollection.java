// Stand-in for the e-book engine (not served): the library of books.
package org.geometerplus.fbreader.book;

public interface IBookCollection {
    Book getBookByFile(String path);

    Book getBookById(long id);
}
