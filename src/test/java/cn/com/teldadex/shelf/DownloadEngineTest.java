/*
 * Drives the DownloadManager singleton directly for magazine 500124. The test builds one
 * page-image URL per page and records each callback's status and percent. It starts the download,
 * pauses it, and reads the progress saved in DownloadDatabase for user 0. It then starts again
 * from that point and waits for 100. The callback may fill the two lists from another thread while
 * waitUntil reads them.
 */
package cn.com.teldadex.shelf;

import com.raldavan.api.UrlFactory;
import com.raldavan.db.DownloadDatabase;
import com.raldavan.download.DownloadManager;
import com.raldavan.model.DownloadItemModel;
import com.raldavan.model.IssueInfo;
import com.raldavan.utils.JsonUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import cn.com.teldadex.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DownloadEngineTest extends AppTest {

    private IssueInfo issue(String id) {
        return JsonUtils.fromJson(server.data.find("issues", "issueId", id).toString(), IssueInfo.class);
    }

    @Test
    public void pagesDownloadToTheEndPausedAndResumed() throws Exception {
        IssueInfo magazine = issue("500124");
        ArrayList<String> urls = new ArrayList<>();
        // Pages are numbered from 1 through getCount inclusive.
        for (int page = 1; page <= magazine.getCount(); page++) {
            urls.add(UrlFactory.getPageImageUrl(magazine, page));
        }
        final List<Integer> statuses = new ArrayList<>();
        final List<Integer> progress = new ArrayList<>();
        DownloadManager engine = DownloadManager.getInstance();
        engine.setCallback((status, percent, item, readType) -> {
            statuses.add(status);
            progress.add(percent);
        });
        engine.downloadImages(urls, magazine, 0);
        // The pause comes right after the start, and the test waits for STATUS_PAUSED instead of
        // assuming the pause takes effect at once.
        engine.pauseImage(500124);
        waitUntil(() -> statuses.contains(DownloadManager.STATUS_PAUSED));
        assertTrue(engine.isImagePaused(500124));
        // The saved row for user 0 must show progress below 100, proving the download stopped
        // partway.
        int stopped = DownloadDatabase.getInstance().queryDownloads(0).get(0).progress;
        assertTrue(stopped < 100);

        // The second call passes stopped + 1 as the third argument, where the first call passed 0.
        engine.downloadImages(urls, magazine, stopped + 1);
        engine.startImage(500124);
        waitUntil(() -> progress.contains(100));
        assertEquals(DownloadManager.STATUS_FINISHED, (int) statuses.get(statuses.size() - 1));
        // The callback must report intermediate percentages, 75 among them, not just the final
        // 100.
        assertTrue(progress.contains(75));
        assertFalse(engine.isImageDownloading(500124));
        DownloadItemModel row = DownloadDatabase.getInstance().queryDownloads(0).get(0);
        // The finished row is stored with read type "image" and progress 100.
        assertEquals("image", row.readType);
        assertEquals(100, row.progress);
    }
}
