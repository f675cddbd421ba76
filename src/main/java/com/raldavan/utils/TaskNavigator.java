/*
 * Shares plain text through a system chooser. The text comes from string resources: one for
 * sharing the app, filled with the app's name, and one for a season's name with the user's rank
 * and score.
 */
package com.raldavan.utils;

import android.app.Activity;
import android.content.Intent;

import cn.com.teldadex.R;

import com.raldavan.model.TotalSeasonRank;

/**
 * The sharing tasks of the reading list: share the app (tasks 18 and 19) or a season's rank.
 */
public class TaskNavigator {

    public void open(Activity activity) {
        share(activity, activity.getString(R.string.share_app_text, activity.getString(R.string.app_name)));
    }

    public void shareRank(Activity activity, TotalSeasonRank seasonRank) {
        share(activity, activity.getString(R.string.share_rank_text, seasonRank.getSeasonName(),
                seasonRank.getUserRank().getRank(), seasonRank.getUserRank().getScore()));
    }

    private void share(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser shows the app picker every time, even when the user has set a default app
        // for ACTION_SEND.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_title)));
    }
}
