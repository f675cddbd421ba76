// Stand-in for the e-book engine (not served): the style of one kind of paragraph (only its first-line indent is used).
package org.geometerplus.zlibrary.text.view.style;

import org.geometerplus.zlibrary.core.options.ZLStringOption;

public class ZLTextNGStyleDescription {
    public final String Name;
    /** CSS length of the first-line indent: "2em", "12px", "5%" or "" for none. */
    public final ZLStringOption TextIndentOption;

    ZLTextNGStyleDescription(String name) {
        Name = name;
        TextIndentOption = new ZLStringOption("Style", name + ":text-indent", "");
    }
}
