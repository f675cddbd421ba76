/*
 * AppCompat switch whose setText override always passes the translated text, never the raw one, to
 * SwitchCompat.
 */
package com.raldavan.business.locale;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import common.base.app.core.locale.LocaleTextHelper;

class LocaleSwitchCompat extends SwitchCompat  {

    public LocaleSwitchCompat(Context context) {
        super(context);
    }
    
    /**
     * Null text becomes an empty string before translation, and the incoming CharSequence is
     * flattened with toString, so any spans are lost.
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

    public LocaleSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public LocaleSwitchCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
