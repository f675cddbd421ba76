package com.raldavan.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;

import com.raldavan.model.BookanVoiceModel;

/**
 * Shares a voice item (or, with id -1, the voice list with the given line) through the apps
 * that take text.
 */
public class VoiceOperMenu {
    private final Activity activity;

    public VoiceOperMenu(Activity activity) {
        this.activity = activity;
    }

    public void show(int id, String title, BookanVoiceModel model) {
        StringBuilder text = new StringBuilder(Html.fromHtml(title == null ? "" : title).toString());
        if (id != -1 && model != null) {
            text.append(' ').append(model.getFile());
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(intent, "分享"));
    }
}
