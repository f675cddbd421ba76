/*
 * Maps each concrete language to its Translator and returns the one for the language an API
 * currently reports.
 */
package cn.com.teldadex.multilanguage;

import java.util.HashMap;
import java.util.Map;

/**
 * @description 语言提供者
 */
final class TranslatorRegistry {
    private static final Map<LanguageType, Translator> providers = new HashMap<>();

    static {
        providers.put(LanguageType.SIMPLE, new SimplifiedTranslator());
        providers.put(LanguageType.TRADITIONAL, new TraditionalTranslator());
    }

    public static Translator providerFor(LanguageApi api) {
        // A language with no entry gives null.
        return providers.get(api.getLanguage());
    }
}
