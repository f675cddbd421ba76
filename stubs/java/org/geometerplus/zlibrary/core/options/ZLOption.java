// Stand-in for the e-book engine (not served): base of the option value holders, stored through Config.
package org.geometerplus.zlibrary.core.options;

import java.util.HashMap;
import java.util.Map;

public abstract class ZLOption {
    /** Values set while no Config is installed (ZLApplicationHelper.install not called). */
    private static final Map<String, String> ourUnstoredValues = new HashMap<String, String>();

    protected final String Group;
    protected final String Name;

    protected ZLOption(String group, String name) {
        Group = group;
        Name = name;
    }

    /** The stored text of this option, or null when none is stored. */
    protected final String getConfigValue() {
        final Config config = Config.Instance();
        if (config != null) {
            return config.getValue(Group, Name, null);
        }
        synchronized (ourUnstoredValues) {
            return ourUnstoredValues.get(Group + ":" + Name);
        }
    }

    protected final void setConfigValue(String value) {
        final Config config = Config.Instance();
        if (config != null) {
            config.setValue(Group, Name, value);
        } else {
            synchronized (ourUnstoredValues) {
                ourUnstoredValues.put(Group + ":" + Name, value);
            }
        }
    }

    /** Values are written as they are set, so there is nothing left to save. */
    public void saveSpecialValue() {
    }
}
