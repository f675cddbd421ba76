/*
 * Keeps the chosen display language in shared preferences and, unless it resolves to Simplified
 * Chinese, gives each new activity's LayoutInflater a Factory2 that builds views through
 * CompatViewLocaleInflater. initialize must run first: it stores the Application that every
 * preference read needs, copies the settings, marks the manager initialized and notifies a waiting
 * listener. Every language query rereads preferences and resolves SYSTEM to a concrete type.
 */
package cn.com.teldadex.multilanguage;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.LayoutInflaterCompat;

import cn.com.teldadex.multilanguage.view.CompatViewLocaleInflater;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @description 语言切换代理类
 */
public final class LanguageManager implements LanguageApi {

    public static LanguageApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private LanguageManager() {
    }

    public static Builder builder(Application application) {
        return new Builder(application);
    }

    /**
     * Set by initialize; every preference method needs it, so none may run before initialize.
     */
    private Application application;
    /**
     * Notified at most once; setListener and initialize both clear it after calling it.
     */
    private LanguageChangeListener listener;
    /**
     * Matched against getSimpleName(), so package names play no part.
     */
    private final List<String> excludedActivities = new ArrayList<>();
    private final List<Pair<Class<? extends View>, Class<? extends View>>> customViews = new ArrayList<>();
    /**
     * Lets setListener choose between calling at once and waiting for initialize.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    private static final class SingletonHolder {
        static final LanguageManager INSTANCE = new LanguageManager();
    }

    /**
     * Example: zh-TW or zh-HK resolve SYSTEM to TRADITIONAL, while en-US or zh-CN give SIMPLE;
     * non-SYSTEM values pass through.
     */
    private LanguageType resolveLanguage(LanguageType language) {
        if (language == LanguageType.SYSTEM) {
            Locale systemLocale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                systemLocale = application.getResources().getConfiguration().getLocales().get(0);
            } else {
                systemLocale = application.getResources().getConfiguration().locale;
            }
            String lang = systemLocale.getLanguage();
            String country = systemLocale.getCountry();
            if (lang.equals("zh") && (country.equals("TW") || country.equals("HK"))) {
                return LanguageType.TRADITIONAL;
            }
            return LanguageType.SIMPLE;
        }
        return language;
    }

    /**
     * Runs from both the pre-create and create callbacks; on newer releases the second call finds
     * the factory already set and returns.
     */
    private void installFactory(Activity activity) {
        final LanguageType current = getLanguage();

        // 简体中文不变,不需要通过view翻译
        if (current == LanguageType.SIMPLE) {
            return;
        }

        // 排除类名
        if (excludedActivities.contains(activity.getClass().getSimpleName())) {
            return;
        }

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // Above API 28 the private flag is left alone, so an inflater that already has a factory
        // keeps it, since setting a second one throws.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (layoutInflater.getFactory() != null) {
                return;
            }
        } else {
            try {
                // 重置 mFactorySet,以便可以再次设置 Factory
                Field factorySet = LayoutInflater.class.getDeclaredField("mFactorySet");
                factorySet.setAccessible(true);
                factorySet.setBoolean(layoutInflater, false);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // Each inflation builds a fresh CompatViewLocaleInflater over the shared customViews list.
        LayoutInflaterCompat.setFactory2(layoutInflater, new LayoutInflater.Factory2() {
            @Override
            public @Nullable
            View onCreateView(@Nullable View parent, @NonNull String name, @NonNull Context context, @NonNull AttributeSet attrs) {
                return new CompatViewLocaleInflater(customViews).createView(parent, name, context, attrs, false, false, true, false);
            }

            @Override
            public @Nullable
            View onCreateView(@NonNull String name, @NonNull Context context, @NonNull AttributeSet attrs) {
                return onCreateView(null, name, context, attrs);
            }
        });
    }

    @Override
    public String translate(String input) {
        // The translator is looked up per call, so a setLanguage change applies from the next
        // call.
        Translator translator = TranslatorRegistry.providerFor(this);
        return translator.translate(input);
    }

    @Override
    public void setListener(LanguageChangeListener listener) {
        this.listener = listener;
        // Before initialize the listener is only stored; initialize calls it later.
        if (initialized.get()) {
            this.listener.onLanguageChanged(getLanguage());
            this.listener = null;
        }
    }

    @Override
    public LanguageType getSavedLanguage() {
        SharedPreferences sp = application.getSharedPreferences("multi_language", Context.MODE_PRIVATE);
        // The language is stored as its enum ordinal; nothing saved, or an index past the end of
        // values(), gives SYSTEM.
        int index = sp.getInt("lang_type", LanguageType.SYSTEM.ordinal());
        LanguageType[] values = LanguageType.values();
        if (index >= values.length) {
            return LanguageType.SYSTEM;
        }
        return values[index];
    }

    @Override
    public LanguageType setLanguage(LanguageType language) {
        SharedPreferences sp = application.getSharedPreferences("multi_language", Context.MODE_PRIVATE);
        // apply() writes to disk later but updates the in-memory values now, so getLanguage below
        // sees the new choice; no listener is notified.
        sp.edit().putInt("lang_type", language.ordinal()).apply();
        return getLanguage();
    }

    @Override
    public LanguageType getLanguage() {
        LanguageType lang = getSavedLanguage();
        return resolveLanguage(lang);
    }

    @Override
    public boolean isTranslation(String input) {
        Translator translator = TranslatorRegistry.providerFor(this);
        return translator.isTranslation(input);
    }

    @Override
    public void initialize(LanguageManager.Builder param) {
        this.application = param.application;
        // A null list keeps what an earlier initialize stored.
        if (param.ignoredActivities != null) {
            this.excludedActivities.clear();
            this.excludedActivities.addAll(param.ignoredActivities);
        }
        if (param.customViews != null) {
            this.customViews.clear();
            this.customViews.addAll(param.customViews);
        }
        // Resolved here, so a saved SYSTEM reaches the listener as SIMPLE or TRADITIONAL.
        LanguageType language = getLanguage();
        if (param.brandEnabled) {
            // 预先翻译一次,提前加载翻译器
            translate("示例");
        }

        initialized.set(true);

        if (listener != null) {
            listener.onLanguageChanged(language);
            listener = null;
        }

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                installFactory(activity);
            }

            @Override
            public void onActivityPreCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                // On API 29 and later this runs before the activity's own onCreate, so the factory
                // is set before setContentView inflates.
                installFactory(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }
        });
    }

    public static final class Builder {
        private final Application application;
        private List<String> ignoredActivities;
        private List<Pair<Class<? extends View>, Class<? extends View>>> customViews;
        /**
         * True by default, so initialize loads the translator early unless this is turned off.
         */
        private boolean brandEnabled = true;

        private Builder(Application application) {
            this.application = application;
        }

        /**
         * Returns the builder itself, which is what initialize receives.
         */
        public Builder build() {
            return this;
        }

        public Builder setCustomViews(List<Pair<Class<? extends View>, Class<? extends View>>> customViews) {
            this.customViews = customViews;
            return this;
        }

        public Builder setIgnoredActivities(List<String> activities) {
            this.ignoredActivities = activities;
            return this;
        }

        public Builder setBrandEnabled(boolean enable) {
            this.brandEnabled = enable;
            return this;
        }
    }

    public interface LanguageChangeListener {
        void onLanguageChanged(LanguageType currentLanguage);
    }
}
