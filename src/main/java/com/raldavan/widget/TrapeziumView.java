/*
 * Fills its whole bounds with a trapezium whose bottom edge spans the full width and whose top
 * edge is inset by half the height at each end. The path is rebuilt on every draw from the current
 * size, and setColor repaints with a new fill.
 */
package com.raldavan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A coloured trapezium (the top edge shorter than the bottom) behind a rank block's title.
 */
public class TrapeziumView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public TrapeziumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default fill, used until setColor is called.
        paint.setColor(0xFFFF8800);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        path.reset();
        // Example with width 200 and height 40: the top edge runs from 20 to 180 and the bottom
        // from 0 to 200. If the width is under the height, the top ends cross.
        path.moveTo(h / 2f, 0);
        path.lineTo(w - h / 2f, 0);
        path.lineTo(w, h);
        path.lineTo(0, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
