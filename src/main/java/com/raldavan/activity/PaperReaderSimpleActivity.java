/*
 * Adapts the magazine reader to newspapers. Page URLs are built from the issue and a 1-based page
 * number. Starting a download first fetches the issue's catalog, flattens every edition's
 * sublevels into one article list, and hands that list to DownloadManager.
 */
package com.raldavan.activity;

import android.os.Bundle;

import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.UrlFactory;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.download.DownloadManager;
import com.raldavan.model.Category;
import com.raldavan.model.IssueInfo;
import com.raldavan.model.instance.Response;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The newspaper reader: the page images of a paper issue, one per screen; a download takes the
 * articles of its catalog.
 */
public class PaperReaderSimpleActivity extends MagazineReaderActivity {

    public static Bundle createBundle(IssueInfo issueInfo) {
        return MagazineReaderActivity.createBundle(issueInfo);
    }

    @Override
    protected String[] loadPageUrls() {
        // One slot per page, from the issue's count; a count of 0 gives an empty array.
        String[] urls = new String[issueInfo.getCount()];
        for (int i = 0; i < urls.length; i++) {
            // Page numbers start at 1, so index 0 asks for page 1 and index 4 for page 5.
            urls[i] = UrlFactory.getPaperPageUrl(issueInfo, i + 1);
        }
        return urls;
    }

    @Override
    protected void startDownload() {
        // The catalog request runs on the IO thread, and the result is delivered on the main
        // thread because the failure path shows a toast.
        RetrofitManager.getService().getCatelogInfo("resource/catalogInfo", issueInfo.getResourceType(), issueInfo.getIssueId())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<List<Category>>>() {
                    @Override
                    protected void onSuccess(Response<List<Category>> response) {
                        List<Category> articles = new ArrayList<>();
                        for (Category edition : response.data) {
                            // Editions without sublevels add nothing. If no edition has any, an
                            // empty list is still handed to the download manager.
                            if (edition.getSublevels() != null) {
                                articles.addAll(edition.getSublevels());
                            }
                        }
                        DownloadManager.getInstance().downloadPaper(articles, issueInfo, 0);
                    }

                    @Override
                    protected void onFailure(String msg) {
                        // On failure the message is shown and no download is started.
                        showToast(msg);
                    }
                });
    }
}
