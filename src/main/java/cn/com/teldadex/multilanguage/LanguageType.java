package cn.com.teldadex.multilanguage;

/**
 * Language of the app's texts; stored by ordinal, so the order is fixed.
 */
public enum LanguageType {
    SYSTEM,
    SIMPLE,
    TRADITIONAL
}
