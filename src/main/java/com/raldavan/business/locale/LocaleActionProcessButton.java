/*
 * Progress button that shows LocaleTextHelper's translation of whatever text it is given instead
 * of the raw text.
 */
package com.raldavan.business.locale;

import android.content.Context;
import android.util.AttributeSet;

import com.dd.processbutton.iml.ActionProcessButton;

import common.base.app.core.locale.LocaleTextHelper;

class LocaleActionProcessButton extends ActionProcessButton {

    public LocaleActionProcessButton(Context context) {
        super(context);
    }

    /**
     * Null becomes an empty string so toString cannot throw; the text is flattened to a String, so
     * any spans are dropped, and only the translated string reaches the superclass.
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

    public LocaleActionProcessButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocaleActionProcessButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
