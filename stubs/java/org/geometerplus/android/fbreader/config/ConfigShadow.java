// Stand-in for the e-book engine (not served): the option storage, kept in the app's SharedPreferences.
package org.geometerplus.android.fbreader.config;

import android.content.Context;
import android.content.SharedPreferences;

import org.geometerplus.zlibrary.core.options.Config;

public final class ConfigShadow extends Config {
    private final SharedPreferences myPreferences;

    public ConfigShadow(Context context) {
        myPreferences = context.getSharedPreferences("fbreader_config", Context.MODE_PRIVATE);
    }

    @Override
    public String getValue(String group, String name, String defaultValue) {
        // Group and name share one key, "group:name", in a single preferences file.
        return myPreferences.getString(group + ":" + name, defaultValue);
    }

    @Override
    public void setValue(String group, String name, String value) {
        myPreferences.edit().putString(group + ":" + name, value).apply();
    }
}
