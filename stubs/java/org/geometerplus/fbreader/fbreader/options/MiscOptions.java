// Stand-in for the e-book engine (not served): miscellaneous options.
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.core.options.ZLStringOption;

public class MiscOptions {
    public final ZLStringOption TextSearchPattern = new ZLStringOption("TextSearch", "Pattern", "");
}
