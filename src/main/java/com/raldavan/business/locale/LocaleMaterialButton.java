/*
 * Material button that translates its label through LocaleTextHelper on every setText call before
 * the superclass stores it.
 */
package com.raldavan.business.locale;

import android.content.Context;
import android.support.design.button.MaterialButton;
import android.util.AttributeSet;

import common.base.app.core.locale.LocaleTextHelper;

class LocaleMaterialButton extends MaterialButton {
    
        public LocaleMaterialButton(Context context) {
            super(context);
        }
    
        /**
         * The label starts as an empty string and is only replaced by toString when text is
         * non-null, which gives null the same result as empty text; spans on the incoming text are
         * dropped.
         */
        @Override
        public void setText(CharSequence text, BufferType type) {
            String original = "";
            if (text != null) {
                original = text.toString();
            }
            String translated = LocaleTextHelper.translate(original);
            super.setText(translated, type);
        }
        
        public LocaleMaterialButton(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
        
        public LocaleMaterialButton(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }
    }
