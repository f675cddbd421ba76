// Stand-in for the skin-support library (not served): keeps the chosen skin name and the added inflaters, and re-applies colours to skinnable views.
package skin.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import skin.support.app.SkinLayoutInflater;
import skin.support.content.res.SkinCompatResources;
import skin.support.content.res.SkinCompatUserThemeManager;
import skin.support.widget.SkinCompatSupportable;

/**
 * withoutActivity(app) watches the app's activities: each new one gets a layout factory that asks
 * the added SkinLayoutInflaters first, and notifyUpdateSkin() walks the live activities' views
 * and calls applySkin() on every SkinCompatSupportable. The factory also keeps, for every other
 * view inflated with one of the app's colour resources (background, text colour, a tab layout's
 * indicator and selected text), which ones, and gives it the user theme's colour for them
 * (SkinCompatUserThemeManager) at creation and on every skin change. Skin packages themselves
 * cannot be loaded here: loadSkin records the skin's name and re-applies the colours that
 * SkinCompatResources answers (the app's own, overridden by SkinCompatUserThemeManager).
 */
public class SkinCompatManager {

    private static final String PREFS = "skin_support_standin";
    private static final String KEY_SKIN_NAME = "skin_name";
    private static final String KEY_SKIN_STRATEGY = "skin_strategy";

    private static SkinCompatManager instance;

    private Context appContext;
    private Application watchedApplication;
    private final List<SkinLayoutInflater> inflaters = new ArrayList<>();
    private final List<WeakReference<Activity>> activities = new ArrayList<>();
    /** View -> colour resources it was inflated with: background, text, tab indicator, selected tab text (0: none). */
    private final Map<View, int[]> colouredViews = new WeakHashMap<>();

    public static synchronized SkinCompatManager getInstance() {
        if (instance == null) {
            instance = new SkinCompatManager();
        }
        return instance;
    }

    public static synchronized SkinCompatManager withoutActivity(Application application) {
        SkinCompatManager manager = getInstance();
        manager.appContext = application.getApplicationContext();
        if (manager.watchedApplication != application) {
            manager.watchedApplication = application;
            application.registerActivityLifecycleCallbacks(manager.new ActivityWatcher());
        }
        return manager;
    }

    public SkinCompatManager addInflater(SkinLayoutInflater inflater) {
        if (!inflaters.contains(inflater)) {
            inflaters.add(inflater);
        }
        return this;
    }

    /** Records the skin as the current one and re-applies colours to the views on screen. */
    public void loadSkin(String skinName, int strategy) {
        prefs().edit().putString(KEY_SKIN_NAME, skinName).putInt(KEY_SKIN_STRATEGY, strategy).apply();
        notifyUpdateSkin();
    }

    /** Forgets the current skin and re-applies the app's own colours. */
    public void restoreDefaultTheme() {
        prefs().edit().remove(KEY_SKIN_NAME).remove(KEY_SKIN_STRATEGY).apply();
        notifyUpdateSkin();
    }

    /** The application context given to withoutActivity, or the running application's. */
    public Context getContext() {
        if (appContext == null) {
            appContext = currentApplication();
        }
        return appContext;
    }

    /** Calls applySkin() on every skinnable view of the live activities, on the main thread. */
    public void notifyUpdateSkin() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyUpdateSkin();
                }
            });
            return;
        }
        for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext(); ) {
            Activity activity = it.next().get();
            if (activity == null) {
                it.remove();
            } else if (activity.getWindow() != null) {
                applySkin(activity.getWindow().getDecorView());
            }
        }
        for (Map.Entry<View, int[]> view : new ArrayList<>(colouredViews.entrySet())) {
            applyColours(view.getKey(), view.getValue());
        }
    }

    /** The user theme's colours for the colour resources a view was inflated with. */
    private static void applyColours(View view, int[] colours) {
        SkinCompatUserThemeManager userTheme = SkinCompatUserThemeManager.get();
        SkinCompatResources resources = SkinCompatResources.getInstance();
        if (userTheme.hasColor(colours[0])) {
            view.setBackgroundColor(resources.getColor(colours[0]));
        }
        if (userTheme.hasColor(colours[1]) && view instanceof TextView) {
            ((TextView) view).setTextColor(resources.getColor(colours[1]));
        }
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            if (userTheme.hasColor(colours[2])) {
                tabs.setSelectedTabIndicatorColor(resources.getColor(colours[2]));
            }
            if (userTheme.hasColor(colours[3])) {
                tabs.setTabTextColors(tabs.getTabTextColors().getDefaultColor(), resources.getColor(colours[3]));
            }
        }
    }

    /** The app's colour resources a tag's attributes (and a tab layout's style) name, or null for none. */
    private static int[] colourResources(Context context, String name, AttributeSet attrs) {
        int[] colours = new int[4];
        TypedArray view = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor, android.R.attr.background});
        colours[0] = colourResource(context, view.getResourceId(1, 0));
        colours[1] = colourResource(context, view.getResourceId(0, 0));
        view.recycle();
        if (TabLayout.class.getName().equals(name)) {
            TypedArray tabs = context.obtainStyledAttributes(attrs, android.support.design.R.styleable.TabLayout,
                    android.support.design.R.attr.tabStyle, android.support.design.R.style.Widget_Design_TabLayout);
            colours[2] = colourResource(context, tabs.getResourceId(android.support.design.R.styleable.TabLayout_tabIndicatorColor, 0));
            colours[3] = colourResource(context, tabs.getResourceId(android.support.design.R.styleable.TabLayout_tabSelectedTextColor, 0));
            tabs.recycle();
        }
        return (colours[0] | colours[1] | colours[2] | colours[3]) == 0 ? null : colours;
    }

    private static int colourResource(Context context, int resId) {
        return resId >>> 24 == 0x7f && "color".equals(context.getResources().getResourceTypeName(resId)) ? resId : 0;
    }

    /** A view of the tag's class, as the inflater would make it; null leaves the tag to the inflater. */
    private static View newView(Context context, String name, AttributeSet attrs) {
        for (String prefix : name.contains(".") ? new String[]{""} : new String[]{"android.widget.", "android.view.", "android.webkit."}) {
            try {
                return (View) context.getClassLoader().loadClass(prefix + name)
                        .getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
            } catch (ReflectiveOperationException e) {
                // Not in this package: the next one.
            }
        }
        return null;
    }

    private static void applySkin(View view) {
        if (view instanceof SkinCompatSupportable) {
            ((SkinCompatSupportable) view).applySkin();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applySkin(group.getChildAt(i));
            }
        }
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Puts a factory in front of the one the activity already has (AppCompat sets one before the
     * activity-created callback runs), so the added inflaters see every tag first.
     */
    private void installFactory(Activity activity) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        SkinFactory factory = new SkinFactory(layoutInflater.getFactory2());
        try {
            if (layoutInflater.getFactory() != null) {
                Field factorySet = LayoutInflater.class.getDeclaredField("mFactorySet");
                factorySet.setAccessible(true);
                factorySet.setBoolean(layoutInflater, false);
            }
            layoutInflater.setFactory2(factory);
        } catch (Exception e) {
            // The activity keeps its own factory; its views are inflated as the layout says.
        }
    }

    private final class SkinFactory implements LayoutInflater.Factory2 {
        /** The activity's own factory (AppCompat's), which makes the views it knows. */
        private final LayoutInflater.Factory2 previous;

        SkinFactory(LayoutInflater.Factory2 previous) {
            this.previous = previous;
        }

        /**
         * The added inflaters first; a view with one of the app's colour resources is then made here
         * (by the activity's factory, else by its class) to be coloured; any other is left to the
         * activity's factory and the inflater.
         */
        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            View view = onCreateView(name, context, attrs);
            int[] colours = view == null ? colourResources(context, name, attrs) : null;
            if (colours == null) {
                return view;
            }
            view = previous == null ? null : previous.onCreateView(parent, name, context, attrs);
            if (view == null) {
                view = newView(context, name, attrs);
            }
            if (view != null) {
                colouredViews.put(view, colours);
                applyColours(view, colours);
            }
            return view;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            for (SkinLayoutInflater inflater : inflaters) {
                View view = inflater.createView(context, name, attrs);
                if (view != null) {
                    return view;
                }
            }
            return null;
        }
    }

    private final class ActivityWatcher implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            installFactory(activity);
            activities.add(new WeakReference<>(activity));
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext(); ) {
                Activity a = it.next().get();
                if (a == null || a == activity) {
                    it.remove();
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
