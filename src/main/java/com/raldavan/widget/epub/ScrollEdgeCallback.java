package com.raldavan.widget.epub;

/** Told when the reader cannot turn further: before the first page or past the last. */
public interface ScrollEdgeCallback {
    void onStartEdge();

    void onEndEdge();
}
