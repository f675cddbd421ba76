/*
 * AppCompat edit text that translates both its assigned text and its hint through
 * LocaleTextHelper. The hint is translated once at construction and re-checked on every
 * invalidate, so a hint changed later is translated on the next redraw request, while setText
 * translates the content itself.
 */
package com.raldavan.business.locale;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import common.base.app.core.locale.LocaleTextHelper;

class LocaleCompatEditText extends AppCompatEditText {
    
        /**
         * True only while invalidate is inside setHint; since setHint can call back into
         * invalidate, the flag stops that nested call from setting the hint again.
         */
        private boolean mUpdatingHint;
    
        /**
         * Both shorter constructors delegate with the platform edit text style so that the hint
         * translation in the three-argument constructor runs for every instance.
         */
        public LocaleCompatEditText(Context context) {
            this(context, null);
        }
        
        public LocaleCompatEditText(Context context, AttributeSet attrs) {
            this(context, attrs, android.R.attr.editTextStyle);
        }

        public LocaleCompatEditText(Context context, AttributeSet attrs, int defStyle) {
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
            if(text == null)
            {
                text = "";
            }
            String original  = text.toString();
            String translated = LocaleTextHelper.translate(original);
            super.setText(translated, type);
        }
    }
