// Stand-in for the e-book engine (not served): the Android platform library: display and window options.
package org.geometerplus.zlibrary.ui.android.library;

import android.app.Application;

import org.geometerplus.android.fbreader.IReader;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;

public final class ZLAndroidLibrary extends ZLibrary {
    /** 0 = follow the system; else a percentage. */
    public final ZLIntegerRangeOption ScreenBrightnessLevelOption = new ZLIntegerRangeOption("LookNFeel", "ScreenBrightnessLevel", 0, 100, 0);
    public final ZLBooleanOption DisableButtonLightsOption = new ZLBooleanOption("LookNFeel", "DisableButtonLights", false);
    public final ZLBooleanOption ShowStatusBarOption = new ZLBooleanOption("LookNFeel", "ShowStatusBar", false);

    private final Application myApplication;
    private volatile IReader myActivity;

    public ZLAndroidLibrary(Application application) {
        myApplication = application;
    }

    /** The reader host now showing (the app's EpubReaderFragment). */
    public void setActivity(IReader activity) {
        myActivity = activity;
    }

    public IReader getActivity() {
        return myActivity;
    }

    public void reset() {
        myActivity = null;
    }

    @Override
    public int getDisplayDPI() {
        return myApplication.getResources().getDisplayMetrics().densityDpi;
    }
}
