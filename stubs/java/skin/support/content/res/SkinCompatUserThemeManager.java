// Stand-in for the skin-support library (not served): user-chosen colours that override the app's colour resources.
package skin.support.content.res;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.SparseIntArray;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import skin.support.SkinCompatManager;

/**
 * Maps colour resource ids to colours. SkinCompatResources answers from this map first; apply()
 * saves it (so it survives a restart) and re-colours the skinnable views on screen.
 */
public class SkinCompatUserThemeManager {

    private static final String PREFS = "skin_support_standin";
    private static final String KEY_COLORS = "user_colors";

    private static SkinCompatUserThemeManager instance;

    private final SparseIntArray colors = new SparseIntArray();
    private boolean loaded;

    public static synchronized SkinCompatUserThemeManager get() {
        if (instance == null) {
            instance = new SkinCompatUserThemeManager();
        }
        return instance;
    }

    /** Sets the colour for one colour resource; takes "#rrggbb" or "#aarrggbb". A bad value is ignored. */
    public void addColorState(int colorRes, String colorDefault) {
        ensureLoaded();
        try {
            colors.put(colorRes, Color.parseColor(colorDefault));
        } catch (RuntimeException e) {
            // Not a colour: the resource keeps its current value.
        }
    }

    /** Saves the colours and re-colours the skinnable views on screen. */
    public void apply() {
        ensureLoaded();
        save();
        SkinCompatManager.getInstance().notifyUpdateSkin();
    }

    /** Drops every user colour, so the app's own colours answer again. */
    public void clearColors() {
        colors.clear();
        loaded = true;
        save();
    }

    /** Whether a user colour is set for the resource; used by SkinCompatResources and the views' colouring. */
    public boolean hasColor(int colorRes) {
        ensureLoaded();
        return colors.indexOfKey(colorRes) >= 0;
    }

    int getColor(int colorRes) {
        return colors.get(colorRes);
    }

    private SharedPreferences prefs() {
        Context context = SkinCompatManager.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void ensureLoaded() {
        if (loaded) {
            return;
        }
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        loaded = true;
        try {
            JSONObject saved = new JSONObject(prefs.getString(KEY_COLORS, "{}"));
            for (Iterator<String> it = saved.keys(); it.hasNext(); ) {
                String key = it.next();
                colors.put(Integer.parseInt(key), saved.getInt(key));
            }
        } catch (JSONException | NumberFormatException e) {
            // An unreadable entry starts from no user colours.
        }
    }

    private void save() {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        JSONObject out = new JSONObject();
        try {
            for (int i = 0; i < colors.size(); i++) {
                out.put(String.valueOf(colors.keyAt(i)), colors.valueAt(i));
            }
        } catch (JSONException e) {
            return;
        }
        prefs.edit().putString(KEY_COLORS, out.toString()).apply();
    }
}
