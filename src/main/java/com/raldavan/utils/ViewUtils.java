package com.raldavan.utils;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Colouring helpers: rounded backgrounds, tinted drawables and views tinted in a colour.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * A rounded rectangle: filled with the colour when {@code strokeWidth} is 0, else a transparent
     * one outlined with the colour {@code strokeWidth} px wide.
     */
    public static Drawable createRoundBackground(int color, int strokeWidth, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        if (strokeWidth > 0) {
            drawable.setColor(Color.TRANSPARENT);
            drawable.setStroke(strokeWidth, color);
        } else {
            drawable.setColor(color);
        }
        return drawable;
    }

    public static Drawable createBackground(int color, int strokeWidth, int radius) {
        return createRoundBackground(color, strokeWidth, radius);
    }

    public static Drawable createRoundDrawable(int color, int strokeWidth, int radius) {
        return createRoundBackground(color, strokeWidth, radius);
    }

    public static Drawable createShapeDrawable(int color, int strokeWidth, int radius) {
        return createRoundBackground(color, strokeWidth, radius);
    }

    /**
     * Gives the view a filled background with rounded corners, in the colour of its current plain
     * background, or in the theme's colorPrimary when it has none.
     */
    public static void setCornerRadius(View view, int radius) {
        view.setBackground(createRoundBackground(backgroundColorOf(view), 0, radius));
    }

    public static void setRoundBackground(View view, int radius) {
        setCornerRadius(view, radius);
    }

    public static void setRadius(View view, int radius) {
        setCornerRadius(view, radius);
    }

    public static void setButtonStyle(View view, int radius) {
        setCornerRadius(view, radius);
    }

    public static void applyButtonStyle(View view, int radius) {
        setCornerRadius(view, radius);
    }

    public static void applyRoundBackground(View view, int radius) {
        setCornerRadius(view, radius);
    }

    private static int backgroundColorOf(View view) {
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable) {
            return ((ColorDrawable) background).getColor();
        }
        TypedArray a = view.getContext().obtainStyledAttributes(new int[]{android.support.v7.appcompat.R.attr.colorPrimary});
        try {
            return a.getColor(0, Color.GRAY);
        } finally {
            a.recycle();
        }
    }

    /** Tints the drawable itself in the colour. */
    public static void tintDrawable(Drawable drawable, int color) {
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** Draws attention to the view: it grows a little and back, again and again. */
    public static void pulse(AppCompatTextView view) {
        ScaleAnimation animation = new ScaleAnimation(1f, 1.15f, 1f, 1.15f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(600);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(animation);
    }

    /**
     * Tints a view in one colour ("#RRGGBB" or a colour int): the button of a check box, the
     * progress of a bar, the image of an image view, the text of a text view.
     */
    public static class ShapeBuilder {
        private final View view;
        private int color;

        public ShapeBuilder(View view, String color) {
            this.view = view;
            this.color = Color.parseColor(color);
        }

        public ShapeBuilder setColor(String color) {
            this.color = Color.parseColor(color);
            return this;
        }

        public ShapeBuilder setColor(int color) {
            this.color = color;
            return this;
        }

        public ShapeBuilder tint(String color) {
            return setColor(color);
        }

        public ShapeBuilder setStrokeColor(String color) {
            return setColor(color);
        }

        public ShapeBuilder build() {
            return this;
        }

        public void apply() {
            ColorStateList tint = ColorStateList.valueOf(color);
            if (view instanceof CompoundButton) {
                CompoundButtonCompat.setButtonTintList((CompoundButton) view, tint);
            } else if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                seekBar.setProgressTintList(tint);
                seekBar.setThumbTintList(tint);
            } else if (view instanceof ProgressBar) {
                ((ProgressBar) view).setProgressTintList(tint);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, tint);
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else {
                view.setBackgroundColor(color);
            }
        }
    }

    public static class Builder extends ShapeBuilder {
        public Builder(View view, String color) {
            super(view, color);
        }
    }

    public static class TintBuilder extends ShapeBuilder {
        public TintBuilder(View view, String color) {
            super(view, color);
        }
    }
}
