package common.base.app.core.locale;

import cn.com.teldadex.multilanguage.LanguageManager;

/**
 * Text translation for the translating views, through {@link LanguageManager}.
 */
public final class LocaleTextHelper {
    private LocaleTextHelper() {
    }

    /** The text in the language in effect. */
    public static String translate(String text) {
        return LanguageManager.getInstance().translate(text);
    }

    /** True when translating would leave the text as it is, so it may be shown unchanged. */
    public static boolean isUntranslatable(String text) {
        return LanguageManager.getInstance().isTranslation(text);
    }
}
