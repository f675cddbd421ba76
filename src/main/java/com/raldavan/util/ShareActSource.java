package com.raldavan.util;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;

import com.raldavan.api.UrlFactory;
import com.raldavan.model.IssueInfo;

/**
 * Shares an issue from a reader: its name, the passage (chapter title) and its cover link, through
 * the system's share sheet (page and source, which the share service took, are not needed there).
 */
public class ShareActSource {
    private final Activity activity;
    private final IssueInfo issueInfo;
    private final String text;

    public ShareActSource(Activity activity, IssueInfo issueInfo, int page, String text, int source) {
        this.activity = activity;
        this.issueInfo = issueInfo;
        this.text = text;
    }

    public void share() {
        StringBuilder content = new StringBuilder(issueInfo.getResourceName());
        if (!TextUtils.isEmpty(text)) {
            content.append(" ").append(Html.fromHtml(text));
        }
        content.append("\n").append(UrlFactory.getPageUrl(issueInfo));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, issueInfo.getResourceName());
        intent.putExtra(Intent.EXTRA_TEXT, content.toString());
        activity.startActivity(Intent.createChooser(intent, issueInfo.getResourceName()));
    }
}
