// Stand-in for the e-book engine (not served): an immutable text position.
package org.geometerplus.zlibrary.text.view;

public class ZLTextFixedPosition extends ZLTextPosition {
    public final int ParagraphIndex;
    public final int ElementIndex;
    public final int CharIndex;

    public ZLTextFixedPosition(int paragraphIndex, int elementIndex, int charIndex) {
        ParagraphIndex = paragraphIndex;
        ElementIndex = elementIndex;
        CharIndex = charIndex;
    }

    public final int getParagraphIndex() {
        return ParagraphIndex;
    }

    public final int getElementIndex() {
        return ElementIndex;
    }

    public final int getCharIndex() {
        return CharIndex;
    }
}
