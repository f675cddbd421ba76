package cn.com.teldadex.multilanguage;

/**
 * Language switching: the saved choice, the language in effect and translation of texts into it.
 */
public interface LanguageApi {
    String translate(String input);

    void setListener(LanguageManager.LanguageChangeListener listener);

    LanguageType getSavedLanguage();

    LanguageType setLanguage(LanguageType language);

    LanguageType getLanguage();

    boolean isTranslation(String input);

    void initialize(LanguageManager.Builder param);
}
