package com.raldavan.api;

import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.raldavan.config.AppContext;
import com.raldavan.download.DownloadCallbacks;
import com.raldavan.download.DownloadManager;
import com.raldavan.model.ClassContextItemModel;
import com.raldavan.model.DownloadItemModel;
import com.raldavan.model.IssueInfo;
import com.raldavan.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The old screens' images: covers and logos shown through Universal-Image-Loader, and an issue's
 * page images downloaded by the app's {@link DownloadManager} (so they are on the shelf's
 * downloads), with the old progress listeners.
 */
public final class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    private ApiCallbacks.DownloadProgressListener listener;
    private DownloadCallbacks.DownloadListener downloadListener;
    private int userId;

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    private static com.nostra13.universalimageloader.core.ImageLoader images() {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(new ImageLoaderConfiguration.Builder(AppContext.context)
                    .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build())
                    .build());
        }
        return loader;
    }

    /** An issue's cover (or page) image. */
    public void displayImage(String url, int issueId, ImageView view) {
        images().displayImage(url, view);
    }

    /** A page (index from 0) of the issue: its big image; the small one is only the server's preview of it. */
    public void displayImage(String bigUrl, String smallUrl, int issueId, int index, ImageView view) {
        images().displayImage(bigUrl, view);
    }

    public void displayLogo(String url, String orgId, ImageView view) {
        images().displayImage(url, view);
    }

    public void setListener(ApiCallbacks.DownloadProgressListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(DownloadCallbacks.DownloadListener listener) {
        downloadListener = listener;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /** Downloads the issue's pages, from the given percentage on. */
    public void startDownload(List<String> pageUrls, final ClassContextItemModel item, int percent) {
        DownloadManager.getInstance().setCallback(new DownloadManager.DownloadCallback() {
            @Override
            public void onDownloadProgress(int status, int progress, IssueInfo issue, String readType) {
                if (listener != null) {
                    listener.onDownloadProgress(status == DownloadManager.STATUS_FAILED ? -1 : 0, progress,
                            Integer.parseInt(issue.getIssueId()));
                }
            }
        });
        IssueInfo issue = toIssue(item);
        DownloadManager.getInstance().downloadImages(new ArrayList<String>(pageUrls), issue, percent + 1);
        if (downloadListener != null) {
            DownloadItemModel task = new DownloadItemModel();
            task.item = issue;
            task.progress = percent;
            task.readType = "image";
            downloadListener.onDownloadTasks(1, Collections.singletonList(task));
        }
    }

    public void pause(int issueId) {
        DownloadManager.getInstance().pauseImage(issueId);
    }

    public void resume(int issueId) {
        DownloadManager.getInstance().startImage(issueId);
    }

    public boolean isPaused(int issueId) {
        return DownloadManager.getInstance().isImagePaused(issueId);
    }

    public boolean isDownloading(int issueId) {
        return DownloadManager.getInstance().isImageDownloading(issueId);
    }

    /** Whether the issue has a download task, running or paused. */
    public boolean isQueued(int issueId) {
        return isPaused(issueId) || isDownloading(issueId);
    }

    /** Drops the issue's download and its pages. */
    public void remove(int issueId) {
        DownloadManager.getInstance().deleteImage(issueId);
    }

    /** The old issue as the app's issue (a magazine with page images). */
    public static IssueInfo toIssue(ClassContextItemModel item) {
        JsonObject json = new JsonObject();
        json.addProperty("issueId", String.valueOf(item.issueid));
        json.addProperty("resourceId", String.valueOf(item.magazineid));
        json.addProperty("resourceType", 1);
        json.addProperty("resourceName", item.magazinename);
        json.addProperty("issueName", item.issuename);
        json.addProperty("count", item.count);
        json.addProperty("start", item.start);
        json.addProperty("jpg", "1");
        return JsonUtils.fromJson(json.toString(), IssueInfo.class);
    }
}
