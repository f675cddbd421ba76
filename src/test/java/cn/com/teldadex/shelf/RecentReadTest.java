/*
 * Tests the recent-read tab, which is shelf tab 1. A browse record added through ShelfPresenter
 * appears with its issue label, can be collected from its cell, and opens the magazine reader. For
 * a signed-in person and for an organisation, reading from the collection while the recent tab is
 * already loaded makes the read show there once Home resumes. readFromTheCollection checks that
 * the tab starts empty, reads from tab 0 in the given reader, resumes Home and waits for the row.
 */
package cn.com.teldadex.shelf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.raldavan.activity.EpubReaderActivity;
import com.raldavan.activity.MagazineReaderActivity;
import com.raldavan.presenter.ShelfPresenter;

import org.junit.Test;

import cn.com.teldadex.R;

import static org.junit.Assert.assertEquals;

public class RecentReadTest extends ShelfTest {

    @Test
    public void listsWhatTheReaderOpenedCollectsItAndOpensIt() throws Exception {
        signIn(1002);
        // Adds a browse record, list type 2, for issue 500124 under resource 5001, and waits until
        // the server holds it.
        new ShelfPresenter().addToBrowse(2, 1, "5001", "500124", 0, null);
        waitUntil(() -> serverCount("records", "record_type", 2) == 1);
        Fragment recent = openTab(1);
        waitUntil(() -> count(recent) == 1);
        View cell = cell(recent, 0);
        assertEquals("2023年第24期", text(cell, R.id.item_shelf_issue));

        // The cell's subscribe button adds a collection record, type 1, and its label then reads
        // the collected string.
        cell.findViewById(R.id.item_shelf_subscribe).performClick();
        waitUntil(() -> serverCount("records", "record_type", 1) == 1);
        assertEquals(home.get().getString(R.string.collected), text(cell, R.id.item_shelf_subscribe));

        cell.performClick();
        follow(home.get(), MagazineReaderActivity.class);
    }

    @Test
    public void aReadAfterTheTabLoadedShowsThereForAPersonAndAnOrganisation() throws Exception {
        signIn(1002);
        record(1, "500124");
        readFromTheCollection(MagazineReaderActivity.class);

        // The person's Home is destroyed before switching to the organisation, whose collected
        // issue 700101 opens in the EPUB reader.
        home.pause().stop().destroy();
        organisation();
        saveLocalCollection(issue("700101"));
        readFromTheCollection(EpubReaderActivity.class);
    }

    /** With the recent tab loaded, the collection's one issue opened in this reader, then the recent tab again. */
    private void readFromTheCollection(Class<? extends Activity> reader) throws Exception {
        Fragment recent = openTab(1);
        // An empty recent tab shows its error container, so the tab has loaded with no rows.
        waitUntil(() -> recent.getView().findViewById(R.id.base_shelf_error_container).getVisibility() == View.VISIBLE);
        showTab(0);
        waitUntil(() -> count(tab(0)) == 1);
        cell(tab(0), 0).performClick();
        follow(home.get(), reader);
        // Pause and resume stand for returning from the reader. After that the recent tab must
        // show the new read.
        home.pause().resume();
        showTab(1);
        waitUntil(() -> count(recent) == 1);
    }
}
