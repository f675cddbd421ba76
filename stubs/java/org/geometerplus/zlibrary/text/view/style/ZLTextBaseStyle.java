// Stand-in for the e-book engine (not served): the base text style options.
package org.geometerplus.zlibrary.text.view.style;

import android.content.res.Resources;

import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;

public class ZLTextBaseStyle {
    /** Font size in pixels. */
    public final ZLIntegerRangeOption FontSizeOption;
    /** Line spacing in tenths of the font's line height (10 = single). */
    public final ZLIntegerRangeOption LineSpaceOption = new ZLIntegerRangeOption("Style", "Base:lineSpacing", 5, 20, 12);
    /** 1 left, 2 right, 3 centre, 4 justify; the stand-in always sets text flush left. */
    public final ZLIntegerRangeOption AlignmentOption = new ZLIntegerRangeOption("Style", "Base:alignment", 1, 4, 4);
    public final ZLBooleanOption UseCSSFontSizeOption = new ZLBooleanOption("Style", "Base:useCSSFontSize", false);

    ZLTextBaseStyle() {
        final int dpi = Resources.getSystem().getDisplayMetrics().densityDpi;
        FontSizeOption = new ZLIntegerRangeOption("Style", "Base:fontSize", 5, 200, dpi * 18 / 160);
    }
}
