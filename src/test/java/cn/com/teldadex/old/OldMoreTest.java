/*
 * Runs the old search, scan result, message list, feedback form and push page against the test
 * server. Each test builds its activity directly and waits on view state or on the server's stored
 * data. The search and message lists are GridViews read through their adapters: the search row is
 * built with getView to reach its join button, and the message grid is the refreshable view inside
 * a PullToRefreshGridView. Downloads are checked with OldReadingTest.downloaded, and shelf entries
 * through RequestManager for the current AppConfig user id.
 */
package cn.com.teldadex.old;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;

import cn.com.teldadex.AppTest;
import cn.com.teldadex.R;

import com.raldavan.activity.HomeActivity;
import com.raldavan.activity.RaldavanFeedBackActivity;
import com.raldavan.activity.RaldavanFindPasswordActivity;
import com.raldavan.activity.RaldavanHomeActivity;
import com.raldavan.activity.RaldavanMessageDetailActivity;
import com.raldavan.activity.RaldavanMessageListActivity;
import com.raldavan.activity.RaldavanPushMessageActivity;
import com.raldavan.activity.RaldavanReaderMainActivity;
import com.raldavan.activity.RaldavanScanResultActivity;
import com.raldavan.activity.RaldavanSearchActivity;
import com.raldavan.app.AppConfig;
import com.raldavan.message.RequestManager;
import com.raldavan.widget.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static cn.com.teldadex.old.OldAccountTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old search, scan result, messages, feedback and push page against the server. */
public class OldMoreTest extends AppTest {

    @Test
    public void searchFindsIssuesThatGoOnTheShelfAndOpen() throws Exception {
        RaldavanSearchActivity search = Robolectric.buildActivity(RaldavanSearchActivity.class).setup().get();
        click(search, R.id.search_action);
        // Searching with no key shows the search_content_null toast.
        assertEquals(search.getString(R.string.search_content_null), ShadowToast.getTextOfLatestToast());

        type(search, R.id.search_et_key, "科学");
        click(search, R.id.search_action);
        GridView grid = (GridView) search.findViewById(R.id.searchGridview);
        // The keyword is expected to match exactly one issue. The wait covers both the adapter
        // being set and it being filled.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // getView builds the row outside the layout, so the join button can be tapped whether or
        // not the grid has laid the row out. The current user's first shelf entry must then be
        // magazine 5002.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_search_join).performClick();
        assertEquals(5002, RequestManager.getInstance().load(AppConfig.getUserId()).get(0).magazineid);
        // performItemClick with a null view at row 0 is enough to reach the grid's item listener,
        // which starts the reader.
        grid.performItemClick(null, 0, 0);
        assertEquals(RaldavanReaderMainActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scanShowsTheIssueAndDownloadsIt() throws Exception {
        RaldavanScanResultActivity scan = Robolectric.buildActivity(RaldavanScanResultActivity.class,
                new Intent().putExtra("result", "http://qr.readerhub.example/s?qrid=8001")).setup().get();
        // The image container turns visible once the qrid lookup succeeds. Download is then
        // tapped, and the test waits for the download row to reach 100.
        waitUntil(() -> scan.findViewById(R.id.scan_result_image_container).getVisibility() == View.VISIBLE);
        assertEquals("晨读文摘", text(scan, R.id.scan_result_name));
        click(scan, R.id.scan_result_download);
        waitUntil(OldReadingTest::downloaded);

        RaldavanScanResultActivity unknown = Robolectric.buildActivity(RaldavanScanResultActivity.class,
                new Intent().putExtra("result", "http://qr.readerhub.example/s?qrid=9999")).setup().get();
        // An unknown qrid shows the text view and keeps the image container gone.
        waitUntil(() -> unknown.findViewById(R.id.scan_result_textview).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, unknown.findViewById(R.id.scan_result_image_container).getVisibility());
    }

    @Test
    public void messagesAreReadAndCleared() throws Exception {
        signIn(1002);
        AppConfig.useMainUser();
        RaldavanMessageListActivity list = Robolectric.buildActivity(RaldavanMessageListActivity.class).setup().get();
        GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.messagelist_listview)).getRefreshableView();
        // Two messages are expected. Opening the first shows its title, and the server records one
        // read.
        waitUntil(() -> grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 0, 0);
        RaldavanMessageDetailActivity detail = follow(list, RaldavanMessageDetailActivity.class);
        assertEquals("欢迎使用", text(detail, R.id.catalog_title));
        waitUntil(() -> server.data.list("messageReads").size() == 1);

        // The title bar's config button asks to clear, and the dialog's confirm is tapped. The
        // server's oldClearedMessages must then hold 2 entries and the empty-text container shows.
        // A second clear only toasts message_record_clear_null.
        click(list, R.id.base_tv_config);
        ShadowDialog.getLatestDialog().findViewById(R.id.clear_cache_dialog_confirm).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        waitUntil(() -> server.data.root.has("oldClearedMessages") && server.data.root.getAsJsonObject("oldClearedMessages").size() == 2);
        assertEquals(View.VISIBLE, list.findViewById(R.id.messagelist_text_container).getVisibility());
        click(list, R.id.base_tv_config);
        assertEquals(list.getString(R.string.message_record_clear_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackFromTheDrawerReachesTheServer() throws Exception {
        signIn(1002);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, R.id.my_feedback);
        RaldavanFeedBackActivity feedback = follow(home, RaldavanFeedBackActivity.class);
        // The form is reached by child index inside the fragment's root: child 1 is cast to the
        // text field and child 2 is clicked to send. Reordering that layout breaks the loop.
        ViewGroup form = (ViewGroup) feedback.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        for (String message : new String[]{"字太小", "想看更多期刊"}) {
            ((EditText) form.getChildAt(1)).setText(message);
            form.getChildAt(2).performClick();
        }
        // Both messages are sent in turn before the wait. The server list must hold exactly 2
        // entries containing both texts.
        waitUntil(() -> server.data.root.has("feedback") && server.data.list("feedback").size() == 2);
        String received = server.data.list("feedback").toString();
        assertTrue(received.contains("字太小") && received.contains("想看更多期刊"));
    }

    @Test
    public void pushPageShowsTheLinkAndGoesHome() throws Exception {
        // The URL points at the test server. The page must load exactly this URL into the WebView
        // that is the scroll view's first child.
        String url = server.baseUrl() + "/push/news.html";
        RaldavanPushMessageActivity push = Robolectric.buildActivity(RaldavanPushMessageActivity.class,
                new Intent().putExtra("url", url)).setup().get();
        ScrollView scroll = (ScrollView) push.findViewById(R.id.about_scroller_container);
        assertEquals(url, shadowOf((android.webkit.WebView) scroll.getChildAt(0)).getLastLoadedUrl());
        // Back on the push page starts RaldavanHomeActivity.
        push.onBackPressed();
        assertEquals(RaldavanHomeActivity.class.getName(), shadowOf(push).getNextStartedActivity().getComponent().getClassName());

        // The find-password page only has its title and the shown next-step button checked.
        RaldavanFindPasswordActivity find = Robolectric.buildActivity(RaldavanFindPasswordActivity.class).setup().get();
        assertEquals(find.getString(R.string.password_find), text(find, R.id.base_tv_title));
        assertTrue(find.findViewById(R.id.find_pw_next_step).isShown());
    }
}
