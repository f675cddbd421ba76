package com.raldavan.loader;

import java.io.File;

/** The download of an issue's EPUB file. */
public class EpubDownloadTask extends FileDownloader {

    public EpubDownloadTask(String url, File file, Callback callback) {
        super(url, file, callback);
    }
}
