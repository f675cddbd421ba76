// Stand-in for the skin-support library (not served): keeps the chosen skin name and the added inflaters, and re-applies colours to skinnable views.
package skin.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import skin.support.app.SkinLayoutInflater;
import skin.support.widget.SkinCompatSupportable;

/**
 * withoutActivity(app) watches the app's activities: each new one gets a layout factory that asks
 * the added SkinLayoutInflaters first, and notifyUpdateSkin() walks the live activities' views
 * and calls applySkin() on every SkinCompatSupportable. Skin packages themselves cannot be loaded
 * here: loadSkin records the skin's name and re-applies the colours that SkinCompatResources
 * answers (the app's own, overridden by SkinCompatUserThemeManager).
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
        SkinFactory factory = new SkinFactory();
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
        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            return onCreateView(name, context, attrs);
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
