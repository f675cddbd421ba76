/*
 * Drives the older search screens through Robolectric. A test builds a search activity with a
 * searchType extra, types a keyword and taps search, then drains the main looper and waits for the
 * result grid to fill before it checks counts and taps cards. The two helpers split that sequence
 * so a test can check a toast between the click and the wait, as the empty-keyword test does.
 * Tests sign in or enter as a guest first. One clears static AppConfig2 state before it reads that
 * state back, since static fields outlive any one activity.
 */
package cn.com.teldadex.middle;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.raldavan.activity.MagazineReaderActivity;
import com.raldavan.activity.PaperReaderSimpleActivity;
import com.raldavan.activity.SearchActivity;
import com.raldavan.activity.SearchV2Activity;
import com.raldavan.config.AppConfig2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.teldadex.AppTest;
import cn.com.teldadex.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older searches: one type (with newspapers by province) and all types at once split into tabs. */
public class MiddleSearchTest extends AppTest {

    /**
     * setup creates, starts and resumes the activity before the keyword is typed. Idling the main
     * looper after the click runs whatever the click posted there before the caller asserts. The
     * type bound lets the same helper serve SearchActivity and SearchV2Activity.
     */
    private static <T extends android.app.Activity> T search(Class<T> type, int searchType, String keyword) {
        T search = Robolectric.buildActivity(type, new Intent().putExtra("searchType", searchType)).setup().get();
        ((EditText) search.findViewById(R.id.base_search_edit)).setText(keyword);
        search.findViewById(R.id.base_search_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return search;
    }

    /**
     * Returns the grid only once at least one child view is laid out, so callers may call
     * getChildAt(0) at once. A search with no hits never meets this condition.
     */
    private static RecyclerView results(android.app.Activity search) throws Exception {
        RecyclerView grid = search.findViewById(R.id.searchGridview);
        Guest.waitUntil(() -> grid.getChildCount() > 0);
        return grid;
    }

    @Test
    public void searchOfOneTypeFindsIssuesThatOpen() throws Exception {
        Guest.signIn("13800000002", "reader02");
        SearchActivity search = search(SearchActivity.class, 1, "晨读");
        RecyclerView grid = results(search);
        // The keyword is expected to match 24 issues, and only the first card is tapped.
        assertEquals(24, grid.getAdapter().getItemCount());
        grid.getChildAt(0).findViewById(R.id.item_search_cardview).performClick();
        follow(search, MagazineReaderActivity.class);
    }

    @Test
    public void emptyKeywordIsNotSearchedAndAGuestCannotCollect() throws Exception {
        Guest.enter(server, 17483);
        SearchActivity search = search(SearchActivity.class, 1, "");
        // The empty keyword produces this toast right away, with no wait on the grid.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.base_search_edit)).setText("科学");
        search.findViewById(R.id.base_search_search).performClick();
        // results waits for the hits of the second keyword, and the subscribe control on the first
        // card is then tapped while the visitor is only a guest.
        results(search).getChildAt(0).findViewById(R.id.tv_search_subscribe).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Zero records on the server shows the guest's tap stored nothing.
        assertEquals(0, server.data.list("records").size());
    }

    @Test
    public void newspapersByProvince() throws Exception {
        Guest.enter(server, 17483);
        // Built without the search helper because type 2 is browsed through the position entry
        // rather than by keyword.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("searchType", 2)).setup().get();
        search.findViewById(R.id.base_search_position).performClick();
        RecyclerView grid = results(search);
        // The first province row is expected to read 北京. Tapping it replaces the grid's rows with
        // issue cards, which the next wait detects by the card id appearing in child 0.
        assertEquals("北京", ((TextView) grid.getChildAt(0).findViewById(R.id.item_province_text)).getText().toString());
        grid.getChildAt(0).findViewById(R.id.item_province_cardview).performClick();
        Guest.waitUntil(() -> grid.getChildAt(0).findViewById(R.id.item_search_cardview) != null);
        // The static loginType is set to 0 before the card is tapped, and the test then expects
        // the paper reader to start.
        AppConfig2.loginType = 0;
        grid.getChildAt(0).findViewById(R.id.item_search_cardview).performClick();
        follow(search, PaperReaderSimpleActivity.class);
    }

    @Test
    public void searchOfAllTypesSplitsIntoTabsAndCollectsOnTheServer() throws Exception {
        Guest.signIn("13800000002", "reader02");
        // Clears the static subscription map so the final assertNotNull can pass only if this
        // test's tap adds id 500124.
        AppConfig2.subscribeIdMap.clear();
        SearchV2Activity search = search(SearchV2Activity.class, 1, "第");
        RecyclerView grid = results(search);
        // All types together give 26 rows. Switching to the magazine tab narrows the same adapter
        // to 25, so one row belongs to another type.
        assertEquals(26, grid.getAdapter().getItemCount());
        search.findViewById(R.id.search_item_magazine).performClick();
        assertEquals(25, grid.getAdapter().getItemCount());
        grid.getChildAt(0).findViewById(R.id.tv_search_subscribe).performClick();
        // Waits for the server to hold record 500124 before it checks the local map, because the
        // collect tap goes through the server.
        Guest.waitUntil(() -> server.data.find("records", "id", "500124") != null);
        assertNotNull(AppConfig2.subscribeIdMap.get(500124));
    }
}
