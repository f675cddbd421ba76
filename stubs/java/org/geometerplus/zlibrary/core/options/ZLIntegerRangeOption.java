// Stand-in for the e-book engine (not served): an integer option kept within [MinValue, MaxValue].
package org.geometerplus.zlibrary.core.options;

public final class ZLIntegerRangeOption extends ZLOption {
    public final int MinValue;
    public final int MaxValue;
    private final int myDefault;

    public ZLIntegerRangeOption(String group, String name, int minValue, int maxValue, int defaultValue) {
        super(group, name);
        MinValue = minValue;
        MaxValue = maxValue;
        myDefault = clamp(defaultValue);
    }

    private int clamp(int value) {
        return Math.max(MinValue, Math.min(MaxValue, value));
    }

    public int getValue() {
        return clamp(ZLIntegerOption.parse(getConfigValue(), myDefault));
    }

    public void setValue(int value) {
        setConfigValue(String.valueOf(clamp(value)));
    }
}
