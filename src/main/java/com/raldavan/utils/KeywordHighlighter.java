/*
 * Builds a SpannableString of the text and adds a ForegroundColorSpan over each match, found by
 * searching lower-cased copies of the text and keyword.
 */
package com.raldavan.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

/** Colours each occurrence of a keyword in a text (letters compared case-blind). */
public final class KeywordHighlighter {
    private KeywordHighlighter() {
    }

    public static SpannableString highlight(int color, String text, String keyword) {
        SpannableString spannable = new SpannableString(text);
        // Needed: indexOf of an empty key returns the start it is given, so the loop below would
        // never advance.
        if (TextUtils.isEmpty(keyword)) {
            return spannable;
        }
        String lowerText = text.toLowerCase();
        String lowerKey = keyword.toLowerCase();
        // The next search begins after the current match, so matches never overlap: "aa" in "aaa"
        // colours only 0–2.
        for (int start = lowerText.indexOf(lowerKey); start >= 0; start = lowerText.indexOf(lowerKey, start + lowerKey.length())) {
            spannable.setSpan(new ForegroundColorSpan(color), start, start + lowerKey.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
