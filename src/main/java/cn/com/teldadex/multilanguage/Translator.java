package cn.com.teldadex.multilanguage;

/**
 * Turns app texts into one written form of Chinese.
 */
interface Translator {
    String translate(String input);

    /** True when the input already is in this translator's form, so translating leaves it as is. */
    boolean isTranslation(String input);
}
