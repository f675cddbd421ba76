/*
 * Robolectric tests that drive the search screen end to end against the test server held by the
 * base class. openSearch walks from the splash screen through Home to the search screen. search
 * types a keyword and presses the search button. waitForResults waits until the result adapter has
 * the expected row count and the loading overlay is gone. results, search, name and waitForResults
 * all read the activity field, so each test assigns it before calling them. history reads the
 * current user's stored search keys, which shows whether a search was recorded.
 */
package cn.com.teldadex.search;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raldavan.activity.HomeActivity;
import com.raldavan.activity.MagazineReaderActivity;
import com.raldavan.activity.SearchV3Activity;
import com.raldavan.activity.SplashActivity;
import com.raldavan.config.AppConfig2;
import com.raldavan.data.SearchHistoryManager;
import com.raldavan.model.IssueInfo;
import com.raldavan.model.instance.InstanceModel;
import com.raldavan.utils.JsonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;

import cn.com.teldadex.AppTest;
import cn.com.teldadex.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTest {
    /**
     * The search screen the helpers act on. Each test sets it, usually from openSearch, and
     * reassigns it when it reopens the screen.
     */
    private SearchV3Activity activity;

    private RecyclerView results() {
        return (RecyclerView) activity.findViewById(R.id.searchGridview);
    }

    /** After a first start, the store page's search item on Home opens the search screen. */
    private SearchV3Activity openSearch() throws Exception {
        // Splash is fully set up, then follow yields the Home activity it goes on to start.
        HomeActivity home = follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), HomeActivity.class);
        home.mViewPager.setCurrentItem(1);
        // The search menu item is clicked only after the store page's tab strip has tabs, so the
        // page has finished loading first.
        waitUntil(() -> ((TabLayout) home.findViewById(R.id.bookstorecontainer_pager_tabs)).getTabCount() > 0);
        shadowOf(home).clickMenuItem(R.id.search);
        return follow(home, SearchV3Activity.class);
    }

    /**
     * Puts the keyword into the search box as given, blanks included, and presses the search
     * button, leaving any trimming or rejection to the screen itself.
     */
    private void search(String key) {
        ((EditText) activity.findViewById(R.id.base_search_edit)).setText(key);
        activity.findViewById(R.id.base_search_search).performClick();
    }

    /**
     * A fixed 480-pixel width and the given height are measured and laid out so that a
     * RecyclerView creates child rows for getChildAt to return.
     */
    static void layout(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, height);
    }

    /** Waits until the result list shows this many rows (the request answers on another thread). */
    private void waitForResults(final int count) throws Exception {
        // Both conditions are needed, because the row count alone can match while the loading
        // overlay is still showing.
        waitUntil(() -> results().getAdapter().getItemCount() == count
                && activity.findViewById(R.id.fl_loading).getVisibility() == View.GONE);
    }

    /**
     * Lays the list out 800 pixels high before reading the title, so row is a child index and must
     * fall among the rows that fit in that height.
     */
    private String name(int row) {
        layout(results(), 800);
        return ((TextView) results().getChildAt(row).findViewById(R.id.tv_name)).getText().toString();
    }

    private List<HashMap<String, Object>> history() {
        // The one-element array lets the lambda store the list. The method returns list[0] right
        // after query, so it returns null unless the callback has already run.
        final List<HashMap<String, Object>>[] list = new List[1];
        // Queries the current user's history from offset 0.
        SearchHistoryManager.getInstance().query(AppConfig2.getUserId(), 0, l -> list[0] = l);
        return list[0];
    }

    @Test
    public void keywordFindsTheServersIssuesPageByPageAndIsRemembered() throws Exception {
        activity = openSearch();
        search("晨读");
        waitForResults(20);
        assertEquals("晨读文摘", name(0));

        // Scrolling 100000 pixels reaches the end of the list at any row height, which asks for
        // the next page. 24 rows means the second page added 4 to the first 20.
        results().scrollBy(0, 100000);
        waitForResults(24);
        // The keyword just searched is expected as the first history entry.
        assertEquals("晨读", history().get(0).get("key"));

        // Replaying the history entry searches once, so load-more then asks for page 2.
        activity = openSearch();
        ((TabLayout) activity.findViewById(R.id.search_tab)).getTabAt(3).select();
        // Selecting tab 3 shows the history container only after it has loaded, so the test waits
        // for it to become visible.
        waitUntil(() -> activity.findViewById(R.id.ll_history).getVisibility() == View.VISIBLE);
        RecyclerView tags = (RecyclerView) activity.findViewById(R.id.history_recycler_view);
        // The tag list is laid out 200 high so its first tag view exists to be clicked.
        layout(tags, 200);
        tags.getChildAt(0).performClick();
        waitForResults(20);
        results().scrollBy(0, 100000);
        waitForResults(24);
    }

    @Test
    public void blankKeywordSendsNoSearch() throws Exception {
        activity = openSearch();
        search("   ");
        // Runs all queued main-thread work, so a search posted by the click would already have
        // started before the assertions.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, results().getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.fl_loading).getVisibility());
        // An empty history shows the blank keyword was not stored either.
        assertEquals(0, history().size());
    }

    @Test
    public void articleHitOpensItsPageForAReaderAndAsksAGuestToLogIn() throws Exception {
        activity = openSearch();
        ((TabLayout) activity.findViewById(R.id.search_tab)).getTabAt(2).select();
        search("桃花");
        waitForResults(1);
        // Called only for its layout side effect, so that row 0 exists for the click below.
        name(0);
        results().getChildAt(0).performClick();
        // Still signed out at this point, so the tap brings up a dialog instead of starting an
        // activity.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // loginType 1 plus an instance built from the server's data for organisation 17483 and
        // user 1002 turns the guest into a signed-in reader.
        AppConfig2.loginType = 1;
        AppConfig2.setInstance(JsonUtils.fromJson(server.data.instanceModel(server.data.instance(17483),
                server.data.find("users", "userId", 1002), "t").toString(), InstanceModel.class));
        results().getChildAt(0).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(MagazineReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("500124", ((IssueInfo) reader.getParcelableExtra(MagazineReaderActivity.EXTRA_ISSUE_INFO)).getIssueId());
        // The article hit opens issue 500124 in the magazine reader, passing 2 as the page extra.
        assertEquals(2, reader.getIntExtra(MagazineReaderActivity.EXTRA_PAGE, 0));
    }
}
