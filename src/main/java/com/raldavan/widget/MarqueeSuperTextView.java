/*
 * Builds on the always-focused marquee text by passing only focus gains to the superclass. Losing
 * view or window focus is never forwarded, so it does not stop the scrolling.
 */
package com.raldavan.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

/**
 * Marquee text that keeps scrolling when its window or view loses the focus.
 */
public class MarqueeSuperTextView extends MarqueeTextView {
    public MarqueeSuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // A loss of view focus is dropped.
        if (focused) {
            super.onFocusChanged(true, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // A loss of window focus is dropped in the same way.
        if (hasWindowFocus) {
            super.onWindowFocusChanged(true);
        }
    }
}
