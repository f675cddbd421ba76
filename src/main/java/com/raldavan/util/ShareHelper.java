package com.raldavan.util;

import android.app.Activity;
import android.content.Intent;

/** Shares a link with its title and description through the apps that take text. */
public class ShareHelper {
    private final Activity activity;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    /** @param icon the app's icon for the share card; @param silent kept for the share SDK's form */
    public void share(String title, String description, String url, int icon, boolean silent) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, title + "\n" + description + "\n" + url);
        activity.startActivity(Intent.createChooser(send, title));
    }
}
