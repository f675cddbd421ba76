/*
 * Drives the book store screens under Robolectric against the test server. Each test first picks
 * an identity: signIn logs a person in (loginType 1), and enterAsGuest enters an organisation
 * instance (loginType 2). Both write into the static AppConfig2 state the app reads, and must run
 * before HomeActivity or BookStoreMoreActivity is built. The tests then wait for lists to fill,
 * tap cards, buttons or bridge messages, and check the activity started, the dialog or toast
 * shown, or what the server stored. Helpers find fragments by class, reach tile rows and issue
 * cards, and read the shelf and the H5 page straight from the server over Retrofit or OkHttp, so
 * results are checked apart from the UI.
 */
package cn.com.teldadex.store;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavan.activity.AudioActivity;
import com.raldavan.activity.BookStoreMoreActivity;
import com.raldavan.activity.DefaultWebViewActivity;
import com.raldavan.activity.EpubReaderActivity;
import com.raldavan.activity.HomeActivity;
import com.raldavan.activity.LibraryContentWebViewActivity;
import com.raldavan.activity.MagazineReaderActivity;
import com.raldavan.activity.PaperReaderSimpleActivity;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.Constants;
import com.raldavan.dialog.LoginDialog;
import com.raldavan.fragment.BookShelfFragment;
import com.raldavan.fragment.BookStoreContainerFragment;
import com.raldavan.fragment.BookStoreNativeV3Fragment;
import com.raldavan.fragment.BookStoreWebViewFragment;
import com.raldavan.fragment.CollectionFragment;
import com.raldavan.model.BookStoreTileModel;
import com.raldavan.model.Category;
import com.raldavan.model.IssueInfo;
import com.raldavan.model.ResourceListModel;
import com.raldavan.model.instance.LibraryListModel;
import com.raldavan.utils.PrefsUtils;
import com.raldavan.widget.MessageDialog;
import com.raldavan.widget.SubscribeDialogFragment;

import org.byteam.superadapter.SuperAdapter;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.teldadex.AppTest;
import cn.com.teldadex.R;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stores: library pages, "more" pages, collecting issues and opening them under the rights checks. */
public class StoreTest extends AppTest {

    @Before
    public void freshStore() {
        // Static fields outlive each test's activities in the same JVM, so the fragment's
        // initialized flag and the subscribe id map are reset before every test. Without this, a
        // test could start with the store state or map entries of the one before.
        BookStoreNativeV3Fragment.initialized = false;
        AppConfig2.subscribeIdMap.clear();
    }

    /**
     * Uses the same Retrofit login call as the app and blocks on toBlocking().first(), so
     * AppConfig2 holds the person before any activity exists. recommendShown goes into the
     * per-user subscribe key: the test that passes false expects the subscribe dialog to appear,
     * and the others pass true.
     */
    private void signIn(String mobile, String password, boolean recommendShown) {
        AppConfig2.setInstance(RetrofitManager.getService().loginToPerson("uc/login", mobile, password, "4", 1, 86).toBlocking().first().data);
        AppConfig2.loginType = 1;
        // The key is the template with {useid} replaced by the signed-in id; the last test reads
        // the same key back for user 1002.
        PrefsUtils.putBoolean(Constants.SUBSCRIBE_KEY_TEMPLATE.replace("{useid}", "" + AppConfig2.getUserId()), recommendShown);
    }

    /**
     * Enters an organisation instance by its id with no person account. loginType 2 is what the
     * guest test relies on to get the login dialog instead of a reader.
     */
    private void enterAsGuest(String instanceId) {
        AppConfig2.setInstance(RetrofitManager.getService().loginToOrgForId("api/orgInstanceInfo", "4", instanceId).toBlocking().first().data);
        AppConfig2.loginType = 2;
    }

    /** The rows of the home screen's store showing the library of this tab, once they have their issues. */
    public static RecyclerView storeRows(HomeActivity home, int tab) throws Exception {
        BookStoreContainerFragment store = find(home.getSupportFragmentManager().getFragments(), BookStoreContainerFragment.class);
        store.mViewPager.setCurrentItem(tab);
        Fragment page = ((FragmentPagerAdapter) store.mViewPager.getAdapter()).getItem(tab);
        final RecyclerView rows = page.getView().findViewById(R.id.rv_bookstore_tile);
        // Waits on both levels: at least one tile row, and at least one issue card inside the
        // first row. Checking only the outer list could return before the issues arrive.
        waitUntil(() -> rows.getChildCount() > 0 && ((RecyclerView) rows.getChildAt(0).findViewById(R.id.rv_bookstore_tail_content)).getChildCount() > 0);
        return rows;
    }

    /**
     * Reads the models behind the rows, not their views. An adapter that is not a SuperAdapter
     * throws ClassCastException here.
     */
    private static List<BookStoreTileModel> data(RecyclerView rows) {
        return ((SuperAdapter<BookStoreTileModel>) rows.getAdapter()).getData();
    }

    /**
     * Returns the first fragment of the type in list order. With none, it fails the test with an
     * AssertionError naming the type, so callers never get null.
     */
    private static <T> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * position is a child index among the views the RecyclerView has laid out, not an adapter
     * position, so it only reaches cards on screen.
     */
    private static View issueCard(RecyclerView list, int position) {
        return list.getChildAt(position).findViewById(R.id.item_issue_cardview);
    }

    /**
     * library is an index into AppConfig2's library list. categoryId is matched against the
     * server's category list for that library's type and id.
     */
    private BookStoreMoreActivity morePage(int library, String categoryId) throws Exception {
        LibraryListModel model = AppConfig2.getLibraryList().get(library);
        Category category = null;
        for (Category c : RetrofitManager.getService().getCategoryListV2("resource/categoryList", "17483", model.getType(), "" + model.getId(), "0").toBlocking().first().data) {
            // The loop keeps the last category whose id matches. With no match, category stays
            // null and is still put into the intent.
            category = categoryId.equals(c.getId()) ? c : category;
        }
        Intent intent = new Intent(RuntimeEnvironment.application, BookStoreMoreActivity.class);
        intent.putExtra("librarymodel_more", model).putExtra("category_more", category);
        // setup() takes the activity through create, start and resume. The wait then holds until
        // the list has laid out at least one card.
        final BookStoreMoreActivity more = Robolectric.buildActivity(BookStoreMoreActivity.class, intent).setup().get();
        waitUntil(() -> ((RecyclerView) more.findViewById(R.id.rv_bookstore_more)).getChildCount() > 0);
        return more;
    }

    private static RecyclerView list(FragmentActivity activity) {
        return activity.findViewById(R.id.rv_bookstore_more);
    }

    @Test
    public void storePageListsTheLibrarysCategoriesAndIssues() throws Exception {
        enterAsGuest("17483");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.bookstorecontainer_pager_tabs);
        assertEquals("精选", tabs.getTabAt(0).getText());
        assertEquals("期刊", tabs.getTabAt(1).getText());
        // The last tab is read through getTabCount() - 1, so the check holds however many tabs lie
        // between.
        assertEquals("更多有声", tabs.getTabAt(tabs.getTabCount() - 1).getText());

        // Tab 1 is the 期刊 tab. Its first row is expected to hold 25 issues, the first of them
        // 科学世界.
        List<BookStoreTileModel> rows = data(storeRows(home, 1));
        assertEquals("文摘杂志", rows.get(0).getCatalog().getName());
        assertEquals("有声期刊", rows.get(1).getCatalog().getName());
        assertEquals(25, rows.get(0).getIssueInfoList().size());
        assertEquals("科学世界", rows.get(0).getIssueInfoList().get(0).getResourceName());
    }

    @Test
    public void morePageListsTheCategoryAndSwitchesToGrid() throws Exception {
        enterAsGuest("17483");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView rows = storeRows(home, 1);
        // The first row's more link is expected to start BookStoreMoreActivity for that row's
        // category, which follow hands back.
        rows.getChildAt(0).findViewById(R.id.tv_bookstore_tail_more).performClick();
        final BookStoreMoreActivity more = follow(home, BookStoreMoreActivity.class);
        // 25 is the issue count the first test saw in this row, so the more page is expected to
        // list the whole category.
        waitUntil(() -> list(more).getAdapter().getItemCount() == 25);
        assertEquals("文摘杂志  全部", ((TextView) more.findViewById(R.id.common_toolbar_title_tv)).getText().toString());
        GridLayoutManager layout = (GridLayoutManager) list(more).getLayoutManager();
        // The list starts with one span per row. The menu_list item makes it three.
        assertEquals(1, layout.getSpanCount());

        shadowOf(more).clickMenuItem(R.id.menu_list);
        assertEquals(3, layout.getSpanCount());
        // This waits until the cards are really re-laid out narrower than half the list, not just
        // until the span count changes.
        waitUntil(() -> list(more).getChildAt(0).getWidth() < list(more).getWidth() / 2);
    }

    @Test
    public void collectingOneIssuePutsItOnTheUsersShelf() throws Exception {
        signIn("13800000002", "reader02", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView rows = storeRows(home, 1);
        IssueInfo issue = data(rows).get(0).getIssueInfoList().get(0);
        RecyclerView row = rows.getChildAt(0).findViewById(R.id.rv_bookstore_tail_content);
        final TextView button = row.getChildAt(0).findViewById(R.id.item_subscribe);
        assertEquals("+ 收藏", button.getText().toString());

        // With server.refuse set, the first tap's request is expected to fail. After settle() the
        // button must still read + 收藏, so a failed collect must not leave the card marked.
        server.refuse = true;
        button.performClick();
        settle();
        // The card's button is looked up again after settle(), in case the list rebound its views.
        final TextView again = row.getChildAt(0).findViewById(R.id.item_subscribe);
        assertEquals("+ 收藏", again.getText().toString());
        server.refuse = false;
        again.performClick();
        // The label is checked right after the tap, before any wait. The shelf wait that follows
        // then polls until the server holds the issue.
        assertEquals("已收藏", again.getText().toString());
        waitUntil(() -> shelf().contains(issue.getIssueId()));
    }

    /** The issue ids of the signed-in user's collection, as the shelf loads them. */
    private static List<String> shelf() {
        // Queries the server directly with the current token, so the result is what the server
        // stored, not what the app shows. Magazine ids come first, then book ids.
        ResourceListModel lists = RetrofitManager.getService().getPersonDataV2("uc/userInfoList", AppConfig2.getUserToken(), "1,2,3,4,5", 1)
                .toBlocking().first().data;
        List<String> ids = new ArrayList<>();
        for (IssueInfo issue : lists.getMagazines()) {
            ids.add(issue.getIssueId());
        }
        for (IssueInfo issue : lists.getBooks()) {
            ids.add(issue.getIssueId());
        }
        return ids;
    }

    @Test
    public void recommendDialogSubscribesAllCheckedIssuesOnce() throws Exception {
        signIn("13800000002", "reader02", false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BookStoreContainerFragment store = find(home.getSupportFragmentManager().getFragments(), BookStoreContainerFragment.class);
        // A one-element array lets the lambda store the dialog it finds, because a lambda may only
        // read effectively final locals.
        final SubscribeDialogFragment[] dialog = new SubscribeDialogFragment[1];
        waitUntil(() -> {
            for (Fragment page : store.getChildFragmentManager().getFragments()) {
                // Each pass keeps a dialog already found; otherwise it looks for the
                // subscribefragment tag in the child manager of every store page. So the test does
                // not depend on which page shows it.
                dialog[0] = dialog[0] != null ? dialog[0] : (SubscribeDialogFragment) page.getChildFragmentManager().findFragmentByTag("subscribefragment");
            }
            return dialog[0] != null;
        });
        Fragment collection = find(find(home.getSupportFragmentManager().getFragments(), BookShelfFragment.class)
                .getChildFragmentManager().getFragments(), CollectionFragment.class);
        // Before confirming, the collection page must show its error container. The later wait for
        // the grid then proves a change that came after the subscribe.
        waitUntil(() -> collection.getView().findViewById(R.id.base_shelf_error_container).getVisibility() == View.VISIBLE);
        dialog[0].confirmButton.performClick();

        // 3 issues, 700101 among them, are expected on the server after confirming. The wait
        // repeats the server query until they have all arrived.
        waitUntil(() -> shelf().size() == 3);
        assertTrue(shelf().contains("700101"));
        // The confirm button of the dialog shown after subscribing is pressed. The collection grid
        // must then become visible with the same 3 items.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        RecyclerView grid = collection.getView().findViewById(R.id.base_shelf_recyclerview);
        waitUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getItemCount() == 3);
        // User 1002 on the server must get subscribeFlag "1", and the local per-user key must
        // become true. Together they mark the recommendation as done once.
        waitUntil(() -> server.data.find("users", "userId", 1002).has("subscribeFlag"));
        assertEquals("1", server.data.find("users", "userId", 1002).get("subscribeFlag").getAsString());
        assertTrue(PrefsUtils.getBoolean(Constants.SUBSCRIBE_KEY_TEMPLATE.replace("{useid}", "1002"), false));
    }

    @Test
    public void tappedIssueOpensInTheReaderOfItsType() throws Exception {
        signIn("13800000002", "reader02", true);
        // Each row holds a library index, a category id, a card position and the expected reader
        // class. For example, library 0, category 102, card 0 expects AudioActivity. In library 0,
        // category 101 gives EpubReaderActivity for card 0 but MagazineReaderActivity for card 1,
        // so the reader depends on the issue, not only the category.
        String[][] cases = {{"0", "102", "0", AudioActivity.class.getName()}, {"1", "201", "0", PaperReaderSimpleActivity.class.getName()},
                {"0", "101", "0", EpubReaderActivity.class.getName()}, {"0", "101", "1", MagazineReaderActivity.class.getName()}};
        for (String[] c : cases) {
            BookStoreMoreActivity more = morePage(Integer.parseInt(c[0]), c[1]);
            issueCard(list(more), Integer.parseInt(c[2])).performClick();
            // getNextStartedActivity takes the intent the tap started from the shadow, so each
            // case reads only its own.
            assertEquals(c[3], shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void guestIsAskedToSignInAndExpiredOrganisationIsStopped() throws Exception {
        enterAsGuest("17483");
        BookStoreMoreActivity more = morePage(0, "101");
        issueCard(list(more), 0).performClick();
        // A guest tap must show only the LoginDialog; a null next activity proves no reader was
        // started.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertNull(shadowOf(more).getNextStartedActivity());

        // Organisation 20002 with loginType 1 is expected to give a valid time of 0. The tap then
        // shows a MessageDialog naming the organisation's contact and still starts nothing.
        AppConfig2.setInstance(RetrofitManager.getService().loginToOrgForId("api/orgInstanceInfo", "4", "20002").toBlocking().first().data);
        AppConfig2.loginType = 1;
        assertEquals(0, AppConfig2.getValidTime());
        issueCard(list(more), 0).performClick();
        Dialog expired = ShadowDialog.getLatestDialog();
        assertTrue(expired instanceof MessageDialog);
        assertTrue(((TextView) expired.findViewById(R.id.dialog_message)).getText().toString().contains("赵老师"));
        assertNull(shadowOf(more).getNextStartedActivity());
    }

    @Test
    public void offlineTapOnlyShowsTheNetworkToast() throws Exception {
        signIn("13800000002", "reader02", true);
        BookStoreMoreActivity more = morePage(0, "101");
        ConnectivityManager cm = (ConnectivityManager) more.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself as offline. The tap must show only the
        // network toast and start no activity.
        shadowOf(cm).setActiveNetworkInfo(null);
        issueCard(list(more), 0).performClick();
        assertEquals("请打开网络！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(more).getNextStartedActivity());
    }

    @Test
    public void serverPagesCategoriesAndAnswersCounts() {
        // Checks the server on its own. The count call reports 25 for category 101, the paged call
        // with these arguments returns 4 items for category 1011, and the category list for
        // library id 99 answers code 1.
        assertEquals(25, RetrofitManager.getService().getCategoryIssueListCountV2("resource/categoryIssuesCount", 1, "101", "17483")
                .toBlocking().first().data.getTotalNum());
        assertEquals(4, RetrofitManager.getService().getCategoryIssueListV2("resource/categoryIssues", 1, "1011", "17483", 3, 10)
                .toBlocking().first().data.size());
        assertEquals(1, RetrofitManager.getService().getCategoryListV2("resource/categoryList", "17483", 1, "99", "0")
                .toBlocking().first().code);
    }

    /** The lines that the store's H5 page shows, as its browser would: the part of the page that its address's #route names. */
    private static Elements webPageLines(BookStoreWebViewFragment page) throws Exception {
        // Robolectric's WebView does not fetch or render pages, so the helper downloads the last
        // loaded URL itself.
        String url = shadowOf((WebView) page.getView().findViewById(R.id.library_webView)).getLastLoadedUrl();
        // The route is everything after the first #; for example, a URL ending in #home gives
        // home. A URL with no # gives the empty route.
        String route = url.contains("#") ? url.substring(url.indexOf('#') + 1) : "";
        // try-with-resources closes the OkHttp response, and its body, on every path out of the
        // loop.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            for (Element part : Jsoup.parse(response.body().string()).select("[data-route]")) {
                // Only the element whose data-route equals the route counts. Its p elements with
                // data-message are what the page would show. With no match, the helper fails
                // naming the URL.
                if (part.attr("data-route").equals(route)) {
                    return part.select("p[data-message]");
                }
            }
        }
        throw new AssertionError("no part for " + url);
    }

    private static BookStoreWebViewFragment webPage(HomeActivity home) {
        BookStoreContainerFragment store = find(home.getSupportFragmentManager().getFragments(), BookStoreContainerFragment.class);
        // Both finds fail with an AssertionError if the home screen has no store container, or the
        // container has no web page child.
        return find(store.getChildFragmentManager().getFragments(), BookStoreWebViewFragment.class);
    }

    @Test
    public void storeWebPageOffersTheOrganisationsOwnLibraries() throws Exception {
        enterAsGuest("20001");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Organisation 20001 is expected to get the H5 store, and its lines are compared in order.
        assertEquals(Arrays.asList("晨读文摘 2023年第24期", "科学世界 2024年第2期", "历史故事 第一集"), webPageLines(webPage(home)).eachText());

        // An image of the page that fails to load leaves the page shown; a link to another site opens in the plain web page screen.
        View page = webPage(home).getView();
        WebView web = page.findViewById(R.id.library_webView);
        String shown = shadowOf(web).getLastLoadedUrl();
        // WebResourceRequest is an interface, so a dynamic proxy implements it and answers false
        // to every call. isForMainFrame() is therefore false, marking the failure as one of a page
        // resource, and the error argument is null.
        shadowOf(web).getWebViewClient().onReceivedError(web, (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false), null);
        // The refresh layout staying visible shows the page was not swapped for an error view.
        assertEquals(View.VISIBLE, page.findViewById(R.id.bookstore_swiperefresh).getVisibility());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/");
        // An outside address must leave the WebView on the URL it already showed, and instead
        // start DefaultWebViewActivity loading that address.
        assertEquals(shown, shadowOf(web).getLastLoadedUrl());
        DefaultWebViewActivity outside = follow(home, DefaultWebViewActivity.class);
        assertEquals("https://example.org/", shadowOf((WebView) outside.findViewById(R.id.wv_default)).getLastLoadedUrl());
    }

    @Test
    public void storeWebPagesWebResourceOpensItsPage() throws Exception {
        signIn("13800000002", "reader02", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BookStoreWebViewFragment page = webPage(home);
        for (Element line : webPageLines(page)) {
            if (line.text().equals("读书会活动指南")) {
                // The line's data-message is sent through the page's bridge as if the H5 page had
                // posted it. The resource page it opens must carry the line's text as its title,
                // and its URL must answer 200.
                page.send(line.attr("data-message"));
            }
        }
        LibraryContentWebViewActivity web = follow(home, LibraryContentWebViewActivity.class);
        assertEquals("读书会活动指南", ((TextView) web.findViewById(R.id.common_toolbar_title_tv)).getText().toString());
        String url = shadowOf((WebView) web.findViewById(R.id.library_content_webview)).getLastLoadedUrl();
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
        }
    }

    @Test
    public void epubIssuesCoverLoadsInTheStore() throws Exception {
        enterAsGuest("17483");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView row = storeRows(home, 1).getChildAt(0).findViewById(R.id.rv_bookstore_tail_content);
        ImageView cover = row.getChildAt(0).findViewById(R.id.item_year_cover);
        // Covers load asynchronously, so the test waits until the ImageView holds a BitmapDrawable
        // rather than being empty or holding another kind of drawable.
        waitUntil(() -> cover.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void storeWebPageOpensAnIssueThroughTheBridge() throws Exception {
        signIn("13800000002", "reader02", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BookStoreContainerFragment store = find(home.getSupportFragmentManager().getFragments(), BookStoreContainerFragment.class);
        BookStoreWebViewFragment page = find(store.getChildFragmentManager().getFragments(), BookStoreWebViewFragment.class);
        // The bridge message is JSON with a type and data; resourceType 2 is expected to pick
        // PaperReaderSimpleActivity. The intent is read right after send(), so the reader must
        // start within that call.
        page.send("{\"type\":\"openIssue\",\"data\":{\"issueId\":\"600301\",\"resourceId\":\"6003\",\"resourceType\":2}}");
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PaperReaderSimpleActivity.class.getName(), next.getComponent().getClassName());
    }
}
