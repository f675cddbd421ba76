// Stand-in for the e-book engine (not served): system typefaces (no font files are loaded).
package org.geometerplus.zlibrary.ui.android.view;

import android.graphics.Typeface;

public final class AndroidFontUtil {
    private AndroidFontUtil() {
    }

    public static Typeface systemTypeface(String family, boolean bold, boolean italic) {
        final int style = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
        return Typeface.create(family, style);
    }

    public static void clearFontCache() {
    }
}
