package com.raldavan.reader;

import android.app.Activity;
import android.content.Intent;

import com.raldavan.activity.RaldavanReaderMainActivity;
import com.raldavan.app.AppConfig;
import com.raldavan.model.ClassContextItemModel;
import com.raldavan.model.MagazineDataModel;

/** Opens a bought issue in the old reader. */
public final class ReaderManager {
    private static final ReaderManager INSTANCE = new ReaderManager();

    public static ReaderManager getInstance() {
        return INSTANCE;
    }

    /** The issue is looked up in the bought list the home shows. */
    public void openIssue(Activity activity, int issueId) {
        for (MagazineDataModel magazine : AppConfig.boughtData.data) {
            for (ClassContextItemModel issue : magazine.issueinfo) {
                if (issue.issueid == issueId) {
                    activity.startActivity(new Intent(activity, RaldavanReaderMainActivity.class).putExtra("classitem", issue));
                    return;
                }
            }
        }
    }
}
