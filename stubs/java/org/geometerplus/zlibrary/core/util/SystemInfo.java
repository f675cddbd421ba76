// Stand-in for the e-book engine (not served): where the engine may keep its files.
package org.geometerplus.zlibrary.core.util;

public interface SystemInfo {
    String tempDirectory();
}
