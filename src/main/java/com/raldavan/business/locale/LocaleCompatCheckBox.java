/*
 * AppCompat check box whose label passes through LocaleTextHelper.translate on every setText call,
 * so the caption beside the box is shown translated.
 */
package com.raldavan.business.locale;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import common.base.app.core.locale.LocaleTextHelper;

class LocaleCompatCheckBox extends AppCompatCheckBox {

    public LocaleCompatCheckBox(Context context) {
        super(context);
    }

    /**
     * A null label is translated as an empty string; styled labels lose their spans because only
     * the plain string is passed on.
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

    public LocaleCompatCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocaleCompatCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
