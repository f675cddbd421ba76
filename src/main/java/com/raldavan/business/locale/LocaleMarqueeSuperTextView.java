/*
 * Scrolling text view, constructible only with a context and attribute set, that shows
 * LocaleTextHelper's translation of each text it receives.
 */
package com.raldavan.business.locale;

import android.content.Context;
import android.util.AttributeSet;

import com.raldavan.widget.MarqueeSuperTextView;

import common.base.app.core.locale.LocaleTextHelper;

class LocaleMarqueeSuperTextView extends MarqueeSuperTextView {

    public LocaleMarqueeSuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null is translated as an empty string, and spans are lost since only toString is translated.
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
}
