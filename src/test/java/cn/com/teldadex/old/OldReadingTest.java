/*
 * Covers the old past-issues list and the portrait and landscape readers. They are built from the
 * fixed issue() item or from an issue row read off the server. Tests wait on the history grid's
 * adapter count, on the shelf rows that RequestManager loads per user, and on the first download
 * row reaching 100. Some tests change person midway with signIn. One switches to landscape with
 * setQualifiers and a configuration change, expecting the portrait reader to hand over to the
 * landscape one.
 */
package cn.com.teldadex.old;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import cn.com.teldadex.AppTest;
import cn.com.teldadex.R;

import com.raldavan.activity.EpubCatalogActivity;
import com.raldavan.activity.MagazineReaderActivity;
import com.raldavan.activity.RaldavanHistoryActivity;
import com.raldavan.activity.RaldavanLoginActivity;
import com.raldavan.activity.RaldavanReaderMainActivity;
import com.raldavan.activity.RaldavanReaderMainLandscapeActivity;
import com.raldavan.app.AppConfig;
import com.raldavan.db.DownloadDatabase;
import com.raldavan.message.RequestManager;
import com.raldavan.model.ClassContextItemModel;
import com.raldavan.model.IssueInfo;
import com.raldavan.model.ReadPositionRecord;
import com.raldavan.record.ReadRecordManager;
import com.raldavan.utils.JsonUtils;
import com.raldavan.widget.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static cn.com.teldadex.old.OldAccountTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old past issues and readers against the server's issues. */
public class OldReadingTest extends AppTest {

    /**
     * Builds a fresh item on each call, so no test sees another's changes: issue 500124 of
     * magazine 5001, count 4, path jpage1.
     */
    static ClassContextItemModel issue() {
        ClassContextItemModel item = new ClassContextItemModel();
        item.issueid = 500124;
        item.issuename = "2023年第24期";
        item.magazineid = 5001;
        item.magazinename = "晨读文摘";
        item.count = 4;
        item.path = "jpage1";
        return item;
    }

    /** Whether a magazine's pages are downloaded (the shelf's download row at 100). */
    static boolean downloaded() {
        // Only the first row returned for argument 1 is checked, so with several rows a finished
        // first row is enough.
        java.util.List<com.raldavan.model.DownloadItemModel> rows = DownloadDatabase.getInstance().getDownloadItems(1);
        return !rows.isEmpty() && rows.get(0).progress == 100;
    }

    @Test
    public void pastIssuesListTheYearsAndOpenAnIssue() throws Exception {
        RaldavanHistoryActivity history = Robolectric.buildActivity(RaldavanHistoryActivity.class,
                new Intent().putExtra("classitem", issue())).setup().get();
        GridView grid = ((PullToRefreshGridView) history.findViewById(R.id.raldavan_refresh_grid)).getRefreshableView();
        // The magazine is expected to show 24 past issues. The same 24 appears as the tick text,
        // and the year list holds a single entry.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 24);
        assertEquals("24", text(history, R.id.raldavan_magazine_tick));
        assertEquals(1, ((ListView) history.findViewById(R.id.raldavan_listview)).getAdapter().getCount());

        // Row 1 of the grid is expected to open issue 500123 in the portrait reader.
        grid.performItemClick(null, 1, 1);
        Intent reader = shadowOf(history).getNextStartedActivity();
        assertEquals(RaldavanReaderMainActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(500123, ((ClassContextItemModel) reader.getParcelableExtra("classitem")).issueid);

        // After server.refuse is set, a second history page is expected to toast 服务器数据异常.
        server.refuse = true;
        Robolectric.buildActivity(RaldavanHistoryActivity.class, new Intent().putExtra("classitem", issue())).setup();
        waitUntil(() -> "服务器数据异常".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSignedInPersonsPastIssueGoesOnTheirShelfAndDownloadsTurnedWithoutALogin() throws Exception {
        signIn(1002);
        // The issue row is read from the server's data and converted from JSON to IssueInfo, so
        // the reader gets the same fields the server holds.
        IssueInfo magazine = JsonUtils.fromJson(server.data.find("issues", "issueId", "500124").toString(), IssueInfo.class);
        MagazineReaderActivity main = Robolectric.buildActivity(MagazineReaderActivity.class,
                new Intent().putExtras(MagazineReaderActivity.createBundle(magazine))).setup().get();
        click(main, R.id.item_reader_bottom_oldlist_container);
        RaldavanHistoryActivity history = follow(main, RaldavanHistoryActivity.class);
        GridView grid = ((PullToRefreshGridView) history.findViewById(R.id.raldavan_refresh_grid)).getRefreshableView();
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 24);
        grid.performItemClick(null, 1, 1);
        // The started intent is built into a controller rather than a bare activity, so
        // configurationChange can be applied to it later.
        ActivityController<RaldavanReaderMainActivity> reader = Robolectric.buildActivity(RaldavanReaderMainActivity.class,
                shadowOf(history).getNextStartedActivity()).setup();
        click(reader.get(), R.id.item_reader_bottom_collection_container);
        // Collecting from the past issue must put magazine 5001 first on user 1002's shelf.
        assertEquals(5001, RequestManager.getInstance().load(1002).get(0).magazineid);

        // Adding the land qualifier and applying the change is expected to start the landscape
        // reader. Its download control then completes the download.
        RuntimeEnvironment.setQualifiers("+land");
        reader.configurationChange();
        RaldavanReaderMainLandscapeActivity landscape = follow(reader.get(), RaldavanReaderMainLandscapeActivity.class);
        click(landscape, R.id.item_reader_botom_opop_container_land);
        waitUntil(OldReadingTest::downloaded);
    }

    @Test
    public void readerOpensAtTheKeptPageCollectsAndDownloads() throws Exception {
        signIn(1002);
        // A kept position of page 3 for issue 500124 is saved before the reader is built, so the
        // index must read 3.
        ReadPositionRecord kept = new ReadPositionRecord();
        kept.issueid = "500124";
        kept.page = 3;
        ReadRecordManager.getInstance().save(kept);
        RaldavanReaderMainActivity reader = Robolectric.buildActivity(RaldavanReaderMainActivity.class,
                new Intent().putExtra("classitem", issue())).setup().get();
        assertEquals("3", text(reader, R.id.reader_index));

        click(reader, R.id.item_reader_bottom_collection_container);
        assertEquals(5001, RequestManager.getInstance().load(AppConfig.getUserId()).get(0).magazineid);
        click(reader, R.id.item_reader_bottom_catalog_container);
        Intent catalog = shadowOf(reader).getNextStartedActivity();
        assertEquals(EpubCatalogActivity.class.getName(), catalog.getComponent().getClassName());

        // After the download completes, the first row's issue id confirms that 500124 was the one
        // stored.
        click(reader, R.id.item_reader_botom_opop_container);
        waitUntil(OldReadingTest::downloaded);
        assertEquals("500124", DownloadDatabase.getInstance().getDownloadItems(1).get(0).item.getIssueId());
        // The reader is finished before the person changes. The same download tap by user 1003
        // then shows a dialog and leaves getDownloadItems(1) empty.
        reader.finish();

        signIn(1003);
        RaldavanReaderMainActivity expired = Robolectric.buildActivity(RaldavanReaderMainActivity.class,
                new Intent().putExtra("classitem", issue())).setup().get();
        click(expired, R.id.item_reader_botom_opop_container);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(DownloadDatabase.getInstance().getDownloadItems(1).isEmpty());
    }

    @Test
    public void landscapeReaderShowsSpreadsAndAsksAGuestToLogIn() throws Exception {
        signIn(1002);
        // classitem and lastclassitem carry the same issue, and the landscape pager is then
        // expected to hold 3 pages.
        RaldavanReaderMainLandscapeActivity reader = Robolectric.buildActivity(RaldavanReaderMainLandscapeActivity.class,
                new Intent().putExtra("classitem", issue()).putExtra("lastclassitem", issue())).setup().get();
        assertEquals(3, ((android.support.v4.view.ViewPager) reader.findViewById(R.id.reader_pager_landscape)).getAdapter().getCount());
        // The download tap shows a dialog whose confirm starts the login page. The collect tap
        // then leaves exactly one shelf row for the current user.
        click(reader, R.id.item_reader_botom_opop_container_land);
        ShadowDialog.getLatestDialog().findViewById(R.id.clear_cache_dialog_confirm).performClick();
        assertEquals(RaldavanLoginActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());

        click(reader, R.id.item_reader_bottom_collection_container_land);
        assertEquals(1, RequestManager.getInstance().load(AppConfig.getUserId()).size());
    }
}
