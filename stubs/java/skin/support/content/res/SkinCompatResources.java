// Stand-in for the skin-support library (not served): answers colour lookups from the user theme first, then from the app's resources.
package skin.support.content.res;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import skin.support.SkinCompatManager;

public class SkinCompatResources {

    private static SkinCompatResources instance;

    public static synchronized SkinCompatResources getInstance() {
        if (instance == null) {
            instance = new SkinCompatResources();
        }
        return instance;
    }

    /**
     * The colour for a colour resource: the user theme's if set, else the app's own. Id 0 (an
     * attribute the layout left out) gives 0, transparent.
     */
    public int getColor(int resId) {
        if (resId == 0) {
            return 0;
        }
        SkinCompatUserThemeManager userTheme = SkinCompatUserThemeManager.get();
        if (userTheme.hasColor(resId)) {
            return userTheme.getColor(resId);
        }
        Context context = SkinCompatManager.getInstance().getContext();
        return ContextCompat.getColor(context, resId);
    }
}
