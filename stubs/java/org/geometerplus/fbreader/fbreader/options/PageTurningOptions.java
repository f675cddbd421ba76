// Stand-in for the e-book engine (not served): page turning options (the stand-in turns pages without animation).
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.geometerplus.zlibrary.core.options.ZLEnumOption;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;

public class PageTurningOptions {
    public final ZLBooleanOption Horizontal = new ZLBooleanOption("Options", "HorizontalOption", true);
    public final ZLIntegerRangeOption AnimationSpeed = new ZLIntegerRangeOption("Options", "ManualPageTurningSpeed", 1, 10, 7);
    public final ZLEnumOption<ZLViewEnums.Animation> Animation =
            new ZLEnumOption<ZLViewEnums.Animation>("Options", "Animation", ZLViewEnums.Animation.slide);
}
