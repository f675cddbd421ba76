// Stand-in for the okserver library (not served): the live download tasks by tag, and the threads they run on.
package com.lzy.okserver;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** At most three downloads run at once; the rest wait their turn. */
public class OkDownload {

    private static OkDownload instance;

    private final Map<String, DownloadTask> taskMap = new LinkedHashMap<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "okdownload-" + (++count));
            thread.setDaemon(true);
            return thread;
        }
    });
    private String folder;

    public static synchronized OkDownload getInstance() {
        if (instance == null) {
            instance = new OkDownload();
        }
        return instance;
    }

    /** The task for the tag: the live one if there is one, else a new one for the request. */
    public static DownloadTask request(String tag, GetRequest<File> request) {
        OkDownload okDownload = getInstance();
        synchronized (okDownload.taskMap) {
            DownloadTask task = okDownload.taskMap.get(tag);
            if (task == null) {
                task = new DownloadTask(tag, request);
                okDownload.taskMap.put(tag, task);
            }
            return task;
        }
    }

    /** A live task for a saved row, e.g. one read back from DownloadManager after a restart. */
    public static DownloadTask restore(Progress progress) {
        OkDownload okDownload = getInstance();
        synchronized (okDownload.taskMap) {
            DownloadTask task = okDownload.taskMap.get(progress.tag);
            if (task == null) {
                task = new DownloadTask(progress);
                okDownload.taskMap.put(progress.tag, task);
            }
            return task;
        }
    }

    public static List<DownloadTask> restore(List<Progress> progressList) {
        List<DownloadTask> tasks = new ArrayList<>();
        for (Progress progress : progressList) {
            tasks.add(restore(progress));
        }
        return tasks;
    }

    public DownloadTask getTask(String tag) {
        synchronized (taskMap) {
            return taskMap.get(tag);
        }
    }

    public boolean hasTask(String tag) {
        return getTask(tag) != null;
    }

    public DownloadTask removeTask(String tag) {
        synchronized (taskMap) {
            return taskMap.remove(tag);
        }
    }

    public void startAll() {
        for (DownloadTask task : tasks()) {
            task.start();
        }
    }

    public void pauseAll() {
        for (DownloadTask task : tasks()) {
            task.pause();
        }
    }

    /** Where a task without its own folder saves its file. */
    public String getFolder() {
        if (folder == null) {
            Context context = OkGo.getInstance().getContext();
            File dir = context == null ? new File(System.getProperty("java.io.tmpdir"), "download")
                    : new File(context.getFilesDir(), "download");
            folder = dir.getPath();
        }
        return folder;
    }

    public OkDownload setFolder(String folder) {
        this.folder = folder;
        return this;
    }

    /** Runs a task's transfer on one of the download threads. */
    public ExecutorService getExecutor() {
        return executor;
    }

    private List<DownloadTask> tasks() {
        synchronized (taskMap) {
            return new ArrayList<>(taskMap.values());
        }
    }
}
