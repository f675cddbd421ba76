/*
 * Marquee text view with a single context-and-attributes constructor whose setText shows the
 * translated form of every incoming text.
 */
package com.raldavan.business.locale;

import android.content.Context;
import android.util.AttributeSet;

import com.raldavan.widget.MarqueeTextView;

import common.base.app.core.locale.LocaleTextHelper;

class LocaleMarqueeTextView extends MarqueeTextView {

    public LocaleMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null text is translated as an empty string; spans are not kept.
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
