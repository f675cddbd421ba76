package com.raldavan.utils;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * File cache of text values with an optional lifetime (ACache style): one file per key in a
 * folder, holding the expiry time on its first line and the value after it. An expired value reads
 * as null and its file is removed.
 */
public class CacheManager {
    private static final String DEFAULT_DIR = "ACache";
    private static final Map<String, CacheManager> INSTANCES = new HashMap<>();

    private final File dir;

    private CacheManager(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    /** The cache in the app's cache folder. */
    public static CacheManager get(Context context) {
        return get(new File(context.getCacheDir(), DEFAULT_DIR));
    }

    public static CacheManager getInstance(Context context) {
        return get(context);
    }

    public static CacheManager from(Context context) {
        return get(context);
    }

    /** The cache kept in the given folder. */
    public static synchronized CacheManager get(File dir) {
        String path = dir.getAbsolutePath();
        CacheManager cache = INSTANCES.get(path);
        if (cache == null) {
            cache = new CacheManager(dir);
            INSTANCES.put(path, cache);
        }
        return cache;
    }

    /** Stores the value for {@code seconds} seconds (0 or less: without end). */
    public synchronized void put(String key, String value, int seconds) {
        long expiry = seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : -1L;
        FileUtils.writeFile(fileOf(key).getAbsolutePath(), expiry + "\n" + (value == null ? "" : value));
    }

    public void save(String key, String value, int seconds) {
        put(key, value, seconds);
    }

    /** The stored value, or null when there is none or it has expired. */
    public synchronized String getAsString(String key) {
        File file = fileOf(key);
        String content = FileUtils.readFile(file.getAbsolutePath());
        if (content == null) {
            return null;
        }
        int newline = content.indexOf('\n');
        if (newline < 0) {
            return null;
        }
        long expiry;
        try {
            expiry = Long.parseLong(content.substring(0, newline));
        } catch (NumberFormatException e) {
            return null;
        }
        if (expiry > 0 && System.currentTimeMillis() > expiry) {
            file.delete();
            return null;
        }
        return content.substring(newline + 1);
    }

    public String getString(String key) {
        return getAsString(key);
    }

    public String get(String key) {
        return getAsString(key);
    }

    public String read(String key) {
        return getAsString(key);
    }

    public synchronized boolean remove(String key) {
        return fileOf(key).delete();
    }

    private File fileOf(String key) {
        return new File(dir, String.valueOf(key.hashCode()));
    }
}
