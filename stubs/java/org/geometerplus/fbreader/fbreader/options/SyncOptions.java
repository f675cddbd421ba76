// Stand-in for the e-book engine (not served): network sync options (sync is not offered).
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.core.options.ZLBooleanOption;

public class SyncOptions {
    public final ZLBooleanOption Enabled = new ZLBooleanOption("Sync", "Enabled", false);
}
