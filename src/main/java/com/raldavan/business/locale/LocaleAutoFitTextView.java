/*
 * Auto-fitting text view whose setText override replaces each incoming text with
 * LocaleTextHelper's translation before the superclass sees it.
 */
package com.raldavan.business.locale;

import android.content.Context;
import android.util.AttributeSet;

import com.raldavan.widget.fitauto.AutofitTextView;

import common.base.app.core.locale.LocaleTextHelper;

class LocaleAutoFitTextView extends AutofitTextView{

    public LocaleAutoFitTextView(Context context) {
        super(context);
    }

    /**
     * Null is treated as an empty string; because only toString is translated, any spans or
     * styling on the incoming text are discarded.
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

    public LocaleAutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocaleAutoFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
