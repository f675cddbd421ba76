/*
 * Start and end points of a note, each a sentence id with an offset into it. Both are set in the
 * constructor and only read afterwards.
 */
package com.raldavan.model;

/** Where a note lies: from a sentence and character offset to another. */
public class BookNoteLocation {
    private Point start;
    private Point end;

    public BookNoteLocation(Point start, Point end) {
        this.start = start;
        this.end = end;
    }

    public Point getStart() {
        return start;
    }

    public Point getEnd() {
        return end;
    }

    /**
     * Used for both ends; its sentence id and offset are also fixed at construction.
     */
    public static class Point {
        private String sentenceId;
        private int offset;

        public Point(String sentenceId, int offset) {
            this.sentenceId = sentenceId;
            this.offset = offset;
        }

        public String getSentenceId() {
            return sentenceId;
        }

        public int getOffset() {
            return offset;
        }
    }
}
