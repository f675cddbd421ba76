/*
 * Replaces TextView's drawing with its own pass over the text layout. Each line is drawn one
 * character at a time, with equal extra space between characters so it reaches the padded width.
 * Lines that end a paragraph, and lines with fewer than two characters, are drawn left-aligned
 * instead. Line breaks and baselines come from the existing Layout, so only horizontal placement
 * changes.
 */
package com.raldavan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

/**
 * Text with both edges aligned: the characters of every full line are spread over the width; the
 * last line of each paragraph stays left-aligned.
 */
public class JustifyTextView extends AppCompatTextView {
    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // Before the first layout there are no lines, so the default drawing is used.
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        // super.onDraw is skipped, so the current text colour and drawable state are applied to
        // the paint here.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        CharSequence text = getText();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < layout.getLineCount(); i++) {
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            String line = text.subSequence(start, end).toString();
            float y = getPaddingTop() + layout.getLineBaseline(i);
            // A line ends a paragraph if it is the last line or ends with a newline. The newline
            // itself is stripped before drawing.
            boolean lastOfParagraph = i == layout.getLineCount() - 1 || line.endsWith("\n");
            String drawn = line.endsWith("\n") ? line.substring(0, line.length() - 1) : line;
            if (lastOfParagraph || drawn.length() < 2) {
                canvas.drawText(drawn, getPaddingLeft(), y, paint);
                continue;
            }
            float gap = (width - paint.measureText(drawn)) / (drawn.length() - 1);
            float x = getPaddingLeft();
            for (int c = 0; c < drawn.length(); c++) {
                String ch = String.valueOf(drawn.charAt(c));
                canvas.drawText(ch, x, y, paint);
                x += paint.measureText(ch) + gap;
            }
        }
    }
}
