// Stand-in for the e-book engine (not served): text style and colour options of the book view.
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

public class ViewOptions {
    public final ZLStringOption ColorProfileName = new ZLStringOption("Options", "ColorProfile", ColorProfile.DAY);

    private ZLTextStyleCollection myTextStyleCollection;

    public synchronized ZLTextStyleCollection getTextStyleCollection() {
        if (myTextStyleCollection == null) {
            myTextStyleCollection = new ZLTextStyleCollection();
        }
        return myTextStyleCollection;
    }

    public ColorProfile getColorProfile() {
        return ColorProfile.get(ColorProfileName.getValue());
    }
}
