/*
 * Tests drive the older storefront screens under Robolectric against the test server: the splash
 * token fetch and update offer, the home's bought tab, the trolley, and buying VIP. Each test
 * builds activities, follows the intents they start and uses waitUntil to wait on server round
 * trips. It then checks the screen together with the server's stored data, and sometimes sets
 * server.refuse so that requests fail. AppConfig and the HttpRequestManager singleton hold state
 * for the whole process, so the @Before hook resets that state before every test. The home helper
 * needs a fixed order: sign in, pick the main user, load the role, then build the activity.
 */
package cn.com.teldadex.old;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.teldadex.AppTest;
import cn.com.teldadex.R;

import com.google.gson.JsonObject;
import com.raldavan.activity.RaldavanCheckOrderActivity;
import com.raldavan.activity.RaldavanHomeActivity;
import com.raldavan.activity.RaldavanLoginActivity;
import com.raldavan.activity.RaldavanSplashActivity;
import com.raldavan.activity.RaldavanSuperVipActivity;
import com.raldavan.app.AppConfig;
import com.raldavan.message.RequestManager;
import com.raldavan.model.ClassContextItemModel;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static cn.com.teldadex.old.OldAccountTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old start, home tabs, bought list, trolley and the VIP purchase against the server. */
public class OldShopTest extends AppTest {

    /** A fresh process: the bought list, the role and their listeners are kept for the process, and another test's home left its own. */
    @Before
    public void freshProcess() {
        AppConfig.boughtData = null;
        // Zero is the value the home helper waits to see replaced, so it must start at zero or
        // that wait passes at once with an earlier test's role.
        AppConfig.userStatus = 0;
        // Both listeners live on the singleton rather than on an activity, so they survive the
        // activity that set them and have to be cleared here.
        com.raldavan.api.HttpRequestManager.getInstance().setUserRoleCallback(null);
        com.raldavan.api.HttpRequestManager.getInstance().setMagazineCallback(null);
    }

    /**
     * Signs in as the given user and returns a started home once the VIP package has arrived.
     * Callers can then read AppConfig.vipPackage or tap the VIP button without a further wait.
     */
    private RaldavanHomeActivity home(int userId) throws Exception {
        signIn(userId);
        AppConfig.useMainUser();
        // The role is requested and awaited before the activity exists, so the home starts with a
        // known userStatus instead of racing the reply.
        com.raldavan.api.HttpRequestManager.getInstance().requestUserRole();
        waitUntil(() -> AppConfig.userStatus != 0);
        RaldavanHomeActivity home = Robolectric.buildActivity(RaldavanHomeActivity.class).setup().get();
        // The package only arrives after the home has started, so the wait comes after setup() and
        // not before it.
        waitUntil(() -> AppConfig.vipPackage != null);
        return home;
    }

    @Test
    public void splashGetsTheTokenThenOpensHomeOrLeavesWithoutServer() throws Exception {
        RaldavanSplashActivity splash = Robolectric.buildActivity(RaldavanSplashActivity.class).setup().get();
        follow(splash, RaldavanHomeActivity.class);
        // The server records the hash keys it has handed out under oldHashKeys, so finding the
        // app's current key there proves the token came from this server.
        assertTrue(server.data.root.getAsJsonObject("oldHashKeys").has(AppConfig.getHashKey()));

        // From here the server refuses every request, so a second splash has to give up: it
        // finishes itself and shows the net_error toast instead of opening home.
        server.refuse = true;
        RaldavanSplashActivity offline = Robolectric.buildActivity(RaldavanSplashActivity.class).setup().get();
        waitUntil(offline::isFinishing);
        assertEquals(offline.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void daysFirstStartOpensTheOldHomeOnceWithNoUpdateOffered() throws Exception {
        RaldavanSplashActivity splash = Robolectric.buildActivity(RaldavanSplashActivity.class).setup().get();
        follow(splash, RaldavanHomeActivity.class);
        // Idling one more second of main-looper time lets any delayed start posted by the splash
        // run. A null next activity then shows that home was opened once only.
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The server's version is left unchanged in this test, and no alert dialog may appear.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedOnTheOldHome() throws Exception {
        // The server now advertises version code 890 and name 8.9.0. The dialog title must carry
        // that name, which ties the offer to the server's reply.
        server.data.root.getAsJsonObject("latestVersion").addProperty("versionCode", 890);
        server.data.root.getAsJsonObject("latestVersion").addProperty("versionName", "8.9.0");
        RaldavanSplashActivity splash = Robolectric.buildActivity(RaldavanSplashActivity.class).setup().get();
        follow(splash, RaldavanHomeActivity.class);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("发现新版本 8.9.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The offer appears on the home, and the splash still starts nothing after its first home.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void boughtTabShowsTheUsersIssuesAndAPlusCell() throws Exception {
        RaldavanHomeActivity home = home(1001);
        GridView grid = ((com.raldavan.widget.PullToRefreshGridView) home.findViewById(R.id.boughtGridview)).getRefreshableView();
        // A count of 2 means the one issue the server holds for user 1001 plus the plus cell.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertEquals(500124, AppConfig.boughtData.data.get(0).issueinfo.get(0).issueid);

        // With requests refused, asking for the bought list again has to produce the net_error
        // toast rather than fail silently.
        server.refuse = true;
        com.raldavan.api.HttpRequestManager.getInstance().requestBoughtInfo();
        waitUntil(() -> home.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aLoginFromTheHomeFillsTheBoughtTab() throws Exception {
        // The controller is kept so the home can be paused while login is in front and resumed
        // afterwards, the lifecycle a real device would run.
        ActivityController<RaldavanHomeActivity> controller = Robolectric.buildActivity(RaldavanHomeActivity.class).setup();
        RaldavanHomeActivity home = controller.get();
        click(home, R.id.home_title_vip_iv);
        RaldavanLoginActivity login = follow(home, RaldavanLoginActivity.class);
        controller.pause();
        type(login, R.id.login_et_usrname, "13800000001");
        type(login, R.id.login_et_usrpasswd, "reader01");
        click(login, R.id.login_btn_login);
        waitUntil(login::isFinishing);
        // The bought grid is only checked after this resume, once the login activity has finished.
        controller.resume();
        GridView grid = ((com.raldavan.widget.PullToRefreshGridView) home.findViewById(R.id.boughtGridview)).getRefreshableView();
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
    }

    @Test
    public void trolleyListsTheBookshelfDeletesAndSettles() throws Exception {
        // One bookshelf item for user 1002 is stored locally before the home starts, so the
        // trolley has an entry to list, delete and settle.
        ClassContextItemModel item = new ClassContextItemModel();
        item.issueid = 500202;
        item.magazineid = 5002;
        item.magazinename = "科学世界";
        item.path = "jpage1";
        item.count = 4;
        RequestManager.getInstance().addCollection(item, 1002);
        RaldavanHomeActivity home = home(1002);
        // Tab index 2 is the trolley tab. tabHost is static, so it points at the home built just
        // above.
        RaldavanHomeActivity.tabHost.setCurrentTab(2);
        // A notice dialog opens first on the trolley, and the buy area is only awaited after its
        // cancel button is tapped.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.trolly_notice_cancel) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.trolly_notice_cancel).performClick();
        GridView grid = (GridView) home.findViewById(R.id.trolly_gridview);
        waitUntil(() -> home.findViewById(R.id.trolly_buy_container).getVisibility() == View.VISIBLE);
        assertEquals(2, grid.getAdapter().getCount());

        click(home, R.id.trolly_settle_accounts);
        // Settling starts the check-order screen, and the first entry of its magazineidList extra
        // is 5002, the stored item's magazineid.
        Intent order = shadowOf(home).getNextStartedActivity();
        assertEquals(RaldavanCheckOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(5002, order.getIntArrayExtra("magazineidList")[0]);

        // The row is built fresh from the adapter, so the click does not depend on the grid having
        // laid out its children.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_trolly_delete).performClick();
        waitUntil(() -> home.findViewById(R.id.trolly_notice_container).getVisibility() == View.VISIBLE);
        // Deleting empties the local store for user 1002, and the trolley switches back to its
        // notice container.
        assertTrue(RequestManager.getInstance().load(1002).isEmpty());
    }

    @Test
    public void homeShowsATextPushAndSellsVipOnlyOnceTheServerHasThePayment() throws Exception {
        AppConfig.setLoggedIn(false);
        signIn(1002);
        // The pushtitle and pushtype extras of type text make the home show the title as an alert
        // dialog message as soon as it is created.
        RaldavanHomeActivity guest = Robolectric.buildActivity(RaldavanHomeActivity.class,
                new Intent().putExtra("pushtitle", "新刊上架").putExtra("pushtype", "text")).setup().get();
        assertEquals("新刊上架", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        waitUntil(() -> AppConfig.vipPackage != null);
        // Logged-in is cleared again after the package arrives. A VIP tap must then open login,
        // not the VIP screen.
        AppConfig.setLoggedIn(false);
        click(guest, R.id.home_title_vip_iv);
        assertEquals(RaldavanLoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        // Clearing the package makes the waits in home(1002) and below wait for a fresh reply; the
        // old value would satisfy them at once.
        AppConfig.vipPackage = null;
        RaldavanHomeActivity home = home(1002);
        waitUntil(() -> AppConfig.vipPackage != null);
        click(home, R.id.home_title_vip_iv);
        RaldavanSuperVipActivity vip = follow(home, RaldavanSuperVipActivity.class);
        assertEquals("超级会员：198.0元", text(vip, R.id.supervip_pacakge_price));
        click(vip, R.id.supervip_settle_accounts_container);
        RaldavanCheckOrderActivity check = follow(vip, RaldavanCheckOrderActivity.class);
        // The first confirm fails because the server's newest order is not paid yet, so the
        // failure dialog shows order_pay_failed_info.
        click(check, R.id.checkorder_payinfo_ok_container);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.clear_cache_dialog_title) != null);
        assertEquals(check.getString(R.string.order_pay_failed_info),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.clear_cache_dialog_notice)).getText().toString());

        // The payment service tells the server that the order was paid.
        JsonObject order = server.data.list("orders").get(server.data.list("orders").size() - 1).getAsJsonObject();
        // Only the last entry in orders, the one this checkout just created, is marked. The retry
        // below then finds it paid.
        order.addProperty("paid", 1);
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.clear_cache_dialog_confirm)).performClick();
        // After the retry, a dialog with the no-update title layout appears and userStatus changes
        // to 11, the role the test expects once VIP is sold.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.item_dialog_noupdate_title) != null);
        assertEquals(11, AppConfig.userStatus);
    }
}
