/*
 * AppCompat button that translates its label through LocaleTextHelper every time text is set,
 * including text applied while TextView's constructor reads XML attributes.
 */
package com.raldavan.business.locale;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import common.base.app.core.locale.LocaleTextHelper;

class LocaleCompatButton extends AppCompatButton {

    public LocaleCompatButton(Context context) {
        super(context);
    }

    /**
     * Null is replaced by an empty string before toString; the translated result is a plain
     * String, so incoming spans do not survive.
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

    public LocaleCompatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocaleCompatButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
