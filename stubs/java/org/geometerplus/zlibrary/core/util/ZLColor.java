// Stand-in for the e-book engine (not served): an RGB colour value.
package org.geometerplus.zlibrary.core.util;

public final class ZLColor {
    public final short Red;
    public final short Green;
    public final short Blue;

    /**
     * Unlike the library's class, this stub has no constructor taking separate red, green and blue
     * values.
     */
    public ZLColor(int intValue) {
        Red = (short) ((intValue >> 16) & 0xFF);
        Green = (short) ((intValue >> 8) & 0xFF);
        Blue = (short) (intValue & 0xFF);
    }

    public int intValue() {
        return (Red << 16) + (Green << 8) + Blue;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ZLColor && ((ZLColor) o).intValue() == intValue();
    }

    @Override
    public int hashCode() {
        return intValue();
    }
}
