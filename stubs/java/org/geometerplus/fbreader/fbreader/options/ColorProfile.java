// Stand-in for the e-book engine (not served): the colours of a day or night profile.
package org.geometerplus.fbreader.fbreader.options;

import java.util.HashMap;
import java.util.Map;

import org.geometerplus.zlibrary.core.options.ZLColorOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.core.util.ZLColor;

public class ColorProfile {
    public static final String DAY = "defaultLight";
    public static final String NIGHT = "defaultDark";

    private static final Map<String, ColorProfile> ourProfiles = new HashMap<String, ColorProfile>();

    public static synchronized ColorProfile get(String name) {
        ColorProfile profile = ourProfiles.get(name);
        if (profile == null) {
            profile = new ColorProfile(name);
            ourProfiles.put(name, profile);
        }
        return profile;
    }

    public final String Name;
    /** A wallpaper file name; the stand-in draws the background colour only. */
    public final ZLStringOption WallpaperOption;
    /**
     * The library's colour profile also holds selection, highlighting and hyperlink colours; this
     * stub keeps only wallpaper, background and text.
     */
    public final ZLColorOption BackgroundOption;
    public final ZLColorOption RegularTextOption;

    private ColorProfile(String name) {
        Name = name;
        final boolean night = NIGHT.equals(name);
        WallpaperOption = new ZLStringOption("Colors", name + ":Wallpaper", "");
        BackgroundOption = new ZLColorOption("Colors", name + ":Background", new ZLColor(night ? 0x000000 : 0xFFFFFF));
        RegularTextOption = new ZLColorOption("Colors", name + ":Text", new ZLColor(night ? 0xC0C0C0 : 0x000000));
    }
}
