// Stand-in for the okgo library (not served): the saved state of one download task, with the fields this app reads.
package com.lzy.okgo.model;

import java.io.Serializable;

/**
 * One row of the download table: what is fetched, where it goes, how far it got. The engine
 * updates the fields in place while it runs; status is one of the constants below.
 */
public class Progress implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String folder;
    public String filePath;
    public String fileName;
    /** 0..1 */
    public float fraction;
    /** Bytes; -1 while the server has not said. */
    public long totalSize = -1;
    public long currentSize;
    /** Bytes per second over the last moments of the download. */
    public long speed;
    public int status = NONE;
    public Serializable extra1;
    public Serializable extra2;
    public Serializable extra3;
    /** Why the last attempt failed; not saved. */
    public transient Throwable exception;

    @Override
    public String toString() {
        return "Progress{tag=" + tag + ", status=" + status + ", " + currentSize + "/" + totalSize
                + ", filePath=" + filePath + "}";
    }
}
