package cn.com.teldadex.multilanguage;

/**
 * The app's texts are written in simplified Chinese: they stay as they are.
 */
final class SimplifiedTranslator implements Translator {
    @Override
    public String translate(String input) {
        return input;
    }

    @Override
    public boolean isTranslation(String input) {
        return true;
    }
}
