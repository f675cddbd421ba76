// Stand-in for the e-book engine (not served): a position in the text.
package org.geometerplus.zlibrary.text.view;

/**
 * Paragraph, element and character. Each character of a paragraph is one element, after
 * {@link ZLTextView#FIRST_TEXT_ELEMENT} paragraph-start control elements: the element index of
 * character c is c + 2 (the app's note code subtracts those two again).
 */
public abstract class ZLTextPosition implements Comparable<ZLTextPosition> {
    public abstract int getParagraphIndex();

    public abstract int getElementIndex();

    public abstract int getCharIndex();

    public int compareTo(ZLTextPosition other) {
        if (getParagraphIndex() != other.getParagraphIndex()) {
            return getParagraphIndex() < other.getParagraphIndex() ? -1 : 1;
        }
        if (getElementIndex() != other.getElementIndex()) {
            return getElementIndex() < other.getElementIndex() ? -1 : 1;
        }
        return Integer.compare(getCharIndex(), other.getCharIndex());
    }

    @Override
    public String toString() {
        return getParagraphIndex() + ":" + getElementIndex() + ":" + getCharIndex();
    }
}
