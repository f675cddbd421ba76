/*
 * Platform switch whose text label is replaced by LocaleTextHelper's translation each time setText
 * is called.
 */
package com.raldavan.business.locale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import common.base.app.core.locale.LocaleTextHelper;

class LocaleSwitch extends Switch {

    public LocaleSwitch(Context context) {
        super(context);
    }

    /**
     * Null is treated as empty text; because the label is converted to a String, spans and styling
     * are discarded before translation.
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

    public LocaleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocaleSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
