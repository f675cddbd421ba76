// Stand-in for the e-book engine (not served): a string option.
package org.geometerplus.zlibrary.core.options;

public final class ZLStringOption extends ZLOption {
    private final String myDefault;

    public ZLStringOption(String group, String name, String defaultValue) {
        super(group, name);
        myDefault = defaultValue != null ? defaultValue : "";
    }

    public String getValue() {
        final String value = getConfigValue();
        return value != null ? value : myDefault;
    }

    public void setValue(String value) {
        setConfigValue(value != null ? value : "");
    }
}
