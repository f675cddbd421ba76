// Stand-in for the e-book engine (not served): an option holding one constant of an enum.
package org.geometerplus.zlibrary.core.options;

public final class ZLEnumOption<T extends Enum<T>> extends ZLOption {
    private final T myDefault;

    public ZLEnumOption(String group, String name, T defaultValue) {
        super(group, name);
        myDefault = defaultValue;
    }

    public T getValue() {
        final String value = getConfigValue();
        if (value != null) {
            try {
                return Enum.valueOf(myDefault.getDeclaringClass(), value);
            } catch (IllegalArgumentException e) {
                // an unknown stored name falls back to the default
            }
        }
        return myDefault;
    }

    public void setValue(T value) {
        setConfigValue(value != null ? value.name() : null);
    }
}
