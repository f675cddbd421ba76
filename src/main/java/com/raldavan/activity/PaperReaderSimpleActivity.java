package com.raldavan.activity;

import android.os.Bundle;

import com.raldavan.api.UrlFactory;
import com.raldavan.model.IssueInfo;

/**
 * The newspaper reader: the page images of a paper issue, one per screen.
 */
public class PaperReaderSimpleActivity extends MagazineReaderActivity {

    public static Bundle createBundle(IssueInfo issueInfo) {
        return MagazineReaderActivity.createBundle(issueInfo);
    }

    @Override
    protected String[] loadPageUrls() {
        String[] urls = new String[issueInfo.getCount()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = UrlFactory.getPaperPageUrl(issueInfo, i + 1);
        }
        return urls;
    }
}
