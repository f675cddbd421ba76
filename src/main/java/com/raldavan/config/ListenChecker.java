package com.raldavan.config;

import com.raldavan.api.UrlFactory;
import com.raldavan.model.IssueInfo;

/** Whether an issue can be read aloud: an EPUB (text) issue, with the organisation's listen right. */
public final class ListenChecker {
    private ListenChecker() {
    }

    public static boolean canListen(IssueInfo issueInfo) {
        return issueInfo != null && UrlFactory.isHtmlResource(issueInfo) && AppConfig2.getOperationValue("listen") == 1;
    }
}
