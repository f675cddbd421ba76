/*
 * Tests the shelf's downloads tab, which is tab 2. downloads() sets up a guest, saves one download
 * row at progress 0, builds Home, sets shelf jump flag 1024, and cycles pause and resume so Home
 * lands on tab 2 showing that row. Taps on the row then start, pause, resume and open the
 * download. Other tests check the download quota in the reader, deletion, a newspaper's cached
 * articles, and a reader adopting the device's downloads after an organisation change.
 */
package cn.com.teldadex.shelf;

import android.support.v4.app.Fragment;

import com.raldavan.activity.HomeActivity;
import com.raldavan.activity.MagazineReaderActivity;
import com.raldavan.activity.ResetOrgActivity;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.db.DownloadDatabase;
import com.raldavan.download.DownloadManager;
import com.raldavan.model.IssueInfo;
import com.raldavan.utils.CacheManager;
import com.raldavan.utils.JsonUtils;
import com.raldavan.widget.DownloadConfirmDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.io.File;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.com.teldadex.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DownloadTabTest extends ShelfTest {

    /** Home opened on the downloads tab by the jump flag, with one page download not started yet. */
    private Fragment downloads(String issueId, String readType) throws Exception {
        guest();
        IssueInfo issue = issue(issueId);
        // The row is saved at progress 0 under the guest, so it shows as not yet started.
        DownloadDatabase.getInstance().saveOrgDownload(JsonUtils.toJson(issue), 0, issue, readType);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The jump flag is set after Home is built. The pause and resume that follow are what
        // bring Home to tab 2, as the assertion below checks.
        AppConfig2.setShelfJumpFlag(1024);
        home.pause().resume();
        assertEquals(2, currentTab());
        waitUntil(() -> tab(2) != null && tab(2).getView() != null && count(tab(2)) == 1);
        return tab(2);
    }

    @Test
    public void aDownloadRunsPausesResumesToTheEndAndOpens() throws Exception {
        Fragment downloads = downloads("500124", "image");
        assertEquals("下载中 0%", text(cell(downloads, 0), R.id.item_download_progress));
        // The first tap starts the download and the second pauses it, as the assertion below
        // shows.
        cell(downloads, 0).performClick();
        cell(downloads, 0).performClick();
        assertTrue(DownloadManager.getInstance().isImagePaused(500124));
        // A third tap resumes the download, and the test waits for the finished label.
        cell(downloads, 0).performClick();
        waitUntil(() -> text(cell(downloads, 0), R.id.item_download_progress).equals("已下载"));
        assertEquals(100, DownloadDatabase.getInstance().queryDownloads(0).get(0).progress);
        // Tapping a finished row opens the magazine reader.
        cell(downloads, 0).performClick();
        follow(home.get(), MagazineReaderActivity.class);
    }

    @Test
    public void theQuotaStopsADownloadOnceTheUsersDownloadsUseItUp() throws Exception {
        // downloadcount is set to 1 before sign-in. With two collected issues, the first issue's
        // download button does not bring up a DownloadConfirmDialog, while the second's does.
        setRight("downloadcount", 1);
        signIn(1002);
        record(1, "500124");
        record(1, "500123");
        Fragment collection = openTab(0);
        waitUntil(() -> count(collection) == 2);
        cell(collection, 0).performClick();
        MagazineReaderActivity reader = follow(home.get(), MagazineReaderActivity.class);
        reader.findViewById(R.id.item_reader_botom_opop_container).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof DownloadConfirmDialog);
        reader.finish();

        cell(collection, 1).performClick();
        reader = follow(home.get(), MagazineReaderActivity.class);
        reader.findViewById(R.id.item_reader_botom_opop_container).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadConfirmDialog);
    }

    @Test
    public void deletingADownloadRemovesItsRow() throws Exception {
        Fragment downloads = downloads("500124", "image");
        deleteFirst(downloads);
        waitUntil(() -> DownloadDatabase.getInstance().queryDownloads(0).isEmpty() && count(downloads) == 0);
    }

    @Test
    public void aNewspaperDownloadsTheArticlesOfItsCatalog() throws Exception {
        Fragment downloads = downloads("600301", "paper");
        cell(downloads, 0).performClick();
        waitUntil(() -> text(cell(downloads, 0), R.id.item_download_progress).equals("已下载"));
        // The cache key is built from the instance id, article id 6003021 and a fixed suffix. The
        // cached value is a file path that must exist once the download finishes.
        String key = "_" + AppConfig2.getInstanceId() + "_6003021_aritclecontent";
        assertTrue(new File(CacheManager.get(new File(AppContext.getPaperDir())).getAsString(key)).exists());
    }

    @Test
    public void afterAnOrganisationChangeAReaderAdoptsTheDevicesDownloads() throws Exception {
        guest();
        IssueInfo magazine = issue("500124");
        // The row is saved at progress 100 while still a guest, before the reader signs in.
        DownloadDatabase.getInstance().saveOrgDownload(JsonUtils.toJson(magazine), 100, magazine, "image");
        signIn(1002);
        // A sticky event posted before openTab is delivered when Home registers with EventBus.
        EventBus.getDefault().postSticky(new ResetOrgActivity.ResetOrgEvent(true));
        Fragment downloads = openTab(2);
        waitUntil(() -> count(downloads) == 1);
        assertEquals(1, DownloadDatabase.getInstance().queryDownloads(AppConfig2.getUserId()).size());
        // The sticky event is cleared so it does not reach Home instances built by later tests.
        EventBus.getDefault().removeAllStickyEvents();
    }
}
