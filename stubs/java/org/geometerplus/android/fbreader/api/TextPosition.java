// Stand-in for the e-book engine (not served): a text position of the reader API.
package org.geometerplus.android.fbreader.api;

/** ElementIndex is the character offset in getParagraphText(ParagraphIndex) (see ApiClientImplementation). */
public class TextPosition {
    public final int ParagraphIndex;
    public final int ElementIndex;
    public final int CharIndex;

    public TextPosition(int paragraphIndex, int elementIndex, int charIndex) {
        ParagraphIndex = paragraphIndex;
        ElementIndex = elementIndex;
        CharIndex = charIndex;
    }

    @Override
    public String toString() {
        return ParagraphIndex + ":" + ElementIndex + ":" + CharIndex;
    }
}
