/*
 * An edit text that shows a clear icon as its right compound drawable while it is focused and
 * holds text. Focus changes and text changes both end in setClearIconVisible. The touch handler
 * empties the field when a release falls in the icon's strip. The view is its own focus listener,
 * so a focus listener set later replaces this behaviour.
 */
package com.raldavan.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.com.teldadex.R;

/**
 * Edit text with a clear icon at its right end, shown while it has focus and text; tapping the
 * icon empties the field.
 */
public class MyEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {
    /**
     * Taken from the XML right drawable if there is one, otherwise from the default resource. It
     * is kept while hidden so it can be put back.
     */
    private Drawable clearIcon;
    /**
     * Tracks focus so that onTextChanged changes the icon only while the field is focused.
     */
    private boolean hasFocus;

    public MyEditText(Context context) {
        this(context, null);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = ContextCompat.getDrawable(context, R.drawable.widget_edit_clear);
        }
        // setCompoundDrawables uses the bounds already on each drawable, so the icon needs them
        // set here.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    public void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and swaps only the right slot.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearIcon : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only while the icon is shown; otherwise taps at the right edge reach normal
        // editing.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // getTotalPaddingRight includes the drawable and its padding, so the strip from here
            // to the inner padding edge is the icon.
            int iconStart = getWidth() - getTotalPaddingRight();
            if (event.getX() >= iconStart && event.getX() <= getWidth() - getPaddingRight()) {
                // Emptying the text triggers onTextChanged, which hides the icon while the field
                // is focused.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        setClearIconVisible(hasFocus && length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // While unfocused, text changes leave the icon as it is.
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
