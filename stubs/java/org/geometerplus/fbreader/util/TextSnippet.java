// Stand-in for the e-book engine (not served): a piece of text with its start and end positions.
package org.geometerplus.fbreader.util;

import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public interface TextSnippet {
    ZLTextPosition getStart();

    ZLTextPosition getEnd();

    /** The text; paragraphs are joined with '\n'. */
    String getText();
}
