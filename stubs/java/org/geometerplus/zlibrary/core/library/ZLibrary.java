// Stand-in for the e-book engine (not served): the platform library singleton.
package org.geometerplus.zlibrary.core.library;

public abstract class ZLibrary {
    private static volatile ZLibrary ourImplementation;

    public static ZLibrary Instance() {
        return ourImplementation;
    }

    protected ZLibrary() {
        ourImplementation = this;
    }

    public abstract int getDisplayDPI();
}
