package com.raldavan.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.raldavan.config.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Small file helpers: create a file, read and write whole text files (UTF-8).
 */
public final class FileUtils {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private FileUtils() {
    }

    /** Creates the file (and its folders) when missing; true when it exists afterwards. */
    public static boolean createFile(File file) {
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            return file.createNewFile() || file.exists();
        } catch (IOException e) {
            Logger.e("createFile %s", e);
            return false;
        }
    }

    public static boolean prepareFile(File file) {
        return createFile(file);
    }

    /** Whole file as text; null when it is missing or unreadable. */
    public static String readFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), UTF_8);
        } catch (IOException e) {
            Logger.e("readFile %s", e);
            return null;
        } finally {
            close(in);
        }
    }

    public static String readText(String path) {
        return readFile(path);
    }

    /** Replaces the file's content with the text; true on success. */
    public static boolean writeFile(String path, String text) {
        File file = new File(path);
        if (!createFile(file)) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, false);
            out.write((text == null ? "" : text).getBytes(UTF_8));
            return true;
        } catch (IOException e) {
            Logger.e("writeFile %s", e);
            return false;
        } finally {
            close(out);
        }
    }

    /** Adds the text at the end of the file, creating it when missing; true on success. */
    public static synchronized boolean appendFile(String path, String text) {
        File file = new File(path);
        if (!createFile(file)) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, true);
            out.write(text.getBytes(UTF_8));
            return true;
        } catch (IOException e) {
            Logger.e("appendFile %s", e);
            return false;
        } finally {
            close(out);
        }
    }

    /** The buffered log entries (one JSON object a line in Constants.LOG_FILE_PATH); unreadable lines are skipped. */
    public static ArrayList<JsonObject> readLogs() {
        ArrayList<JsonObject> logs = new ArrayList<>();
        String text = readFile(Constants.LOG_FILE_PATH);
        if (text == null) {
            return logs;
        }
        for (String line : text.split("\n")) {
            try {
                JsonElement element = new JsonParser().parse(line);
                if (element.isJsonObject()) {
                    logs.add(element.getAsJsonObject());
                }
            } catch (JsonParseException e) {
                Logger.e("readLogs %s", e);
            }
        }
        return logs;
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
