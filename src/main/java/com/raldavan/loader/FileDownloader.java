/*
 * Streams a URL's body into a file on a new thread named "download". It can resume from a byte
 * offset through an HTTP Range header and appends to the file when the server answers 206. start
 * sets the downloading flag and spawns the thread; stop clears the flag and cancels the OkHttp
 * call, and the failure this causes is not reported because the flag is already false. All
 * callbacks run on the download thread, not the main thread.
 */
package com.raldavan.loader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a URL into a file on a thread of its own, resuming from a byte offset (HTTP Range, the
 * file appended to); reports the length and the progress.
 */
public class FileDownloader {
    /**
     * One client is shared by every downloader, so OkHttp's connection pool and threads are
     * reused.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public interface Callback {
        void onFailure(Exception exception);

        /** Bytes written since start; complete when the whole file is there. */
        void onProgress(long written, boolean complete);

        /** Bytes this download will write. */
        void onContentLength(long contentLength);
    }

    private final String url;
    private final File file;
    private final Callback callback;
    /**
     * Volatile because the download thread writes it while stop reads it from another thread.
     */
    private volatile Call call;
    private volatile boolean downloading;

    public FileDownloader(String url, File file, Callback callback) {
        this.url = url;
        this.file = file;
        this.callback = callback;
    }

    public void start(final long fromByte) {
        // Set before the thread starts, so a stop() that comes right away is seen by download().
        downloading = true;
        new Thread(() -> {
            try {
                download(fromByte);
            } catch (IOException e) {
                // Failures after stop() are swallowed; only a failure nobody asked for reaches the
                // callback.
                if (downloading) {
                    callback.onFailure(e);
                }
            } finally {
                // Cleared after success, failure or stop alike, so isDownloading turns false once
                // the thread ends.
                downloading = false;
            }
        }, "download").start();
    }

    private void download(long fromByte) throws IOException {
        Request.Builder request = new Request.Builder().url(url);
        if (fromByte > 0) {
            request.header("Range", "bytes=" + fromByte + "-");
        }
        call = CLIENT.newCall(request.build());
        // Covers a stop() that ran before call was assigned: that stop saw a null call, so the new
        // call is cancelled here and execute fails at once.
        if (!downloading) {
            call.cancel();
        }
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // The file is appended to only when resuming and the server honoured the range with
            // 206. With fromByte 1000, a 206 appends, while a 200 carries the whole body and
            // overwrites the file from the start.
            boolean append = fromByte > 0 && response.code() == 206;
            // This is the length of this response's body, so on a resume it is only the remaining
            // bytes; OkHttp reports -1 when the length is unknown.
            callback.onContentLength(response.body().contentLength());
            file.getParentFile().mkdirs();
            long written = 0;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    // written counts this run's bytes only, not the starting offset.
                    written += n;
                    callback.onProgress(written, false);
                }
            }
            // complete is sent only after the stream has ended without an exception.
            callback.onProgress(written, true);
        }
    }

    public void stop() {
        downloading = false;
        if (call != null) {
            call.cancel();
        }
    }

    public boolean isDownloading() {
        return downloading;
    }
}
