// Stand-in for the okgo library (not served): the table of download rows (Progress), kept in memory and in a file so it survives the process.
package com.lzy.okgo.db;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows in the order they were first saved, keyed by tag. Each change is written to
 * files/okgo_download.dat. A row read back as waiting or loading belonged to a process that is
 * gone, so it is read back as paused.
 */
public class DownloadManager {

    private static final String FILE_NAME = "okgo_download.dat";

    private static DownloadManager instance;

    private final Map<String, Progress> rows = new LinkedHashMap<>();
    private boolean loaded;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public synchronized Progress get(String tag) {
        load();
        return rows.get(tag);
    }

    public synchronized List<Progress> getAll() {
        load();
        return new ArrayList<>(rows.values());
    }

    public synchronized List<Progress> getFinished() {
        load();
        List<Progress> list = new ArrayList<>();
        for (Progress progress : rows.values()) {
            if (progress.status == Progress.FINISH) {
                list.add(progress);
            }
        }
        return list;
    }

    public synchronized List<Progress> getDownloading() {
        load();
        List<Progress> list = new ArrayList<>();
        for (Progress progress : rows.values()) {
            if (progress.status != Progress.FINISH) {
                list.add(progress);
            }
        }
        return list;
    }

    /** Inserts the row, or replaces the one with the same tag, and saves the table. */
    public synchronized void replace(Progress progress) {
        load();
        rows.put(progress.tag, progress);
        save();
    }

    public synchronized void delete(String tag) {
        load();
        if (rows.remove(tag) != null) {
            save();
        }
    }

    private File file() {
        Context context = OkGo.getInstance().getContext();
        return context == null ? null : new File(context.getFilesDir(), FILE_NAME);
    }

    @SuppressWarnings("unchecked")
    private void load() {
        if (loaded) {
            return;
        }
        File file = file();
        if (file == null) {
            return;
        }
        loaded = true;
        if (!file.exists()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            for (Progress progress : (List<Progress>) in.readObject()) {
                if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
                    progress.status = Progress.PAUSE;
                    progress.speed = 0;
                }
                if (!rows.containsKey(progress.tag)) {
                    rows.put(progress.tag, progress);
                }
            }
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            // An unreadable table starts empty; the next save replaces it.
        }
    }

    private void save() {
        File file = file();
        if (file == null) {
            return;
        }
        File temp = new File(file.getPath() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp))) {
            out.writeObject(new ArrayList<>(rows.values()));
        } catch (IOException e) {
            temp.delete();
            return;
        }
        if (!temp.renameTo(file)) {
            temp.delete();
        }
    }
}
