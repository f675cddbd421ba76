/*
 * Converts objects to JSON and back through one static Gson. The fromJson overloads take a Class
 * or a generic Type, such as a TypeToken's type. parseJson and fromJsonByType only forward to
 * them.
 */
package com.raldavan.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * JSON through one shared Gson. Parsing answers null for null, empty or malformed text.
 */
public final class JsonUtils {
    /**
     * Gson instances are thread-safe, so one can serve every caller.
     */
    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            // Malformed text such as "{" raises a JsonParseException subtype, which is logged and
            // answered with null.
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            Logger.e("fromJson %s", e);
            return null;
        }
    }

    public static <T> T fromJson(String json, Type type) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            Logger.e("fromJson %s", e);
            return null;
        }
    }

    public static <T> T parseJson(String json, Class<T> cls) {
        return fromJson(json, cls);
    }

    public static <T> T fromJsonByType(String json, Type type) {
        return fromJson(json, type);
    }
}
