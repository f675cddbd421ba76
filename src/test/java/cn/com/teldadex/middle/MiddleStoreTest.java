/*
 * Exercises the magazine and paper "more" pages of one library, plus the book intro. openLoaded
 * builds a page with more_position 0 and waits for its issue grid, and tapIssue clicks a card by
 * child index. Each test then follows the started activity or asserts that none was started. Menu
 * selections are fed in directly with RoboMenuItem, so the home item (used here as the scan entry)
 * and the search item are tested without a toolbar. The organisation a guest enters with decides
 * whether scanning goes ahead, and the connectivity shadow decides whether search does. The last
 * test checks the book intro's two tabs when there is no data.
 */
package cn.com.teldadex.middle;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raldavan.activity.BookIntroActivity;
import com.raldavan.activity.MagazineReaderActivity;
import com.raldavan.activity.MagazineStoreMoreActivity;
import com.raldavan.activity.MipcaCaptureV2Activity;
import com.raldavan.activity.PaperReaderSimpleActivity;
import com.raldavan.activity.PaperStoreMoreActivity;
import com.raldavan.activity.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.teldadex.AppTest;
import cn.com.teldadex.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older stores' "more" pages (categories and issues of one library, the scan and search entries) and the book intro. */
public class MiddleStoreTest extends AppTest {

    /**
     * Both store types take more_position 0 here. The wait guarantees at least one issue card
     * exists before tapIssue indexes into the grid.
     */
    private static <T extends AppCompatActivity> T openLoaded(Class<T> type) throws Exception {
        T more = Robolectric.buildActivity(type, new Intent().putExtra("more_position", 0)).setup().get();
        RecyclerView issues = more.findViewById(R.id.bookstore_recycleview);
        Guest.waitUntil(() -> issues.getChildCount() > 0);
        return more;
    }

    /**
     * position is a child index among laid-out views, not an adapter position, so only cards
     * currently attached can be tapped.
     */
    private static void tapIssue(AppCompatActivity more, int position) {
        RecyclerView issues = more.findViewById(R.id.bookstore_recycleview);
        issues.getChildAt(position).findViewById(R.id.item_issue_cardview).performClick();
    }

    @Test
    public void magazinesOfTheLibraryOpenAndTheScanEntryStartsTheCapture() throws Exception {
        Guest.enter(server, 17483);
        MagazineStoreMoreActivity more = openLoaded(MagazineStoreMoreActivity.class);
        // The library is expected to list 2 categories in the side list and 25 issues in the grid.
        assertEquals(2, ((ListView) more.findViewById(R.id.bookstore_listview)).getAdapter().getCount());
        assertEquals(25, ((RecyclerView) more.findViewById(R.id.bookstore_recycleview)).getAdapter().getItemCount());
        tapIssue(more, 1);
        follow(more, MagazineReaderActivity.class);

        // Camera permission is granted before the home item is selected, and the capture screen is
        // then expected to start.
        shadowOf(more.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        more.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        follow(more, MipcaCaptureV2Activity.class);
    }

    @Test
    public void expiredOrganisationCannotScan() throws Exception {
        Guest.enter(server, 20002);
        // No issues are awaited here, since only the home item is exercised. With this
        // organisation it shows a dialog and starts nothing.
        MagazineStoreMoreActivity more = Robolectric.buildActivity(MagazineStoreMoreActivity.class).setup().get();
        more.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(more).getNextStartedActivity());
    }

    @Test
    public void papersOfTheLibraryOpenAndSearchNeedsTheNetwork() throws Exception {
        Guest.enter(server, 17483);
        PaperStoreMoreActivity more = openLoaded(PaperStoreMoreActivity.class);
        tapIssue(more, 0);
        follow(more, PaperReaderSimpleActivity.class);

        ConnectivityManager cm = (ConnectivityManager) more.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, the search item is expected to show the network toast and
        // start nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        more.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        assertEquals("请打开网络！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(more).getNextStartedActivity());
    }

    @Test
    public void searchEntryOpensTheSearchOfItsType() throws Exception {
        Guest.enter(server, 17483);
        PaperStoreMoreActivity more = Robolectric.buildActivity(PaperStoreMoreActivity.class).setup().get();
        more.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        // The paper store's search entry must pass searchType 2. A missing extra reads as the
        // default 0, so this also fails if the extra is absent.
        assertEquals(2, shadowOf(more).getNextStartedActivity().getIntExtra("searchType", 0));
    }

    @Test
    public void bookIntroShowsItsIntroAndCatalogTabs() {
        // Built with no intent extras. Tapping each tab and idling the looper shows the empty
        // intro text and then the visible empty-catalog view.
        BookIntroActivity intro = Robolectric.buildActivity(BookIntroActivity.class).setup().get();
        intro.findViewById(R.id.bookintro_intro_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("暂无简介", ((TextView) intro.findViewById(R.id.base_textview)).getText().toString());
        intro.findViewById(R.id.bookintro_catalog_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, intro.findViewById(R.id.base_catalog_empty).getVisibility());
    }
}
