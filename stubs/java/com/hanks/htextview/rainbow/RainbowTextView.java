// Stand-in for the htextview library (not served): a TextView whose text is painted with a rainbow gradient that slides sideways.
package com.hanks.htextview.rainbow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class RainbowTextView extends AppCompatTextView {

    private static final int[] COLORS = {
            0xFFFF2B22, 0xFFFF7F22, 0xFFEDFF22, 0xFF22FF22, 0xFF22F4FF, 0xFF2239FF, 0xFF5400F7
    };
    /** Pixels the gradient moves per frame. */
    private static final float STEP = 4f;

    private final Matrix matrix = new Matrix();
    private LinearGradient gradient;
    private float offset;

    public RainbowTextView(Context context) {
        this(context, null);
    }

    public RainbowTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public RainbowTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient spans the view's width and moves a fixed STEP per frame; htextview's
        // RainbowTextView takes both from its colorSpace and colorSpeed attributes.
        float span = Math.max(w, 1);
        gradient = new LinearGradient(0, 0, span, 0, COLORS, null, Shader.TileMode.MIRROR);
        getPaint().setShader(gradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (gradient != null) {
            offset += STEP;
            matrix.setTranslate(offset, 0);
            gradient.setLocalMatrix(matrix);
            postInvalidateOnAnimation();
        }
        super.onDraw(canvas);
    }
}
