/*
 * AppCompat text view that translates incoming text through LocaleTextHelper, choosing per type of
 * CharSequence whether and how to do it. Spanned strings and UntranslatedCharSequence values pass
 * through untouched, spannable strings and builders are translated in place so their span objects
 * stay attached, and plain text is translated unless LocaleTextHelper marks it untranslatable.
 */
package com.raldavan.business.locale;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.util.AttributeSet;

import java.lang.reflect.Field;

import common.base.app.core.locale.LocaleTextHelper;

class LocaleCompatTextView extends AppCompatTextView {

    public LocaleCompatTextView(Context context) {
        super(context);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text instanceof SpannedString) {
            super.setText(text, type);
        } else if (text instanceof UntranslatedCharSequence) {
            super.setText(text, type);
        } else if (text instanceof SpannableString) {
            String original  = text == null ? "" : text.toString();
            String translated = LocaleTextHelper.translate(original);
            // replaces the private text of the spannable in place, keeping its spans
            try {
                // The field is looked up on SpannableString's superclass because that is where the
                // text is declared; if the lookup or write fails, the stack trace is printed and
                // the original text is shown.
                Field nameTextField = SpannableString.class.getSuperclass().getDeclaredField("mText");
                nameTextField.setAccessible(true);
                nameTextField.set(text, translated);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.setText(text, type);
        } else if (text instanceof SpannableStringBuilder) {
            String original  = text.toString();
            String translated = LocaleTextHelper.translate(original);
            SpannableStringBuilder ssb = (SpannableStringBuilder) text;
            // replace mutates the builder and returns it, so the same object, now holding the
            // translated text in place of the range from 0 to the old length, is handed to the
            // superclass.
            super.setText(ssb.replace(0, original.length(), translated), type);
        } else {

            if(LocaleTextHelper.isUntranslatable(text == null ? "" : text.toString())) {
                super.setText(text, type);
            }
            else if(text == null)
            {
                text = "";
                String original  = text.toString();
                String translated = LocaleTextHelper.translate(original);
                super.setText(translated, type);
            } else {
                String original  = text.toString();
                String translated = LocaleTextHelper.translate(original);
                super.setText(translated, type);
            }

        }
    }

    public LocaleCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocaleCompatTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
