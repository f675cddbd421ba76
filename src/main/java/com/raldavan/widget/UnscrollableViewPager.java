/*
 * Refuses all touch handling, so swipes never move between pages, and the page changes only when
 * code sets it.
 */
package com.raldavan.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose pages change only through its tabs, not by swiping.
 */
public class UnscrollableViewPager extends ViewPager {

    public UnscrollableViewPager(Context context) {
        super(context);
    }

    public UnscrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never steals a gesture from the child views, so taps inside a page still reach them.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Leaves the touch unconsumed, so the pager never drags.
        return false;
    }
}
