package com.raldavan.utils;

import android.content.Context;
import android.graphics.Color;

import cn.com.teldadex.R;

/**
 * Colours of the organisation's skin as the server sends them ("FF8800" or "#FF8800").
 */
public class SkinUtils {

    /** The colour, or the app's theme colour when the text is no colour. */
    public static int parseColor(Context context, String skin) {
        try {
            return Color.parseColor(skin.startsWith("#") ? skin : "#" + skin);
        } catch (IllegalArgumentException e) {
            return context.getResources().getColor(R.color.theme_colorPrimary);
        }
    }
}
