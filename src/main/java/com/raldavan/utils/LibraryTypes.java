package com.raldavan.utils;

import com.raldavan.model.instance.LibraryListModel;

/**
 * Resource type of the issues a library holds: magazines 1, papers 2, books 3 and audio (library
 * type 6) 5; other libraries keep their own type.
 */
public class LibraryTypes {

    public static int getLibraryType(LibraryListModel library) {
        return library.getType() == 6 ? 5 : library.getType();
    }
}
