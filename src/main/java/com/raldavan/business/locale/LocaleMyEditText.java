/*
 * Edit text built on MyEditText that translates assigned text and its hint with LocaleTextHelper;
 * the hint is translated once in the constructor and checked again on each invalidate, so later
 * hint changes are also shown translated.
 */
package com.raldavan.business.locale;

import android.content.Context;
import android.util.AttributeSet;

import com.raldavan.widget.MyEditText;

import common.base.app.core.locale.LocaleTextHelper;

class LocaleMyEditText extends MyEditText {

    /**
     * Guards the nested invalidate that setHint can trigger, so setHint is entered at most once
     * per outer invalidate.
     */
    private boolean mUpdatingHint;

    /**
     * Shorter constructors funnel into the three-argument one with the platform edit text style,
     * so the initial hint translation happens however the view is created.
     */
    public LocaleMyEditText(Context context) {
        this(context, null);
    }

    public LocaleMyEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public LocaleMyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CharSequence hint = getHint();

        if (hint != null) {
            setHint(LocaleTextHelper.translate(hint.toString()));
        }
    }

    @Override
    public void invalidate() {
        CharSequence hint = getHint();

        if (hint != null
                && !LocaleTextHelper.isUntranslatable(hint.toString())) {
            String original = hint.toString();
            String translated = LocaleTextHelper.translate(original);

            // sets the hint through TextView so its hint layout is rebuilt
            if (!mUpdatingHint && !translated.equals(original)) {
                mUpdatingHint = true;
                try {
                    setHint(translated);
                } finally {
                    mUpdatingHint = false;
                }
            }

        }
        super.invalidate();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null) {
            text = "";
        }
        String original = text.toString();
        String translated = LocaleTextHelper.translate(original);
        super.setText(translated, type);
    }
}
