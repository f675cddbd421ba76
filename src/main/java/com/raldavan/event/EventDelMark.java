package com.raldavan.event;

import com.raldavan.model.BookNoteModel;

/** A bookmark was deleted elsewhere (the catalog's bookmark list); the reader updates its mark. */
public class EventDelMark {
    private final BookNoteModel bookNoteModel;

    public EventDelMark(BookNoteModel bookNoteModel) {
        this.bookNoteModel = bookNoteModel;
    }

    public BookNoteModel getBookNoteModel() {
        return bookNoteModel;
    }
}
