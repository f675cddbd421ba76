/*
 * Exercises the home screen's drawer: account labels, the about and privacy links, opening from
 * the toolbar, cache cleaning, language choice, the update check, logout and the guest's path to
 * login. It also covers a home launched with a scanned paper. Most tests use home(), which signs
 * in user 1002 and builds HomeActivity directly; the toolbar test arrives from the splash screen
 * as a guest. Toasts and dialogs are read through Robolectric's shadows.
 */
package cn.com.teldadex.account;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import cn.com.teldadex.AppTest;
import cn.com.teldadex.R;
import cn.com.teldadex.multilanguage.LanguageManager;
import cn.com.teldadex.multilanguage.LanguageType;

import com.raldavan.activity.AboutActivity;
import com.raldavan.activity.DefaultWebViewActivity;
import com.google.gson.Gson;
import com.raldavan.activity.HomeActivity;
import com.raldavan.activity.PaperReaderSimpleActivity;
import com.raldavan.activity.SplashActivity;
import com.raldavan.activity.loginv2.LoginV2Activity;
import com.raldavan.api.UrlFactory;
import com.raldavan.config.AppConfig2;
import com.raldavan.model.IssueInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's drawer (MyFragment). */
public class DrawerTest extends AppTest {

    /**
     * Signs in before the activity is built, so home is created with user 1002's session already
     * stored.
     */
    private HomeActivity home() {
        signIn(1002);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void showsTheAccountAndOpensAboutAndPrivacy() throws Exception {
        HomeActivity home = home();
        home.openDrawer();
        assertEquals("读者二号", ((TextView) home.findViewById(R.id.myself_username_tv)).getText().toString());
        assertEquals("读者中心示范馆", ((TextView) home.findViewById(R.id.tv_org)).getText().toString());
        click(home, R.id.my_about);
        // follow removes the about intent from the queue, and the drawer's items are still on
        // home, so the privacy item is clicked on the same activity.
        follow(home, AboutActivity.class);
        click(home, R.id.my_privacy);
        DefaultWebViewActivity page = follow(home, DefaultWebViewActivity.class);
        // The WebView shadow records the last URL passed to loadUrl, so no page has to load.
        assertEquals(UrlFactory.PRIVACY_POLICY_URL, shadowOf((android.webkit.WebView) page.findViewById(R.id.wv_default)).getLastLoadedUrl());
    }

    @Test
    public void theToolbarButtonOnTheStoreOpensTheDrawer() throws Exception {
        // A guest launch through the splash screen, so the second tab belongs to the default
        // organisation.
        HomeActivity home = follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), HomeActivity.class);
        ((TabLayout) home.findViewById(R.id.home_tabs)).getTabAt(1).select();
        clickToolbarButton(home);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // No frames are drawn here: the drawer's slide is stepped as a frame would.
        waitUntil(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
    }

    @Test
    public void changesLanguageAndCleansCache() throws Exception {
        HomeActivity home = home();
        File cached = new File(home.getCacheDir(), "page.jpg");
        // The file sits in the cache directory; the checks below need no waiting, because click
        // idles the main looper and the cleaning is finished by then.
        cached.createNewFile();
        click(home, R.id.my_clean_cache);
        assertFalse(cached.exists());
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        click(home, R.id.my_language);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 2 with id 2 selects the dialog's third item, which the assertion expects to
        // save the traditional language.
        dialog.getListView().performItemClick(null, 2, 2);
        assertEquals(LanguageType.TRADITIONAL, LanguageManager.getInstance().getSavedLanguage());
    }

    @Test
    public void checkUpdateOffersOnlyANewerVersion() throws Exception {
        HomeActivity home = home();
        click(home, R.id.my_check_app);
        // The base class's settle runs mid-test so the first check's answer is fully handled; with
        // the server's stored version no dialog appears.
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Raising the server's latest versionCode to 890 makes the next check find a newer
        // version; its versionName appears in the dialog title.
        server.data.root.getAsJsonObject("latestVersion").addProperty("versionCode", 890);
        server.data.root.getAsJsonObject("latestVersion").addProperty("versionName", "8.9.0");
        click(home, R.id.my_check_app);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("发现新版本 8.9.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void logsOutOrSignsInAGuest() throws Exception {
        HomeActivity home = home();
        click(home, R.id.my_exit);
        // The confirm button is clicked without idling the looper, yet the splash intent and the
        // cleared session are checked at once, so logout finishes inside the click.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(AppConfig2.getInstance());
        assertEquals(2, AppConfig2.loginType);
        // A second home built after logout reads the guest session, and its header leads to login.
        HomeActivity guestHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(guestHome, R.id.myself_headlayout);
        follow(guestHome, LoginV2Activity.class);
    }

    @Test
    public void aScannedPaperOpensItsReader() throws Exception {
        // Only the issue id and resource type 2 are set. createBundle carries the paper to home,
        // which starts the reader during setup, checked without waiting.
        IssueInfo paper = new Gson().fromJson("{\"issueId\":\"600301\",\"resourceType\":2}", IssueInfo.class);
        signIn(1002);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtras(HomeActivity.createBundle(paper))).setup().get();
        assertEquals(PaperReaderSimpleActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
