/*
 * Tests the collection tab, which is shelf tab 0, through ShelfTest's helpers. A signed-in reader
 * sees server records of list type 1, and a guest sees issues saved on the device. Deleting
 * removes the server record, and a guest tapping an issue is asked to sign in. An expired licence
 * keeps the reader closed, a reopened magazine resumes where it was left, and a failed load offers
 * a retry. Every test sets up the account and data before openTab, which builds a fresh Home.
 */
package cn.com.teldadex.shelf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldavan.activity.MagazineReaderActivity;
import com.raldavan.dialog.LoginDialog;
import com.raldavan.widget.MessageDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.com.teldadex.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CollectionTest extends ShelfTest {

    @Test
    public void listsTheServersCollectionForAReaderAndTheLocalOneForAGuest() throws Exception {
        // Reader 1002 gets issue 500124 recorded in the collection, list type 1, on the server.
        signIn(1002);
        record(1, "500124");
        Fragment collection = openTab(0);
        waitUntil(() -> count(collection) == 1);
        assertEquals("晨读文摘", text(cell(collection, 0), R.id.item_shelf_name));

        // The reader's Home is taken through its lifecycle to destroy before the guest's Home is
        // built.
        home.pause().stop().destroy();
        guest();
        saveLocalCollection(issue("600301"));
        Fragment local = openTab(0);
        waitUntil(() -> count(local) == 1);
        assertEquals("城市晚报", text(cell(local, 0), R.id.item_shelf_name));
    }

    @Test
    public void deletingForgetsTheIssueOnTheServer() throws Exception {
        signIn(1002);
        record(1, "500124");
        record(1, "500202");
        Fragment collection = openTab(0);
        waitUntil(() -> count(collection) == 2);
        deleteFirst(collection);
        // Both counts must drop: the server's collection records and the grid's rows.
        waitUntil(() -> serverCount("records", "record_type", 1) == 1 && count(collection) == 1);
    }

    @Test
    public void aGuestTappingAnIssueIsAskedToSignIn() throws Exception {
        guest();
        saveLocalCollection(issue("500124"));
        Fragment collection = openTab(0);
        waitUntil(() -> count(collection) == 1);
        cell(collection, 0).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
    }

    @Test
    public void noReaderOpensOnceTheLicenceHasRunOut() throws Exception {
        // validTime is set to 0 on organisation 17483 before sign-in, so the reader signs in under
        // an expired licence.
        setRight("validTime", 0);
        signIn(1002);
        record(1, "500124");
        Fragment collection = openTab(0);
        waitUntil(() -> count(collection) == 1);
        cell(collection, 0).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog);
        // A MessageDialog appears and no activity is started.
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    @Test
    public void reopeningAMagazineResumesAtThePageLeft() throws Exception {
        signIn(1002);
        record(1, "500124");
        Fragment collection = openTab(0);
        waitUntil(() -> count(collection) == 1);
        cell(collection, 0).performClick();
        MagazineReaderActivity reader = follow(home.get(), MagazineReaderActivity.class);
        ((ViewPager) reader.findViewById(R.id.reader_pager)).setCurrentItem(2);
        reader.finish();

        cell(collection, 0).performClick();
        reader = follow(home.get(), MagazineReaderActivity.class);
        assertEquals(2, ((ViewPager) reader.findViewById(R.id.reader_pager)).getCurrentItem());
        assertEquals("3", ((TextView) reader.findViewById(R.id.reader_index)).getText().toString());
    }

    @Test
    public void aFailedLoadOffersARetry() throws Exception {
        signIn(1002);
        record(1, "500124");
        // Refusing is turned on before the tab opens, so its first load fails. Clearing it before
        // the retry tap lets the reload succeed.
        server.refuse = true;
        Fragment collection = openTab(0);
        ViewGroup error = collection.getView().findViewById(R.id.base_shelf_error_container);
        // The error container's first child must be a TextView, because its text is checked and it
        // is the view tapped to retry.
        waitUntil(() -> error.getVisibility() == View.VISIBLE && error.getChildAt(0) instanceof TextView);
        assertEquals(home.get().getString(R.string.common_data_fail_msg), ((TextView) error.getChildAt(0)).getText().toString());
        server.refuse = false;
        error.getChildAt(0).performClick();
        waitUntil(() -> count(collection) == 1);
    }
}
