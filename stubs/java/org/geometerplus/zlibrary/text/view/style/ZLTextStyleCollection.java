// Stand-in for the e-book engine (not served): the text styles: the base style and the paragraph kinds.
package org.geometerplus.zlibrary.text.view.style;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZLTextStyleCollection {
    private final ZLTextBaseStyle myBaseStyle = new ZLTextBaseStyle();
    private final List<ZLTextNGStyleDescription> myDescriptionList;

    public ZLTextStyleCollection() {
        final List<ZLTextNGStyleDescription> list = new ArrayList<ZLTextNGStyleDescription>();
        list.add(new ZLTextNGStyleDescription("Regular Paragraph"));
        list.add(new ZLTextNGStyleDescription("Heading"));
        myDescriptionList = Collections.unmodifiableList(list);
    }

    public ZLTextBaseStyle getBaseStyle() {
        return myBaseStyle;
    }

    /** Entry 0 styles ordinary paragraphs, entry 1 headings. */
    public List<ZLTextNGStyleDescription> getDescriptionList() {
        return myDescriptionList;
    }
}
