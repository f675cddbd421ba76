package com.raldavan.model;

import java.io.Serializable;

/**
 * A note or bookmark of a reader on an EPUB issue. location is JSON: a note's
 * {"start":{"sentenceId","offset"},"end":{...}} (BookNoteLocation), a bookmark's
 * {"chapterId","sentenceId"} (BookMarkLocation).
 */
public class BookNoteModel implements Serializable {
    private String id;
    private String note;
    private String location;
    private String chapterTitle;
    private String sentenceTitle;
    private int type;

    public String getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public String getLocation() {
        return location;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public String getSentenceTitle() {
        return sentenceTitle;
    }

    public int getType() {
        return type;
    }
}
