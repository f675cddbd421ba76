// Stand-in for the e-book engine (not served): option storage; always connected, values kept by the subclass.
package org.geometerplus.zlibrary.core.options;

public abstract class Config {
    private static volatile Config ourInstance;

    public static Config Instance() {
        return ourInstance;
    }

    protected Config() {
        ourInstance = this;
    }

    /** The storage is local, so it is always connected: the action runs at once. */
    public final void runOnConnect(Runnable runnable) {
        runnable.run();
    }

    public void requestAllValuesForGroup(String group) {
    }

    public abstract String getValue(String group, String name, String defaultValue);

    public abstract void setValue(String group, String name, String value);

    public boolean getSpecialBooleanValue(String name, boolean defaultValue) {
        return Boolean.parseBoolean(getValue(":special", name, String.valueOf(defaultValue)));
    }

    public void setSpecialBooleanValue(String name, boolean value) {
        setValue(":special", name, String.valueOf(value));
    }
}
