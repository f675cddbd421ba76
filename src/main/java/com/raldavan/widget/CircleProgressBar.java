/*
 * Draws a full background ring and, on top of it, an arc whose sweep follows a progress value
 * clamped to 0 to 100, starting at twelve o'clock and going clockwise. setProgress stores the
 * value and invalidates, so onDraw repaints. onDraw rebuilds the oval from the current size and
 * padding on every pass, so a resize needs no extra call.
 */
package com.raldavan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import cn.com.teldadex.R;

/**
 * Ring that fills clockwise from the top with the progress (0 to 100).
 */
public class CircleProgressBar extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 3 dp converted to pixels. Both paints share it, so the arc lies exactly
        // over the ring.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(ContextCompat.getColor(context, R.color.widget_progress_ring));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.widget_progress_fill));
    }

    public void setProgress(int progress) {
        // Clamping means, for example, that 150 draws a full circle and -5 draws no arc.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the oval's edge, so insetting by half its width keeps the whole
        // stroke inside the padded area.
        float half = ringPaint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // -90 degrees is the top. The sweep is 360 * progress / 100 in float, so 25 gives 90
        // degrees, a quarter ring.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, progressPaint);
    }
}
