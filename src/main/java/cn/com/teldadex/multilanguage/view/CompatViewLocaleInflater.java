/*
 * Builds views for a layout inflater. createView picks a target class for the tag name, first from
 * the configured pairs and then from a fixed table of AppCompat widgets; it returns null when
 * neither matches, so the inflater falls back to its own handling. For a match, it resolves the
 * context in three steps (parent's, then themed, then tint-wrapped) and constructs the target
 * through a (Context, AttributeSet) constructor cached in a static map shared by all instances.
 */
package cn.com.teldadex.multilanguage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatMultiAutoCompleteTextView;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.TintContextWrapper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.InflateException;
import android.view.View;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Layout-inflater step that swaps views for their translating variants: a tag naming the first
 * class of a pair (e.g. {@code TextView} or {@code com.raldavan.widget.MyEditText}) is built as
 * the second class. Framework widgets without a pair get their AppCompat variant, as AppCompat's
 * own view inflater gives them (its factory may not be installed beside this one); any other tag
 * gives null, so the next factory or the inflater itself builds it. The context is prepared the
 * way AppCompat's view inflater does it.
 */
public class CompatViewLocaleInflater {
    /**
     * Packages tried for a bare tag such as TextView, so a pair declared with the full framework
     * class name still matches that tag.
     */
    private static final String[] FRAMEWORK_PREFIXES = {"android.widget.", "android.view.", "android.webkit."};
    /**
     * Filled lazily by constructorOf and only touched under the class lock that method holds.
     */
    private static final Map<Class<? extends View>, Constructor<? extends View>> CONSTRUCTORS = new HashMap<>();
    /**
     * Keys are bare tag names only, so a fully qualified tag such as android.widget.TextView gets
     * no AppCompat fallback from this table.
     */
    private static final Map<String, Class<? extends View>> APPCOMPAT_WIDGETS = new HashMap<>();

    static {
        APPCOMPAT_WIDGETS.put("TextView", AppCompatTextView.class);
        APPCOMPAT_WIDGETS.put("ImageView", AppCompatImageView.class);
        APPCOMPAT_WIDGETS.put("Button", AppCompatButton.class);
        APPCOMPAT_WIDGETS.put("EditText", AppCompatEditText.class);
        APPCOMPAT_WIDGETS.put("Spinner", AppCompatSpinner.class);
        APPCOMPAT_WIDGETS.put("ImageButton", AppCompatImageButton.class);
        APPCOMPAT_WIDGETS.put("CheckBox", AppCompatCheckBox.class);
        APPCOMPAT_WIDGETS.put("RadioButton", AppCompatRadioButton.class);
        APPCOMPAT_WIDGETS.put("CheckedTextView", AppCompatCheckedTextView.class);
        APPCOMPAT_WIDGETS.put("AutoCompleteTextView", AppCompatAutoCompleteTextView.class);
        APPCOMPAT_WIDGETS.put("MultiAutoCompleteTextView", AppCompatMultiAutoCompleteTextView.class);
        APPCOMPAT_WIDGETS.put("RatingBar", AppCompatRatingBar.class);
        APPCOMPAT_WIDGETS.put("SeekBar", AppCompatSeekBar.class);
    }

    /**
     * Each pair is (class named in layouts, class built instead), checked in list order, so the
     * first matching pair wins.
     */
    private final List<Pair<Class<? extends View>, Class<? extends View>>> customViews;

    public CompatViewLocaleInflater(List<Pair<Class<? extends View>, Class<? extends View>>> customViews) {
        this.customViews = customViews;
    }

    public View createView(View parent, String name, Context context, AttributeSet attrs, boolean inheritContext,
            boolean readAndroidTheme, boolean readAppTheme, boolean wrapContext) {
        // Null means neither a pair nor the AppCompat table matched, and no context work is done.
        Class<? extends View> target = targetFor(name);
        if (target == null) {
            return null;
        }
        // The parent's context is taken first so that the tag's theme and then the tint wrapper
        // are layered on top of it.
        if (inheritContext && parent != null) {
            context = parent.getContext();
        }
        if (readAndroidTheme || readAppTheme) {
            context = themify(context, attrs, readAndroidTheme, readAppTheme);
        }
        if (wrapContext) {
            context = TintContextWrapper.wrap(context);
        }
        try {
            // The target must have a public (Context, AttributeSet) constructor. Any failure, such
            // as a missing constructor or an exception thrown inside it, is rethrown as an
            // InflateException naming both the target class and the tag, with the original as its
            // cause.
            return constructorOf(target).newInstance(context, attrs);
        } catch (Exception e) {
            InflateException ie = new InflateException("Error inflating " + target.getName() + " for " + name);
            ie.initCause(e);
            throw ie;
        }
    }

    private Class<? extends View> targetFor(String name) {
        // Example: with the pair (android.widget.TextView, X), the tag TextView misses the direct
        // comparison, contains no dot, and matches on the android.widget. prefix, so X is
        // returned. A dotted tag such as com.app.Foo is only compared directly.
        for (Pair<Class<? extends View>, Class<? extends View>> pair : customViews) {
            String original = pair.first.getName();
            if (original.equals(name)) {
                return pair.second;
            }
            if (name.indexOf('.') < 0) {
                for (String prefix : FRAMEWORK_PREFIXES) {
                    if (original.equals(prefix + name)) {
                        return pair.second;
                    }
                }
            }
        }
        return APPCOMPAT_WIDGETS.get(name);
    }

    private static synchronized Constructor<? extends View> constructorOf(Class<? extends View> cls)
            throws NoSuchMethodException {
        Constructor<? extends View> constructor = CONSTRUCTORS.get(cls);
        if (constructor == null) {
            constructor = cls.getConstructor(Context.class, AttributeSet.class);
            // the translating views are package-private classes
            constructor.setAccessible(true);
            CONSTRUCTORS.put(cls, constructor);
        }
        return constructor;
    }

    /** Applies the tag's android:theme / app:theme, as AppCompat's view inflater does. */
    private static Context themify(Context context, AttributeSet attrs, boolean useAndroidTheme, boolean useAppTheme) {
        TypedArray a = context.obtainStyledAttributes(attrs, android.support.v7.appcompat.R.styleable.View, 0, 0);
        int themeId = 0;
        if (useAndroidTheme) {
            themeId = a.getResourceId(android.support.v7.appcompat.R.styleable.View_android_theme, 0);
        }
        // app:theme is read only when android:theme gave no id, so android:theme wins when a tag
        // sets both.
        if (useAppTheme && themeId == 0) {
            themeId = a.getResourceId(android.support.v7.appcompat.R.styleable.View_theme, 0);
        }
        a.recycle();
        // No wrapper is added when the context already is a support ContextThemeWrapper with the
        // same theme id, which avoids stacking identical wrappers across nested views.
        if (themeId != 0 && (!(context instanceof ContextThemeWrapper)
                || ((ContextThemeWrapper) context).getThemeResId() != themeId)) {
            context = new ContextThemeWrapper(context, themeId);
        }
        return context;
    }
}
