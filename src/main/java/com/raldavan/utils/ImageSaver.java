/*
 * Runs each download as a task on the shared ThreadPool executor, so saveImage returns at once and
 * the caller learns nothing of the outcome. The task fetches the url with one static OkHttp client
 * and copies the body to dir/name in 8 KB chunks.
 */
package com.raldavan.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Saves an image from the network into a file, on a background thread.
 */
public class ImageSaver {
    /**
     * One client for every ImageSaver, so all downloads share its connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public ImageSaver(Context context) {
    }

    /** Fetches url into dir/name; a failed fetch leaves no file behind. */
    public void saveImage(final String dir, final String name, final String url) {
        // A null or empty url returns before any task is queued.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ThreadPool.get().executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(dir, name);
                file.getParentFile().mkdirs();
                try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                    // A non-2xx reply or a missing body returns before the FileOutputStream opens,
                    // so no file is created.
                    if (!response.isSuccessful() || response.body() == null) {
                        return;
                    }
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                } catch (IOException | IllegalArgumentException e) {
                    // Covers a failed call or copy and a malformed url, which Request.Builder.url
                    // rejects with IllegalArgumentException. It deletes any partly written file.
                    file.delete();
                }
            }
        });
    }
}
