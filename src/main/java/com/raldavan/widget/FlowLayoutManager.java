/*
 * Places every adapter item in one pass, line by line, and scrolls the result vertically by a
 * stored offset. onLayoutChildren measures each child and moves it to a new line when it would
 * overflow the padded width. It shifts each child up by scrollY and records totalHeight.
 * scrollVerticallyBy clamps against that height and moves the attached children. All items are
 * laid out, not only the visible ones.
 */
package com.raldavan.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/** Lays rows out left to right, wrapping to a new line when the width is used up (tags). */
public class FlowLayoutManager extends RecyclerView.LayoutManager {
    /**
     * This is the content height including top and bottom padding. onLayoutChildren sets it and
     * scrollVerticallyBy reads it.
     */
    private int totalHeight;
    /**
     * Scroll offset, 0 at the top. It is kept across relayouts, so children are placed where the
     * user had scrolled.
     */
    private int scrollY;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int childWidth = getDecoratedMeasuredWidth(child);
            int childHeight = getDecoratedMeasuredHeight(child);
            // A child wraps only when the line already holds one, so an item wider than the row
            // sits alone on its own line. Example: with padded width 300, left at 250 and a child
            // 80 wide, the child starts a new line.
            if (left + childWidth > getPaddingLeft() + width && left > getPaddingLeft()) {
                left = getPaddingLeft();
                top += lineHeight;
                lineHeight = 0;
            }
            layoutDecorated(child, left, top - scrollY, left + childWidth, top - scrollY + childHeight);
            left += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // The height ends with the last line's tallest child.
        totalHeight = top + lineHeight + getPaddingBottom();
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (totalHeight <= getHeight()) {
            return 0;
        }
        // Keeps scrollY between 0 and totalHeight - height. Example: total 1000, height 400,
        // scrollY 550 and dy 100 give a delta of 50.
        int delta = Math.max(-scrollY, Math.min(dy, totalHeight - getHeight() - scrollY));
        scrollY += delta;
        offsetChildrenVertical(-delta);
        return delta;
    }
}
