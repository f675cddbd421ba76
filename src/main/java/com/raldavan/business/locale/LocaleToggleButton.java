/*
 * Toggle button that routes its text through LocaleTextHelper.translate on every setText call.
 */
package com.raldavan.business.locale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import common.base.app.core.locale.LocaleTextHelper;

class LocaleToggleButton extends ToggleButton {

    public LocaleToggleButton(Context context) {
        super(context);
    }

    /**
     * Null is translated as an empty string so toString cannot throw, and the superclass only ever
     * receives the translated plain String.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        if(text == null)
        {
            text = "";
        }
        String original  = text.toString();
        String translated = LocaleTextHelper.translate(original);
        super.setText(translated, type);
    }

    public LocaleToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocaleToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
