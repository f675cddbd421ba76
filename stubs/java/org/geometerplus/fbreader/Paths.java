// Stand-in for the e-book engine (not served): the engine's directories.
package org.geometerplus.fbreader;

import android.content.Context;
import android.os.Environment;

import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.core.util.SystemInfo;

public final class Paths {
    private Paths() {
    }

    public static ZLStringOption TempDirectoryOption(Context context) {
        return new ZLStringOption("Files", "TemporaryDirectory", "");
    }

    public static String mainBookDirectory() {
        return Environment.getExternalStorageDirectory().getPath() + "/Books";
    }

    public static SystemInfo systemInfo(final Context context) {
        return new SystemInfo() {
            public String tempDirectory() {
                final String value = TempDirectoryOption(context).getValue();
                // An empty option value falls back to the app's cache directory.
                return "".equals(value) ? context.getCacheDir().getPath() : value;
            }
        };
    }
}
