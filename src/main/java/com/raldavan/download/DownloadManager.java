/*
 * Runs two kinds of download. For page images, newspaper articles and EPUBs it builds a Task of
 * URLs and target files and keeps it in a per-type map keyed by issue id. fetchAll then walks the
 * files from next on a pooled thread, saving the progress row and posting reports to the main
 * thread. Audio issues and voice items go through okgo's OkDownload instead: those tasks are keyed
 * by a file-path tag and report through sticky EventBus events. Two trolley helpers open the order
 * screen and edit the saved trolley.
 */
package com.raldavan.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.raldavan.activity.RaldavanCheckOrderActivity;
import com.raldavan.api.UrlFactory;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.db.DownloadDatabase;
import com.raldavan.message.MessageCenter;
import com.raldavan.message.MessageManager;
import com.raldavan.message.RequestManager;
import com.raldavan.model.BookanVoiceModel;
import com.raldavan.model.Category;
import com.raldavan.model.ClassContextItemModel;
import com.raldavan.model.DownloadItemModel;
import com.raldavan.model.IssueInfo;
import com.raldavan.utils.CacheManager;
import com.raldavan.utils.JsonUtils;
import com.raldavan.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * The download engine: the page images, newspaper articles and EPUB file of an issue, fetched over
 * HTTP into the app's storage, one task per issue and read type ("image", "paper", "epub"). Each
 * step saves the account's download row (progress 0-100) and tells the one registered callback on
 * the main thread. A paused or failed task keeps what it fetched and goes on from there.
 */
public class DownloadManager {
    /**
     * These status codes reach DownloadCallback; okgo downloads report Progress statuses instead.
     */
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_FINISHED = 3;
    public static final int STATUS_FAILED = 4;

    public interface DownloadCallback {
        void onDownloadProgress(int status, int progress, IssueInfo item, String readType);
    }

    private static final DownloadManager INSTANCE = new DownloadManager();

    /**
     * A single client serves all tasks; fetch runs its calls synchronously on executor threads.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * The pool is cached, so each started task gets its own thread and several issues download at
     * once.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each map is keyed by the issue id as an int and is guarded by synchronizing on the map
     * itself.
     */
    private final SparseArray<Task> imageTasks = new SparseArray<>();
    private final SparseArray<Task> paperTasks = new SparseArray<>();
    private final SparseArray<Task> epubTasks = new SparseArray<>();
    /**
     * The field is volatile so that report's main-thread read sees the latest value set by
     * setCallback.
     */
    private volatile DownloadCallback callback;

    /** The files of one issue and read type, fetched in order from index next. */
    private static class Task {
        final IssueInfo item;
        final String readType;
        final List<String> urls = new ArrayList<>();
        final List<File> files = new ArrayList<>();
        /** Cache keys of newspaper articles, one per file. */
        final List<String> keys = new ArrayList<>();
        /**
         * Index of the next file to fetch, which is also the count of files done; progressOf turns
         * it into a percent.
         */
        int next;
        /**
         * Set by pause and checked before each file in fetchAll and on each buffer read in fetch.
         */
        boolean paused;
        /**
         * True while a fetchAll run owns the task. A second start then only clears paused instead
         * of launching another run.
         */
        boolean running;

        Task(IssueInfo item, String readType) {
            this.item = item;
            this.readType = readType;
        }
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /** The one listener of progress (the screen in front); null clears it. */
    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Downloads the page images. start is the stored progress plus one, as the shelf resumes a
     * download: the pages that progress covers are skipped.
     */
    public void downloadImages(ArrayList<String> pageUrls, IssueInfo item, int start) {
        Task task = new Task(item, "image");
        File dir = pagesDir(StringUtils.toInt(item.getIssueId()));
        for (int i = 0; i < pageUrls.size(); i++) {
            task.urls.add(pageUrls.get(i));
            // Page files are numbered from 1, so the i-th URL lands in (i+1).jpg. fetchAll skips
            // any file that already exists.
            task.files.add(new File(dir, (i + 1) + ".jpg"));
        }
        // start is a stored percent plus one. With start 51 and 20 pages, next = 50*20/100 = 10,
        // so pages 1 to 10 are skipped, while start 0 or 1 gives 0. Integer division rounds down,
        // so a page only partly covered by the percent is fetched again.
        task.next = Math.max(0, start - 1) * pageUrls.size() / 100;
        queue(imageTasks, task);
    }

    /** Downloads the articles of a newspaper issue (its catalog's second level), from the stored progress plus one. */
    public void downloadPaper(List<Category> articles, IssueInfo item, int start) {
        Task task = new Task(item, "paper");
        File dir = paperDir(StringUtils.toInt(item.getIssueId()));
        for (Category article : articles) {
            int page = StringUtils.toInt(article.getPage());
            // An article without a positive page number fetches page 1.
            task.urls.add(UrlFactory.getPaperTxtPageUrl(item, page > 0 ? page : 1));
            // Files are named by article category, so two articles with the same category share
            // one file and the second counts as already fetched.
            task.files.add(new File(dir, article.getCategory() + ".jpg"));
            // The key joins the user name, an underscore and the instance id, then the category.
            // fetchAll stores the file's path in CacheManager under this key.
            task.keys.add("{username}_{articleid}_aritclecontent".replace("{username}", AppConfig2.getUserName() + "_" + AppConfig2.getInstanceId())
                    .replace("{articleid}", article.getCategory()));
        }
        // Uses the same percent-to-index formula as downloadImages, counted in articles.
        task.next = Math.max(0, start - 1) * articles.size() / 100;
        queue(paperTasks, task);
    }

    public void downloadEpub(IssueInfo item) {
        Task task = new Task(item, "epub");
        task.urls.add(UrlFactory.getEpubUrl(item));
        // An EPUB is a single file, so its progress comes from the byte count inside fetch rather
        // than from next.
        task.files.add(AppConfig2.getEpubFile(item));
        queue(epubTasks, task);
    }

    /**
     * These wrappers look a task up by issue id. For an issue with no task, start and pause do
     * nothing and the queries read neither paused nor downloading.
     */
    public void startImage(int issueId) {
        start(imageTasks.get(issueId));
    }

    public void pauseImage(int issueId) {
        pause(imageTasks.get(issueId));
    }

    public boolean isImagePaused(int issueId) {
        return isPaused(imageTasks.get(issueId));
    }

    /**
     * A failed task keeps paused set, so it reads as paused and not downloading. A finished task
     * has been removed and reads as neither.
     */
    public boolean isImageDownloading(int issueId) {
        return isDownloading(imageTasks.get(issueId));
    }

    public void pausePaper(int issueId) {
        pause(paperTasks.get(issueId));
    }

    public boolean isPaperPaused(int issueId) {
        return isPaused(paperTasks.get(issueId));
    }

    public boolean isPaperDownloading(int issueId) {
        return isDownloading(paperTasks.get(issueId));
    }

    public void startEpub(int issueId) {
        start(epubTasks.get(issueId));
    }

    public void pauseEpub(int issueId) {
        pause(epubTasks.get(issueId));
    }

    public boolean isEpubPaused(int issueId) {
        return isPaused(epubTasks.get(issueId));
    }

    public boolean isEpubDownloading(int issueId) {
        return isDownloading(epubTasks.get(issueId));
    }

    /** Stops the issue's page download and deletes its pages; the row is the caller's. */
    public void deleteImage(int issueId) {
        // stop sets paused on a running fetch and drops the task, so its loop ends at the next
        // check while the folder is deleted.
        stop(imageTasks, issueId);
        deleteDir(pagesDir(issueId));
    }

    /** Stops the issue's newspaper download and deletes its articles; the row is the caller's. */
    public void deletePaper(int issueId) {
        stop(paperTasks, issueId);
        deleteDir(paperDir(issueId));
    }

    /** Removes the audio issue's download (tag with "mp3", issue JSON in extra1) and its file. */
    public void deleteDownload(IssueInfo issue) {
        // Scans every okgo row. Only rows whose tag contains mp3 and whose extra1 parses to an
        // issue with the same id are removed, and every such row goes.
        for (Progress row : com.lzy.okgo.db.DownloadManager.getInstance().getAll()) {
            if (row.tag.contains("mp3") && row.extra1 != null) {
                IssueInfo rowIssue = JsonUtils.fromJson(String.valueOf(row.extra1), IssueInfo.class);
                if (rowIssue != null && TextUtils.equals(rowIssue.getIssueId(), issue.getIssueId())) {
                    remove(row);
                }
            }
        }
    }

    /** Removes the voice item's download (tag with "bookanvoice", item JSON in extra1) and its file. */
    public void deleteDownload(BookanVoiceModel voice) {
        for (Progress row : com.lzy.okgo.db.DownloadManager.getInstance().getAll()) {
            if (row.tag.contains("bookanvoice") && row.extra1 != null) {
                BookanVoiceModel rowVoice = JsonUtils.fromJson(String.valueOf(row.extra1), BookanVoiceModel.class);
                if (rowVoice != null && rowVoice.getId() == voice.getId()) {
                    remove(row);
                }
            }
        }
    }

    private static void remove(Progress row) {
        DownloadTask task = OkDownload.getInstance().getTask(row.tag);
        // A live task removes itself and its file through remove(true). A row with no live task is
        // deleted from okgo's table, and its file is removed here.
        if (task != null) {
            task.remove(true);
        } else {
            com.lzy.okgo.db.DownloadManager.getInstance().delete(row.tag);
            if (row.filePath != null) {
                new File(row.filePath).delete();
            }
        }
    }

    private static File pagesDir(int issueId) {
        // Pages live in the storage path's .bookan/pages/<issueId> folder, which deleteImage
        // removes whole.
        return new File(AppContext.getStoragePath() + "/.bookan/pages/" + issueId);
    }

    private static File paperDir(int issueId) {
        return new File(AppContext.getPaperDir(), String.valueOf(issueId));
    }

    /** Starts the task, or lets the running one of the same issue go on. */
    private void queue(SparseArray<Task> tasks, Task task) {
        int issueId = StringUtils.toInt(task.item.getIssueId());
        synchronized (tasks) {
            Task current = tasks.get(issueId);
            // A running task of the same issue wins: the new task and its start point are dropped,
            // and the old task is only unpaused. A task that is paused or failed is replaced, so
            // next restarts from the new start, though files already saved are still skipped by
            // the exists check.
            if (current != null && current.running) {
                start(current);
                return;
            }
            tasks.put(issueId, task);
        }
        // Writes the row with the starting percent before the thread runs; for example, next 10 of
        // 20 files saves 50.
        saveRow(task, progressOf(task));
        start(task);
    }

    private void start(final Task task) {
        if (task == null) {
            return;
        }
        // paused is cleared and running is tested under the task's lock. A start during a pause
        // therefore either lets the live loop go on or launches one new run, never two.
        synchronized (task) {
            task.paused = false;
            if (task.running) {
                return;
            }
            task.running = true;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                fetchAll(task);
            }
        });
    }

    private static void pause(Task task) {
        if (task != null) {
            synchronized (task) {
                task.paused = true;
            }
        }
    }

    private static boolean isPaused(Task task) {
        return task != null && task.paused;
    }

    private static boolean isDownloading(Task task) {
        return task != null && !task.paused;
    }

    private static void stop(SparseArray<Task> tasks, int issueId) {
        synchronized (tasks) {
            pause(tasks.get(issueId));
            tasks.remove(issueId);
        }
    }

    private void fetchAll(Task task) {
        try {
            while (task.next < task.urls.size()) {
                // A paused task stops here before its next file: it clears running and reports its
                // percent, and it keeps next, so a later start resumes with that same file.
                synchronized (task) {
                    if (task.paused) {
                        task.running = false;
                        report(STATUS_PAUSED, progressOf(task), task);
                        return;
                    }
                }
                File file = task.files.get(task.next);
                // Existing files count as done, which is how resumed or repeated downloads skip
                // finished work. A half-written file sits in a .part file and does not count.
                if (!file.exists()) {
                    fetch(task, file);
                }
                // Only paper tasks have keys. Each article's path goes into the paper cache,
                // including articles fetched in an earlier run.
                if (!task.keys.isEmpty()) {
                    CacheManager.get(new File(AppContext.getPaperDir())).put(task.keys.get(task.next), file.getAbsolutePath(), -1);
                }
                task.next++;
                // The last file is neither saved nor reported here. The finish block writes 100
                // with STATUS_FINISHED, so listeners never see 100 as DOWNLOADING. After 10 of 20
                // files, for example, the loop reports 50.
                if (task.next < task.urls.size()) {
                    saveRow(task, progressOf(task));
                    report(STATUS_DOWNLOADING, progressOf(task), task);
                }
            }
            synchronized (task) {
                task.running = false;
            }
            // The task leaves the map before the row is saved at 100, so the download queries turn
            // false for a finished issue.
            removeTask(task);
            saveRow(task, 100);
            report(STATUS_FINISHED, 100, task);
        } catch (IOException | RuntimeException e) {
            boolean paused;
            boolean resumed;
            synchronized (task) {
                paused = task.paused;
                resumed = !paused && e instanceof IOException && "paused".equals(e.getMessage());
                task.paused = !resumed;
                task.running = false;
            }
            if (resumed) {
                start(task);
                return;
            }
            report(paused ? STATUS_PAUSED : STATUS_FAILED, progressOf(task), task);
        }
    }

    /** Fetches one URL into the file through a part file; an EPUB reports its bytes as progress. */
    private void fetch(Task task, File file) throws IOException {
        // A null URL fails the task before any request is made.
        String url = task.urls.get(task.next);
        if (url == null) {
            throw new IOException("no file for " + task.item.getIssueId());
        }
        // This is a blocking call on the worker thread; the finally block below closes the
        // response in every case.
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        ResponseBody body = response.body();
        try {
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            file.getParentFile().mkdirs();
            // Bytes go to a .part file that is renamed only when complete, so fetchAll's exists
            // check never takes a broken download for a finished one. A new fetch rewrites the
            // part file from its start.
            File part = new File(file.getPath() + ".part");
            // contentLength is -1 when the size is unknown; then total > 0 fails and no byte
            // progress is reported.
            long total = body.contentLength();
            long done = 0;
            int reported = 0;
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    // The flag is checked on each buffer read, so a pause stops mid-file. The
                    // message "paused" lets fetchAll tell a pause from a network error.
                    if (task.paused) {
                        throw new IOException("paused");
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // A report goes out only when the whole percent rises and before the last
                    // byte. With total 1,000,000, done 8192 gives 0 and nothing is sent; done
                    // 16384 gives 1, which is reported. The 100 is left to the finish report.
                    if ("epub".equals(task.readType) && total > 0 && done * 100 / total > reported && done < total) {
                        reported = (int) (done * 100 / total);
                        report(STATUS_DOWNLOADING, reported, task);
                    }
                }
            } finally {
                out.close();
            }
            // If the rename fails, the .part file stays and the task fails.
            if (!part.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
        } finally {
            response.close();
        }
    }

    private void removeTask(Task task) {
        // The map is chosen by read type; any type other than image or paper falls to the EPUB
        // map.
        SparseArray<Task> tasks = "image".equals(task.readType) ? imageTasks : "paper".equals(task.readType) ? paperTasks : epubTasks;
        int issueId = StringUtils.toInt(task.item.getIssueId());
        synchronized (tasks) {
            // The task is removed only if the map still holds this exact task, so a newer task
            // queued for the issue stays.
            if (tasks.get(issueId) == task) {
                tasks.remove(issueId);
            }
        }
    }

    /**
     * Works depth first: files and subfolders go before their folder, because File.delete fails on
     * a non-empty directory. For a missing folder listFiles returns null, and the delete simply
     * fails.
     */
    private static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDir(file);
            }
        }
        dir.delete();
    }

    private static int progressOf(Task task) {
        // Percent of files done, rounded down: 7 of 20 gives 35. A task with no URLs reports 0.
        return task.urls.isEmpty() ? 0 : task.next * 100 / task.urls.size();
    }

    /** Saves the download row of the current account: a person's own, or the organisation's. */
    private static void saveRow(Task task, int progress) {
        String json = JsonUtils.toJson(task.item);
        // loginType 1 picks the personal rows and any other value picks the organisation's, as the
        // shelf stores do.
        if (AppConfig2.loginType == 1) {
            DownloadDatabase.getInstance().deleteUserDownload(task.item, task.readType);
            DownloadDatabase.getInstance().saveUserDownload(json, progress, task.item, task.readType);
        } else {
            DownloadDatabase.getInstance().deleteOrgDownload(task.item, task.readType);
            DownloadDatabase.getInstance().saveOrgDownload(json, progress, task.item, task.readType);
        }
    }

    private void report(final int status, final int progress, final Task task) {
        // Posts run on the main thread in the order they are reported, so FINISHED arrives after
        // the DOWNLOADING reports of the same task.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The callback is read when the post runs, so a screen that cleared it in the
                // meantime gets nothing. Reports from every task go to this one listener.
                DownloadCallback listener = callback;
                if (listener != null) {
                    listener.onDownloadProgress(status, progress, task.item, task.readType);
                }
            }
        });
    }

    // ---- audio issues and voice items: okgo tasks tagged with their file path ----

    /** Progress of an audio issue's download (a row of AudioDownloadingFragment). */
    public static class ProgressEvent {
        public Progress progress;
    }

    /** Progress of a voice item's download. */
    public static class DownloadStateEvent {
        public Progress task;
    }

    /** An audio issue's download was queued for the first time. */
    public static class TaskChangedEvent {
        public DownloadItemModel item;
    }

    /** Queues the audio issue's file, or resumes it; its download tag is its file path. */
    public void startDownload(final IssueInfo issue) {
        String tag = AppConfig2.getDownloadTag(issue);
        // This is checked before task() saves okgo's row, so TaskChangedEvent is posted only the
        // first time an issue is queued and not when it resumes.
        boolean added = com.lzy.okgo.db.DownloadManager.getInstance().get(tag) == null;
        task(tag, issue.getFile(), JsonUtils.toJson(issue), issue.getResourceId()).register(new StickyListener(tag) {
            @Override
            Object event(Progress progress) {
                ProgressEvent event = new ProgressEvent();
                event.progress = progress;
                return event;
            }
        }).start();
        if (added) {
            TaskChangedEvent event = new TaskChangedEvent();
            event.item = new DownloadItemModel();
            event.item.item = issue;
            // Carries okgo's row as task() saved it, read back after start.
            event.item.okgoProgress = com.lzy.okgo.db.DownloadManager.getInstance().get(tag);
            // The event is sticky: EventBus keeps the latest event of this class, so a screen that
            // registers later still receives it.
            EventBus.getDefault().postSticky(event);
        }
    }

    public void pauseDownload(IssueInfo issue) {
        pause(AppConfig2.getDownloadTag(issue));
    }

    /** Progress.NONE (no task) to Progress.FINISH. */
    public int getStatus(IssueInfo issue) {
        // Returns NONE for an issue that was never queued or whose row was removed.
        Progress row = com.lzy.okgo.db.DownloadManager.getInstance().get(AppConfig2.getDownloadTag(issue));
        return row == null ? Progress.NONE : row.status;
    }

    /** Queues the voice item's file, or resumes it. */
    public void startDownload(BookanVoiceModel voice) {
        String tag = AppConfig2.getDownloadTag(voice);
        task(tag, voice.getFile(), JsonUtils.toJson(voice), voice.getResourceId()).register(new StickyListener(tag) {
            @Override
            Object event(Progress progress) {
                DownloadStateEvent event = new DownloadStateEvent();
                event.task = progress;
                return event;
            }
        }).start();
    }

    /**
     * Each voice item is queued and started at once through startDownload.
     */
    public void addDownloads(List<BookanVoiceModel> voices) {
        for (BookanVoiceModel voice : voices) {
            startDownload(voice);
        }
    }

    public void pauseDownload(BookanVoiceModel voice) {
        pause(AppConfig2.getDownloadTag(voice));
    }

    /** Posts each state of an okgo task as the sticky event {@link #event} makes; a removal posts nothing. */
    private abstract static class StickyListener extends DownloadListener {
        StickyListener(String tag) {
            super(tag);
        }

        abstract Object event(Progress progress);

        @Override
        public void onStart(Progress progress) {
            EventBus.getDefault().postSticky(event(progress));
        }

        @Override
        public void onProgress(Progress progress) {
            EventBus.getDefault().postSticky(event(progress));
        }

        @Override
        public void onError(Progress progress) {
            EventBus.getDefault().postSticky(event(progress));
        }

        @Override
        public void onFinish(File file, Progress progress) {
            EventBus.getDefault().postSticky(event(progress));
        }

        @Override
        public void onRemove(Progress progress) {
        }
    }

    private static DownloadTask task(String tag, String url, String json, Object resourceId) {
        // The tag path is split into a folder and a file name, so okgo writes the file at exactly
        // the tag path. extra1 holds the JSON the delete methods parse, extra2 holds the resource
        // id, and save() writes okgo's row.
        File file = new File(tag);
        return OkDownload.request(tag, OkGo.<File>get(url)).folder(file.getParent()).fileName(file.getName())
                .extra1(json).extra2(String.valueOf(resourceId)).save();
    }

    private static void pause(String tag) {
        // With no live task for the tag, nothing happens.
        DownloadTask task = OkDownload.getInstance().getTask(tag);
        if (task != null) {
            task.pause();
        }
    }

    /** The old trolley: buys its magazines with the first purchase package (the order screen). */
    public void packageBuy(Activity home) {
        // Loads the user's saved trolley from RequestManager and copies its magazine ids out in
        // the same order.
        List<ClassContextItemModel> items = RequestManager.getInstance().load(com.raldavan.app.AppConfig.getUserId());
        int[] magazineIds = new int[items.size()];
        for (int i = 0; i < magazineIds.length; i++) {
            magazineIds[i] = items.get(i).magazineid;
        }
        home.startActivity(new Intent(home, RaldavanCheckOrderActivity.class)
                .putExtra("payindex", MessageManager.getInstance().getPackages().get(0))
                .putExtra("paychannel", 1)
                .putExtra("magazineidList", magazineIds));
    }

    /** The old trolley: takes the item at this position out and shows the trolley again. */
    public void trolleyDel(Activity home, int position) {
        int userId = com.raldavan.app.AppConfig.getUserId();
        List<ClassContextItemModel> items = RequestManager.getInstance().load(userId);
        // position must lie inside the loaded list, or remove throws. The shortened list is saved
        // back before MessageCenter reloads the items.
        items.remove(position);
        RequestManager.getInstance().save(userId, items);
        MessageCenter.getInstance().loadItems();
    }
}
