package com.raldavan.jsbridge;

/** Where a web page's image banner lies (pixels), so touches on it are left to the page. */
public class H5ImageInfo {
    private int top;
    private int bottom;
    private int height;

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return "H5ImageInfo{top=" + top + ", bottom=" + bottom + ", height=" + height + "}";
    }
}
