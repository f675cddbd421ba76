/*
 * Covers LoginV2Activity's two tabs: a person's phone and password at fragment index 0, an
 * organisation's auth code at index 1. It tests refusals, a login with no ad, and leaving with
 * back. One test logs in from a running home, and the result is delivered to that home through
 * newIntent. The local type overload reaches fields inside a fragment's view. next returns a
 * started intent without building its activity, so the intent can go to an existing one.
 */
package cn.com.teldadex.account;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.teldadex.AppTest;
import cn.com.teldadex.R;

import com.raldavan.activity.AdV2Activity;
import com.raldavan.activity.HomeActivity;
import com.raldavan.activity.SplashActivity;
import com.raldavan.activity.loginv2.LoginV2Activity;
import com.raldavan.config.AppConfig2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The login screen's tabs: a person's phone and password, an organisation's auth code. */
public class LoginTest extends AppTest {

    /**
     * Built straight from the default intent, with no prior session, since resetServerAndSession
     * cleared it.
     */
    private LoginV2Activity openLogin() {
        return Robolectric.buildActivity(LoginV2Activity.class).setup().get();
    }

    /**
     * getView is null until the fragment's view exists; openLogin's setup has created both tabs by
     * the time tests call this.
     */
    public static void type(Fragment fragment, int id, String text) {
        ((EditText) fragment.getView().findViewById(id)).setText(text);
    }

    /**
     * Index order in the fragment manager is taken as tab order: 0 is the person tab, 1 the
     * organisation tab.
     */
    private Fragment tab(LoginV2Activity login, int index) {
        return login.getSupportFragmentManager().getFragments().get(index);
    }

    @Test
    public void personLogsInAndGoesHome() throws Exception {
        LoginV2Activity login = openLogin();
        Fragment person = tab(login, 0);
        type(person, R.id.met_loginv2_phone, "13800000002");
        type(person, R.id.met_loginv2_person_pwd, "reader02");
        // Clicked without idling; follow runs the looper while it waits.
        person.getView().findViewById(R.id.btn_loginv2_login).performClick();
        follow(login, HomeActivity.class);
        assertEquals(1, AppConfig2.loginType);
        assertEquals(1002, AppConfig2.getUserId());
    }

    /** Waits for the activity to start another one and returns the intent. */
    private static Intent next(Activity from) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String title(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.common_toolbar_title_tv)).getText().toString();
    }

    @Test
    public void aLoginToAnotherOrganisationEndsInTheRunningHome() throws Exception {
        // Home is built from the intent the splash screen really started and kept as a controller,
        // so a later intent can reach this same instance.
        ActivityController<HomeActivity> running = Robolectric.buildActivity(HomeActivity.class,
                next(Robolectric.buildActivity(SplashActivity.class).setup().get())).setup();
        HomeActivity home = running.get();
        assertEquals("读者中心示范馆", title(home));
        click(home, R.id.myself_headlayout);
        LoginV2Activity login = follow(home, LoginV2Activity.class);
        Fragment org = tab(login, 1);
        type(org, R.id.met_loginv2_org_authcode, "EAST2024");
        org.getView().findViewById(R.id.btn_loginv2_orglogin).performClick();
        AdV2Activity ad = follow(login, AdV2Activity.class);
        ad.findViewById(R.id.tv_ad_skip).performClick();
        // newIntent hands the ad screen's intent to the running home instead of building a second
        // one; the title then changes on the same instance.
        running.newIntent(next(ad));
        assertEquals("城东图书馆", title(home));
        TabLayout libraries = home.findViewById(R.id.bookstorecontainer_pager_tabs);
        // The new organisation's store shows two library tabs.
        assertEquals(2, libraries.getTabCount());
    }

    @Test
    public void aPersonsLoginWithoutAnAdShowsTheReadingList() throws Exception {
        // Drops the first entry of the server's ads list; follow below fails unless login goes
        // straight to home without AdV2Activity.
        server.data.list("ads").remove(0);
        // Registers a delay of 1000 for the read/readDataRank request; page 2's title is checked
        // right after home is created.
        server.slow.put("read/readDataRank", 1000L);
        LoginV2Activity login = openLogin();
        Fragment person = tab(login, 0);
        type(person, R.id.met_loginv2_phone, "13800000001");
        type(person, R.id.met_loginv2_person_pwd, "reader01");
        person.getView().findViewById(R.id.btn_loginv2_login).performClick();
        HomeActivity home = follow(login, HomeActivity.class);
        assertEquals(home.getString(R.string.tab_reading_list), home.mViewPager.getAdapter().getPageTitle(2));
    }

    @Test
    public void wrongPasswordAndExpiredOrganisationAreRefused() throws Exception {
        LoginV2Activity login = openLogin();
        Fragment person = tab(login, 0);
        type(person, R.id.met_loginv2_phone, "13800000002");
        type(person, R.id.met_loginv2_person_pwd, "wrong");
        person.getView().findViewById(R.id.btn_loginv2_login).performClick();
        // The server's refusal arrives asynchronously, so the toast is polled; the same fields are
        // then retyped for the second user.
        waitUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(person, R.id.met_loginv2_phone, "13800000003");
        type(person, R.id.met_loginv2_person_pwd, "reader03");
        person.getView().findViewById(R.id.btn_loginv2_login).performClick();
        waitUntil(() -> "当前机构已过期,请联系管理员".equals(ShadowToast.getTextOfLatestToast()));
        // After both refusals no instance has been stored.
        assertEquals(null, AppConfig2.getInstance());
    }

    @Test
    public void organisationCodeLogsInOrIsRefused() throws Exception {
        LoginV2Activity login = openLogin();
        Fragment org = tab(login, 1);
        type(org, R.id.met_loginv2_org_authcode, "NOSUCH");
        org.getView().findViewById(R.id.btn_loginv2_orglogin).performClick();
        // An unknown code gets the app's generic request-failure toast, not a specific message.
        waitUntil(() -> "请求失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        type(org, R.id.met_loginv2_org_authcode, "EAST2024");
        org.getView().findViewById(R.id.btn_loginv2_orglogin).performClick();
        AdV2Activity ad = follow(login, AdV2Activity.class);
        ad.findViewById(R.id.tv_ad_skip).performClick();
        follow(ad, HomeActivity.class);
        // An organisation login stores loginType 0 with instance 20001, and the skin colour comes
        // from that organisation.
        assertEquals(0, AppConfig2.loginType);
        assertEquals(20001, AppConfig2.getInstanceId());
        assertEquals("#2E7D32", AppConfig2.skinColor);
    }

    @Test
    public void leavingTheLoginScreenSignsInTheDefaultOrganisation() throws Exception {
        LoginV2Activity login = openLogin();
        // Back on the login screen signs in the default organisation and goes home instead of just
        // closing.
        login.onBackPressed();
        follow(login, HomeActivity.class);
        assertEquals(17483, AppConfig2.getInstanceId());
    }
}
