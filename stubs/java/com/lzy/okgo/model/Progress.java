// Stand-in for okgo 3.x com.lzy.okgo.model.Progress (download task state; okgo is served by no registry).
package com.lzy.okgo.model;

import java.io.Serializable;

public class Progress implements Serializable {

    private static final long serialVersionUID = 6353658567594109891L;

    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String filePath;
    public float fraction;
    public long totalSize;
    public long currentSize;
    public long speed;
    public int status;
    public Serializable extra1;
    public Serializable extra2;
}
