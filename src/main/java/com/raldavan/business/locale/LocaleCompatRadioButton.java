/*
 * AppCompat radio button whose label is always set as LocaleTextHelper's translation of the text
 * passed to setText.
 */
package com.raldavan.business.locale;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import common.base.app.core.locale.LocaleTextHelper;

class LocaleCompatRadioButton extends AppCompatRadioButton {

    public LocaleCompatRadioButton(Context context) {
        super(context);
    }

    /**
     * Null becomes an empty string before translation; the result is a plain String, so spans on
     * the incoming label are dropped.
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

    public LocaleCompatRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocaleCompatRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
