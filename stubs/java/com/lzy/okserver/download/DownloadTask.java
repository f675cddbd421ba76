// Stand-in for the okserver library (not served): one download, fetched with OkHttp on a download thread, resumable with a Range request.
package com.lzy.okserver.download;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Built by OkDownload.request(tag, OkGo.get(url)), then folder(..), fileName(..), extra1..3(..),
 * save(), register(listener), start(). A paused or failed task continues from the bytes already
 * on disk when the server answers the Range request with 206; on a plain 200 it starts over. The
 * row in DownloadManager is updated on every state change and about once a second while loading.
 * Listeners are called on the main thread.
 */
public class DownloadTask implements Runnable {

    private static final long REFRESH_MS = 300;
    private static final long SAVE_MS = 1000;

    public final Progress progress;

    private final Map<Object, DownloadListener> listeners = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Future<?> future;
    private volatile Call call;
    private volatile boolean pauseRequested;
    private volatile boolean removed;

    public DownloadTask(String tag, GetRequest<File> request) {
        // Unlike okserver, whose constructor always builds a fresh Progress for the tag, this stub
        // reuses the row DownloadManager holds for the tag when its URL equals the request's URL.
        // The saved sizes, status and file path then carry over into the new task.
        Progress saved = DownloadManager.getInstance().get(tag);
        if (saved != null && request.getUrl().equals(saved.url)) {
            progress = saved;
        } else {
            progress = new Progress();
            progress.tag = tag;
            progress.url = request.getUrl();
            progress.folder = OkDownload.getInstance().getFolder();
            progress.status = Progress.NONE;
        }
    }

    public DownloadTask(Progress progress) {
        this.progress = progress;
    }

    public DownloadTask folder(String folder) {
        progress.folder = folder;
        progress.filePath = null;
        return this;
    }

    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        progress.filePath = null;
        return this;
    }

    public DownloadTask extra1(Serializable extra1) {
        progress.extra1 = extra1;
        return this;
    }

    public DownloadTask extra2(Serializable extra2) {
        progress.extra2 = extra2;
        return this;
    }

    public DownloadTask extra3(Serializable extra3) {
        progress.extra3 = extra3;
        return this;
    }

    /** Writes the task's row to DownloadManager. */
    public DownloadTask save() {
        resolveFilePath();
        removed = false;
        saveRow();
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.put(listener.tag, listener);
            }
        }
        return this;
    }

    public void unRegister(DownloadListener listener) {
        synchronized (listeners) {
            listeners.remove(listener.tag);
        }
    }

    public void unRegister(String tag) {
        synchronized (listeners) {
            listeners.remove(tag);
        }
    }

    /** Queues the download, or resumes it; a running or queued task is left alone. */
    public synchronized void start() {
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
            return;
        }
        // okserver's start() throws IllegalStateException when save() was not called first. This
        // stub goes on without that check: restore puts the task into OkDownload's map, and the
        // saveRow below writes the row, because removed has just been cleared.
        OkDownload.restore(progress);
        resolveFilePath();
        if (progress.status == Progress.FINISH) {
            final File file = new File(progress.filePath);
            if (file.exists() && (progress.totalSize < 0 || file.length() == progress.totalSize)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (DownloadListener listener : listeners()) {
                            listener.onFinish(file, progress);
                        }
                    }
                });
                return;
            }
            progress.currentSize = 0;
            progress.fraction = 0;
        }
        pauseRequested = false;
        removed = false;
        progress.status = Progress.WAITING;
        progress.speed = 0;
        progress.exception = null;
        saveRow();
        postProgress();
        future = OkDownload.getInstance().getExecutor().submit(this);
    }

    /** Stops the transfer; the bytes so far stay on disk for the next start(). */
    public synchronized void pause() {
        if (progress.status == Progress.WAITING) {
            if (future != null) {
                future.cancel(false);
            }
            progress.status = Progress.PAUSE;
            progress.speed = 0;
            saveRow();
            postProgress();
        } else if (progress.status == Progress.LOADING) {
            pauseRequested = true;
            Call current = call;
            if (current != null) {
                current.cancel();
            }
        }
    }

    public void remove() {
        remove(false);
    }

    /** Stops the task, forgets it and its row, and deletes the file if asked. */
    public void remove(boolean deleteFile) {
        removed = true;
        pause();
        OkDownload.getInstance().removeTask(progress.tag);
        DownloadManager.getInstance().delete(progress.tag);
        if (deleteFile && progress.filePath != null) {
            new File(progress.filePath).delete();
        }
        final List<DownloadListener> toCall = listeners();
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : toCall) {
                    listener.onRemove(progress);
                }
            }
        });
        synchronized (listeners) {
            listeners.clear();
        }
    }

    @Override
    public void run() {
        synchronized (this) {
            if (pauseRequested || progress.status != Progress.WAITING) {
                return;
            }
            progress.status = Progress.LOADING;
        }
        saveRow();
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners()) {
                    listener.onStart(progress);
                }
            }
        });
        try {
            final File file = download();
            if (file == null) {
                finishPaused();
                return;
            }
            progress.status = Progress.FINISH;
            progress.fraction = 1f;
            progress.speed = 0;
            saveRow();
            post(new Runnable() {
                @Override
                public void run() {
                    for (DownloadListener listener : listeners()) {
                        listener.onFinish(file, progress);
                    }
                }
            });
        } catch (IOException | RuntimeException e) {
            if (pauseRequested) {
                finishPaused();
                return;
            }
            progress.status = Progress.ERROR;
            progress.speed = 0;
            progress.exception = e;
            saveRow();
            post(new Runnable() {
                @Override
                public void run() {
                    for (DownloadListener listener : listeners()) {
                        listener.onError(progress);
                    }
                }
            });
        } finally {
            call = null;
        }
    }

    /** Fetches the file; returns null when a pause stopped it first. */
    private File download() throws IOException {
        File file = new File(progress.filePath);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create folder " + dir);
        }
        long start = progress.currentSize;
        if (start > 0 && (!file.exists() || file.length() != start)) {
            start = 0;
        }
        Request.Builder builder = new Request.Builder().url(progress.url);
        if (start > 0) {
            builder.header("Range", "bytes=" + start + "-");
        }
        call = OkGo.getInstance().getOkHttpClient().newCall(builder.build());
        if (pauseRequested) {
            return null;
        }
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + progress.url);
            }
            boolean append = start > 0 && response.code() == 206;
            if (!append) {
                start = 0;
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("empty response for " + progress.url);
            }
            long length = body.contentLength();
            progress.totalSize = length < 0 ? -1 : start + length;
            progress.currentSize = start;
            byte[] buffer = new byte[8192];
            long lastRefresh = System.currentTimeMillis();
            long lastSave = lastRefresh;
            long lastSize = start;
            try (InputStream in = body.byteStream();
                 FileOutputStream out = new FileOutputStream(file, append)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (pauseRequested) {
                        return null;
                    }
                    out.write(buffer, 0, n);
                    progress.currentSize += n;
                    if (progress.totalSize > 0) {
                        progress.fraction = progress.currentSize * 1f / progress.totalSize;
                    }
                    long now = System.currentTimeMillis();
                    if (now - lastRefresh >= REFRESH_MS) {
                        progress.speed = (progress.currentSize - lastSize) * 1000 / (now - lastRefresh);
                        lastRefresh = now;
                        lastSize = progress.currentSize;
                        postProgress();
                    }
                    if (now - lastSave >= SAVE_MS) {
                        lastSave = now;
                        saveRow();
                    }
                }
            }
        }
        if (progress.totalSize < 0) {
            progress.totalSize = progress.currentSize;
        }
        return pauseRequested ? null : file;
    }

    private void finishPaused() {
        synchronized (this) {
            progress.status = Progress.PAUSE;
            progress.speed = 0;
        }
        saveRow();
        postProgress();
    }

    /** Writes the row, unless the task was removed (a transfer stopping late must not bring it back). */
    private void saveRow() {
        if (!removed) {
            DownloadManager.getInstance().replace(progress);
        }
    }

    private void resolveFilePath() {
        if (progress.folder == null) {
            progress.folder = OkDownload.getInstance().getFolder();
        }
        if (TextUtils.isEmpty(progress.fileName)) {
            String name = Uri.parse(progress.url).getLastPathSegment();
            progress.fileName = TextUtils.isEmpty(name) ? String.valueOf(progress.tag.hashCode()) : name;
        }
        if (progress.filePath == null) {
            progress.filePath = new File(progress.folder, progress.fileName).getPath();
        }
    }

    private void postProgress() {
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners()) {
                    listener.onProgress(progress);
                }
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private List<DownloadListener> listeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners.values());
        }
    }
}
