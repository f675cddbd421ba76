// Stand-in for the e-book engine (not served): page, direction and animation names.
package org.geometerplus.zlibrary.core.view;

public interface ZLViewEnums {
    enum PageIndex {
        previous, current, next
    }

    enum Direction {
        leftToRight, rightToLeft, up, down
    }

    enum Animation {
        none, curl, slide, slideOldStyle, shift
    }
}
