/*
 * SwitchButton variant that translates any text passed to setText through LocaleTextHelper before
 * handing it to the superclass.
 */
package com.raldavan.business.locale;

import android.content.Context;
import android.util.AttributeSet;

import com.raldavan.widget.SwitchButton;

import common.base.app.core.locale.LocaleTextHelper;

class LocaleSwitchButton extends SwitchButton {

    public LocaleSwitchButton(Context context) {
        super(context);
    }

    /**
     * A null argument is turned into an empty string first so toString cannot throw; only the
     * translated plain string is stored.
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

    public LocaleSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocaleSwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
