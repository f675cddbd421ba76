/*
 * Tests cover the reading-list ranking page of the newer Home: joining a season, the day, week and
 * season person ranks, department ranks, ended seasons, and the activities web page with its link
 * and image handling. Tests sign in through the RankTest helpers, which load the session and
 * reading-list data straight from the server, then build Home and switch to the reading-list page.
 * Private helpers find the container fragment, turn its pager, wait until the wanted rank page is
 * visible and loaded, read the user's own row under a list, and fake image taps. Assertions check
 * screen text against the server's stored rows, which some tests edit first to close season 3.
 */
package cn.com.teldadex.rank;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.raldavan.activity.ActiveOrgToPersonV2Activity;
import com.raldavan.activity.AdV2Activity;
import com.raldavan.activity.DefaultWebViewActivity;
import com.raldavan.activity.DepartmentsActivity;
import com.raldavan.activity.HomeActivity;
import com.raldavan.activity.SplashActivity;
import com.raldavan.activity.loginv2.LoginV2Activity;
import com.raldavan.activity.ScoreTaskActivity;
import com.raldavan.activity.UserRankActivity;
import com.raldavan.config.AppConfig2;
import com.raldavan.fragment.ReadingListContainerFragment;
import com.raldavan.model.ReadListData;
import com.raldavan.fragment.ReadingListDayFragment;
import com.raldavan.fragment.ReadingListSeasonFragment;
import com.raldavan.fragment.ReadingListWeekFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URL;
import java.util.Scanner;

import cn.com.teldadex.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReadingListTest extends RankTest {

    /**
     * Home holds several fragments, and this helper picks the reading-list container among them.
     * If none is found it fails the test with an AssertionError instead of returning null, so a
     * missing page is reported at the call rather than as a later NullPointerException.
     */
    private static ReadingListContainerFragment container(HomeActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ReadingListContainerFragment) {
                return (ReadingListContainerFragment) fragment;
            }
        }
        throw new AssertionError("no reading-list page");
    }

    /** The rank page of this kind, shown at this position of the reading list's pager, once loaded. */
    private static View page(ReadingListContainerFragment container, int position, Class<?> kind) throws Exception {
        ((ViewPager) container.getView().findViewById(R.id.vp_readinglist)).setCurrentItem(position);
        // The lambda can only capture effectively final locals, so a one-element array carries the
        // found view out of it.
        final View[] shown = new View[1];
        waitUntil(() -> {
            for (Fragment page : container.getChildFragmentManager().getFragments()) {
                // A page counts only when five things hold. It is of the wanted class and has the
                // user-visible hint, which tells the pager's current page apart from neighbours it
                // keeps alive. Its view exists, its list holds more than one row, and it has
                // stopped refreshing. If several match, the last one scanned wins.
                if (kind.isInstance(page) && page.getUserVisibleHint() && page.getView() != null
                        && ((RecyclerView) page.getView().findViewById(R.id.rlv_rank)).getAdapter().getItemCount() > 1
                        && !((SwipeRefreshLayout) page.getView().findViewById(R.id.sfl_rank)).isRefreshing()) {
                    shown[0] = page.getView();
                }
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    /** The user's own row below a rank page's list. */
    private static View own(View page) {
        // The own row is taken as the page root's last child, which needs the root to be a
        // ViewGroup with that row added last.
        return ((android.view.ViewGroup) page).getChildAt(((android.view.ViewGroup) page).getChildCount() - 1);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void joinsTheSeasonFromTheJoinPanel() throws Exception {
        // User 1006 starts outside season 3, which is why the join panel is shown.
        signIn("13800000006", "reader06");
        HomeActivity home = openReadingList();
        View root = container(home).getView();
        waitUntil(() -> root.findViewById(R.id.fl_readinglist_join).getVisibility() == View.VISIBLE);
        assertEquals("春季阅读赛", text(root, R.id.tv_readinglist_join_title));

        root.findViewById(R.id.btn_readinglist_join).performClick();

        // A readType of 1 marks the joined state. Only after it changes is the in-season panel
        // checked.
        waitUntil(() -> AppConfig2.readType == 1);
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_readinglist_ing).getVisibility());
        boolean joined = false;
        // Every seasonScores row is scanned, and |= keeps joined true once any row pairs user 1006
        // with season 3.
        for (JsonElement row : server.data.list("seasonScores")) {
            joined |= row.getAsJsonObject().get("userId").getAsInt() == 1006 && row.getAsJsonObject().get("seasonId").getAsInt() == 3;
        }
        assertTrue(joined);
        // The points menu item shows only after joining. Its action view, not the menu item, takes
        // the click that opens ScoreTaskActivity.
        MenuItem score = ((Toolbar) home.findViewById(R.id.common_toolbar)).getMenu().findItem(R.id.getscore);
        waitUntil(score::isVisible);
        MenuItemCompat.getActionView(score).performClick();
        follow(home, ScoreTaskActivity.class);
    }

    @Test
    public void joiningASeasonTheServerHasClosedKeepsTheJoinPanel() throws Exception {
        signIn("13800000006", "reader06");
        View root = container(openReadingList()).getView();
        waitUntil(() -> root.findViewById(R.id.fl_readinglist_join).getVisibility() == View.VISIBLE);
        // Season 3 is closed on the server only after the join panel is already showing, so the
        // join request is refused while the screen still offers it. readType then stays 0 and the
        // panel remains.
        server.data.find("seasons", "seasonId", 3).addProperty("end", 1000);
        root.findViewById(R.id.btn_readinglist_join).performClick();
        waitUntil(() -> "请再试一次".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, AppConfig2.readType);
        assertEquals(View.VISIBLE, root.findViewById(R.id.fl_readinglist_join).getVisibility());
    }

    @Test
    public void aSeasonPastItsEndAsksNoRanking() throws Exception {
        signIn("13800000001", "reader01");
        // The session's reading-list data is swapped for a season with start 1000 and end 2000,
        // both in the past. The page then shows the season-ended toast instead of a ranking.
        AppConfig2.readListData = new Gson().fromJson("{\"seasonId\":3,\"start\":1000,\"end\":2000}", ReadListData.class);
        container(openReadingList());
        waitUntil(() -> "赛季已经结束，请重新打开应用查看赛季".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void dayWeekAndSeasonRanksListTheServersRanksWithTheUsersOwnRow() throws Exception {
        signIn("13800000001", "reader01");
        ReadingListContainerFragment container = container(openReadingList());
        // Expected own-row scores for day, week and season, in the pager order 0, 1, 2 that the
        // loop also uses for kinds.
        int[] own = {10, 40, 120};
        Class<?>[] kinds = {ReadingListDayFragment.class, ReadingListWeekFragment.class, ReadingListSeasonFragment.class};
        for (int type = 0; type < 3; type++) {
            View page = page(container, type, kinds[type]);
            RecyclerView list = page.findViewById(R.id.rlv_rank);
            assertEquals(4, list.getAdapter().getItemCount());
            assertEquals("读者四号", row(list, 1, R.id.tv_name));
            // row() returns "medal" when the rank number view is hidden, so the top-ranked reader
            // at position 1 shows a medal instead of a number.
            assertEquals("medal", row(list, 1, R.id.tv_rank_num));
            assertEquals("读者一号", row(list, 3, R.id.tv_name));
            // The own row below the list names the signed-in reader too, apart from the list entry
            // at position 3.
            assertEquals("读者一号", text(own(page), R.id.tv_name));
            assertEquals(String.valueOf(own[type]), text(own(page), R.id.tv_score));
        }
    }

    @Test
    public void departmentRankingOpensTheDepartmentsMembersAndSubDepartments() throws Exception {
        signIn("13800000001", "reader01");
        HomeActivity home = openReadingList();
        ReadingListContainerFragment container = container(home);
        // The day page is awaited first, so the container has finished loading before the group
        // button switches it to department ranks.
        page(container, 0, ReadingListDayFragment.class);
        home.mReadingGroupRb.performClick();
        // In department mode, pager position 0 holds a season-kind fragment, and the search waits
        // for that kind.
        View page = page(container, 0, ReadingListSeasonFragment.class);
        RecyclerView list = page.findViewById(R.id.rlv_rank);
        assertEquals("技术部", row(list, 1, R.id.tv_name));
        assertEquals("200", row(list, 1, R.id.tv_score));
        assertEquals("135", row(list, 2, R.id.tv_score));
        assertEquals("阅览部", text(own(page), R.id.tv_name));
        assertEquals("135", text(own(page), R.id.tv_score));

        // Tapping the department's own row opens UserRankActivity. Its first tab lists the
        // department's two members.
        own(page).performClick();
        UserRankActivity depart = follow(home, UserRankActivity.class);
        RecyclerView members = depart.findViewById(R.id.rl_history_rank_list);
        waitUntil(() -> members.getAdapter().getItemCount() == 2);
        assertEquals("读者五号", row(members, 0, R.id.tv_name));
        assertEquals("120", row(members, 1, R.id.tv_score));
        ((TabLayout) depart.findViewById(R.id.tab_readinglist)).getTabAt(1).select();
        // The second tab swaps the list to sub-departments, one in this data.
        waitUntil(() -> members.getAdapter().getItemCount() == 1);
        assertEquals("少儿组", row(members, 0, R.id.tv_name));
    }

    @Test
    public void withoutADepartmentTheDepartmentRankingAsksToSetOne() throws Exception {
        signIn("13800000001", "reader01");
        // A departId of 0 counts as having no department.
        AppConfig2.getUserInfo().setDepartId(0);
        HomeActivity home = openReadingList();
        View root = container(home).getView();
        // The wait for the in-season panel makes sure the page has settled before the group button
        // is pressed.
        waitUntil(() -> root.findViewById(R.id.ll_readinglist_ing).getVisibility() == View.VISIBLE);
        home.mReadingGroupRb.performClick();
        // With no department, the group view shows fl_noDepart, and its link starts
        // DepartmentsActivity.
        assertEquals(View.VISIBLE, root.findViewById(R.id.fl_noDepart).getVisibility());
        root.findViewById(R.id.tv_setdepartmens).performClick();
        assertEquals(DepartmentsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterAFreshStartAnEndedSeasonShowsTheUsersLastRanking() throws Exception {
        // Season 3 is closed before the fresh start, so the start-up through the splash and ad
        // loads an ended season. The page then shows the user's last ranking instead of a live
        // one.
        server.data.find("seasons", "seasonId", 3).addProperty("end", 1000);
        View root = container(showPage(startSignedIn("13800000001", "reader01"), R.string.tab_reading_list)).getView();
        // The rank text ends with the rank number, so ending in 1 means the ended-season card has
        // been filled.
        waitUntil(() -> text(root, R.id.tv_rank_person_child).endsWith("1"));
        assertEquals("S2赛季已经结束，您的排名如下：", text(root, R.id.tv_season_name));
        assertEquals(View.VISIBLE, root.findViewById(R.id.srl_readinglist_end).getVisibility());
        assertEquals("阅览部", text(root, R.id.tv_item_depart_name));
    }

    /** The activities page of Home, once it has asked for its page. */
    private static WebView activitiesPage(HomeActivity home) throws Exception {
        WebView web = showPage(home, R.string.tab_activities).findViewById(R.id.webView);
        // The page loads its URL asynchronously, so the helper waits until the shadow records a
        // loaded URL.
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        return web;
    }

    @Test
    public void anOrganisationsActivitiesPageComesFromTheServerAndShowsItsTitleOnHome() throws Exception {
        HomeActivity home = startSignedIn("13800000001", "reader01");
        WebView web = activitiesPage(home);
        // The expected URL is built on the test server's base URL with the organisation id 20001.
        // Reading it directly must return the activity's content.
        String page = server.baseUrl() + "/wk3.reader.example/?id=20001&theme=2E7D32!#/activity";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // With the \A delimiter, Scanner returns the whole stream as one token.
        assertTrue(new Scanner(new URL(page).openStream(), "UTF-8").useDelimiter("\\A").next().contains("读书月征文"));

        // A title reported through the chrome client replaces the toolbar title on Home.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "读书月活动");
        assertEquals("读书月活动", text(home.findViewById(R.id.common_toolbar), R.id.common_toolbar_title_tv));

        // A link on the page to its own site opens in the page; one to another site, in the plain web page screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "/wk3.reader.example/rules.html");
        assertEquals(server.baseUrl() + "/wk3.reader.example/rules.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/");
        // The external link leaves the last loaded URL unchanged, so the web view did not load it,
        // and DefaultWebViewActivity receives it instead.
        assertEquals(server.baseUrl() + "/wk3.reader.example/rules.html", shadowOf(web).getLastLoadedUrl());
        DefaultWebViewActivity outside = follow(home, DefaultWebViewActivity.class);
        assertEquals("https://example.org/", shadowOf((WebView) outside.findViewById(R.id.wv_default)).getLastLoadedUrl());
    }

    /** Taps an image on the page, as the page's WebView reports it under the finger. */
    private static void tapImage(WebView web) {
        // The shadow reports an image hit at a relative path, which is what the page's touch
        // handling reads on release.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "poster/1.jpg"));
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state, so this is
        // a bare ACTION_UP at point 10,10.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void aPersonWithABoundPhoneTapsAnImageAndAnOrganisationAccountIsAskedToBindOne() throws Exception {
        HomeActivity home = startSignedIn("13800000001", "reader01");
        tapImage(activitiesPage(home));
        // A person whose phone is bound can tap the image, and no screen opens.
        assertNull(shadowOf(home).getNextStartedActivity());

        // cleanInstance drops the session, so the splash goes straight to a guest Home without the
        // ad.
        AppConfig2.cleanInstance();
        HomeActivity guestHome = follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), HomeActivity.class);
        click(guestHome, R.id.myself_headlayout);
        LoginV2Activity login = follow(guestHome, LoginV2Activity.class);
        // Fragment index 1 of the login screen is the organisation login form with the auth-code
        // field.
        View org = login.getSupportFragmentManager().getFragments().get(1).getView();
        ((EditText) org.findViewById(R.id.met_loginv2_org_authcode)).setText("EAST2024");
        org.findViewById(R.id.btn_loginv2_orglogin).performClick();
        AdV2Activity ad = follow(login, AdV2Activity.class);
        // An organisation login goes through the ad screen. Skipping it reaches Home.
        ad.findViewById(R.id.tv_ad_skip).performClick();
        HomeActivity orgHome = follow(ad, HomeActivity.class);
        tapImage(activitiesPage(orgHome));
        // For an organisation account, the same tap asks for a phone to be bound and opens
        // ActiveOrgToPersonV2Activity.
        assertEquals("请绑定手机号", ShadowToast.getTextOfLatestToast());
        follow(orgHome, ActiveOrgToPersonV2Activity.class);
    }
}
