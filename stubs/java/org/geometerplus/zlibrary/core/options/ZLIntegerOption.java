// Stand-in for the e-book engine (not served): an integer option.
package org.geometerplus.zlibrary.core.options;

public final class ZLIntegerOption extends ZLOption {
    private final int myDefault;

    public ZLIntegerOption(String group, String name, int defaultValue) {
        super(group, name);
        myDefault = defaultValue;
    }

    public int getValue() {
        return parse(getConfigValue(), myDefault);
    }

    public void setValue(int value) {
        setConfigValue(String.valueOf(value));
    }

    static int parse(String value, int defaultValue) {
        try {
            return value != null ? Integer.parseInt(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
