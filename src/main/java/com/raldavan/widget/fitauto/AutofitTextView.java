/*
 * Keeps the text on a single line and, on each layout and text change, recomputes the largest size
 * that fits the width. It counts down in 1px steps from the size the view had when built, stopping
 * at 8sp. Each fit starts again from that size, so shorter text grows back.
 */
package com.raldavan.widget.fitauto;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * One-line text that shrinks its text size (down to 8sp) until the text fits the width.
 */
public class AutofitTextView extends AppCompatTextView {
    /**
     * Captured once in the constructor, so a later setTextSize from outside does not raise the
     * upper bound.
     */
    private float maxTextSize;
    private final TextPaint measurePaint = new TextPaint();

    public AutofitTextView(Context context) {
        this(context, null);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutofitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxTextSize = getTextSize();
        setSingleLine(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Refits after layout because only then is the width known.
        refit();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refit();
    }

    private void refit() {
        // A size of 0 leaves nothing to shrink from.
        if (maxTextSize == 0) {
            return;
        }
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before the first layout the width is 0, so the fit waits for onLayout.
        if (available <= 0) {
            return;
        }
        // The floor in pixels: 8sp on a screen with a text scale of 2 is 16px.
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
        String text = getText().toString();
        float size = maxTextSize;
        measurePaint.set(getPaint());
        measurePaint.setTextSize(size);
        // Example with a max of 40px, 16px floor and available 200: text measuring 230 at 40px
        // stops at the first size under about 34.8, which is 34. The loop can end just below the
        // floor by under 1px, and text still too wide at the floor stays at that size.
        while (size > minSize && measurePaint.measureText(text) > available) {
            size -= 1;
            measurePaint.setTextSize(size);
        }
        // setTextSize requests a new layout, which runs refit again; skipping an unchanged size
        // ends that cycle.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
