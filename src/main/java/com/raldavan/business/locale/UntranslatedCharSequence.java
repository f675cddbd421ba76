/*
 * Wraps a CharSequence as a distinct type and forwards length, charAt, subSequence and toString to
 * it. A null text becomes an empty string, so length is 0 and toString returns "".
 */
package com.raldavan.business.locale;

/**
 * Text that the translating text views show exactly as given.
 */
public final class UntranslatedCharSequence implements CharSequence {
    private final CharSequence text;

    public UntranslatedCharSequence(CharSequence text) {
        this.text = text == null ? "" : text;
    }

    @Override
    public int length() {
        return text.length();
    }

    @Override
    public char charAt(int index) {
        return text.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return text.subSequence(start, end);
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
