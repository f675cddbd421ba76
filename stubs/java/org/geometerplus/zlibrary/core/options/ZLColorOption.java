// Stand-in for the e-book engine (not served): a colour option.
package org.geometerplus.zlibrary.core.options;

import org.geometerplus.zlibrary.core.util.ZLColor;

public final class ZLColorOption extends ZLOption {
    private final ZLColor myDefault;

    public ZLColorOption(String group, String name, ZLColor defaultValue) {
        super(group, name);
        myDefault = defaultValue;
    }

    public ZLColor getValue() {
        final String value = getConfigValue();
        return value != null ? new ZLColor(ZLIntegerOption.parse(value, myDefault.intValue())) : myDefault;
    }

    public void setValue(ZLColor value) {
        if (value != null) {
            setConfigValue(String.valueOf(value.intValue()));
        }
    }
}
