package com.raldavan.message;

import com.google.gson.Gson;
import com.raldavan.utils.PrefsUtils;

import java.lang.reflect.Type;

/** The old screens' local records: JSON kept in the preferences under a key. */
final class LocalStore {
    private static final Gson GSON = new Gson();

    private LocalStore() {
    }

    static <T> T get(String key, Type type, T fallback) {
        String json = PrefsUtils.getString("old_" + key, null);
        T value = json == null ? null : GSON.<T>fromJson(json, type);
        return value == null ? fallback : value;
    }

    static void put(String key, Object value) {
        PrefsUtils.putString("old_" + key, GSON.toJson(value));
    }
}
