/*
 * Reserves a gap of space pixels after each child of a RecyclerView and, when built with a
 * non-zero colour, paints those gaps. getItemOffsets makes the room and onDraw fills it, so both
 * must use the same orientation and space. The one-argument-shorter constructor gives a vertical,
 * unpainted gap.
 */
package com.raldavan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gap of {@code space} px after every item: below it in a vertical list, below and right of it
 * otherwise (grids, horizontal lists). With a colour the gaps are painted in it.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Compared only with LinearLayoutManager.VERTICAL, so any other value gets the grid or
     * horizontal behaviour.
     */
    private final int orientation;
    private final int space;
    /**
     * Null when the colour is 0, which turns painting off entirely.
     */
    private final Paint paint;

    public SpaceItemDecoration(Context context, int space) {
        this(context, LinearLayoutManager.VERTICAL, space, 0);
    }

    public SpaceItemDecoration(Context context, int orientation, int space, int color) {
        this.orientation = orientation;
        this.space = space;
        if (color != 0) {
            paint = new Paint();
            paint.setColor(color);
        } else {
            paint = null;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Example with space 10: vertical gives (0,0,0,10), anything else gives (0,0,10,10).
        outRect.set(0, 0, orientation == LinearLayoutManager.VERTICAL ? 0 : space, space);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (paint == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // In the non-vertical case the bottom strip runs space pixels past the right edge, so
            // it alone paints the corner square.
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight() + (orientation == LinearLayoutManager.VERTICAL ? 0 : space),
                    child.getBottom() + space, paint);
            if (orientation != LinearLayoutManager.VERTICAL) {
                // The side strip covers only the child's own height, so it never overlaps the
                // bottom strip.
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + space, child.getBottom(), paint);
            }
        }
    }
}
