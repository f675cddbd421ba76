// Stand-in for the e-book engine (not served): the paragraphs a text view shows.
package org.geometerplus.zlibrary.text.model;

public interface ZLTextModel {
    int getParagraphsNumber();

    /** The paragraph's text, whitespace collapsed and trimmed. */
    String getParagraphText(int index);

    boolean isHeading(int index);
}
