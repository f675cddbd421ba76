// Stand-in for the e-book engine (not served): a bookmark or note over a range of the text (kept in memory).
package org.geometerplus.fbreader.book;

import java.io.Serializable;

/** Positions are paragraph index + character offset in the paragraph text; the end is exclusive. */
public class Bookmark implements Serializable {
    private final String myUid;
    private String myText;
    public final int StartParagraph;
    public final int StartChar;
    public final int EndParagraph;
    public final int EndChar;

    public Bookmark(String uid, String text, int startParagraph, int startChar, int endParagraph, int endChar) {
        myUid = uid;
        myText = text;
        StartParagraph = startParagraph;
        StartChar = startChar;
        EndParagraph = endParagraph;
        EndChar = endChar;
    }

    /** The note's id on the app's server (null for a bookmark not yet saved there). */
    public String getUid() {
        return myUid;
    }

    /** The note text. */
    public String getText() {
        return myText;
    }

    public void setText(String text) {
        myText = text;
    }

    public int getParagraphIndex() {
        return StartParagraph;
    }
}
