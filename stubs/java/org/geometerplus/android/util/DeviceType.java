// Stand-in for the e-book engine (not served): the kind of device.
package org.geometerplus.android.util;

public enum DeviceType {
    GENERIC;

    public static DeviceType Instance() {
        return GENERIC;
    }

    public boolean hasStandardSearchDialog() {
        return true;
    }
}
