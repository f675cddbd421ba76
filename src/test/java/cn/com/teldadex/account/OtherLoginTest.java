/*
 * Drives the sign-in through another organisation, the theme colour of that screen's next button,
 * and the one-key login screen. Each test builds a screen with Robolectric, types into its fields,
 * clicks, and hands the screen to follow to get the screen it started next. User and instance ids
 * end up in AppConfig2, and the test server's data decides the outcome.
 */
package cn.com.teldadex.account;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

import cn.com.teldadex.AppTest;
import cn.com.teldadex.R;

import com.raldavan.activity.HomeActivity;
import com.raldavan.activity.LoginActivityV5;
import com.raldavan.activity.SplashActivity;
import com.raldavan.activity.loginv2.LoginV2Activity;
import com.raldavan.activity.loginv2.OtherOrgRegisterOneActivity;
import com.raldavan.activity.loginv2.OtherOrgRegisterSecActivity;
import com.raldavan.config.AppConfig2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Logins through another organisation and the one-key login's fallback. */
public class OtherLoginTest extends AppTest {

    @Test
    public void signsInThroughAnotherOrganisation() throws Exception {
        OtherOrgRegisterOneActivity one = Robolectric.buildActivity(OtherOrgRegisterOneActivity.class).setup().get();
        type(one, R.id.met_otherorg_name, "城东大学统一认证");
        // The click is repeated on every poll until the first screen starts an activity. A single
        // click that starts nothing does not end the wait.
        waitUntil(() -> {
            one.findViewById(R.id.btn_otherorg_next).performClick();
            return shadowOf(one).peekNextStartedActivity() != null;
        });
        OtherOrgRegisterSecActivity second = follow(one, OtherOrgRegisterSecActivity.class);
        // The second screen is already held, so the first screen can still be used to check that
        // an unknown organisation name starts no screen.
        type(one, R.id.met_otherorg_name, "没有这个机构");
        click(one, R.id.btn_otherorg_next);
        assertNull(shadowOf(one).peekNextStartedActivity());
        type(second, R.id.met_otherorg_account, "east01");
        type(second, R.id.met_otherorg_pwd, "wrong");
        click(second, R.id.btn_otherorg_login);
        // A wrong password must raise the account-or-password-wrong toast; the same screen then
        // retries with the right one.
        waitUntil(() -> "帐号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(second, R.id.met_otherorg_pwd, "pass01");
        click(second, R.id.btn_otherorg_login);
        follow(second, SplashActivity.class);
        // Account east01 of that organisation maps to user 1001 in the server's data.
        assertEquals(1001, AppConfig2.getUserId());
    }

    @Test
    public void nextButtonIsDrawnInTheThemeColour() throws Exception {
        // Reaches the home screen the usual way, from the splash screen, so the login screen is
        // opened from the profile header as a user would.
        HomeActivity home = follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), HomeActivity.class);
        click(home, R.id.myself_headlayout);
        LoginV2Activity login = follow(home, LoginV2Activity.class);
        // The other-organisation link sits in the fragment at index 1 of the login screen's
        // fragment manager, so this depends on that fragment order.
        login.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.tv_loginv2_other_login).performClick();
        OtherOrgRegisterOneActivity one = follow(login, OtherOrgRegisterOneActivity.class);
        // getCurrent picks the drawable shown for the button's present state, and layer 1 of it is
        // the filled shape.
        LayerDrawable normal = (LayerDrawable) one.findViewById(R.id.btn_otherorg_next).getBackground().getCurrent();
        // getColor on a GradientDrawable gives a ColorStateList, and its default colour is
        // compared with the theme's primary colour.
        assertEquals(one.getResources().getColor(R.color.theme_colorPrimary),
                ((GradientDrawable) normal.getDrawable(1)).getColor().getDefaultColor());
    }

    @Test
    public void oneKeyLoginFallsBackToTheLoginScreen() throws Exception {
        LoginActivityV5 oneKey = Robolectric.buildActivity(LoginActivityV5.class).setup().get();
        // The only check is that the one-key screen goes on to the login screen; follow fails the
        // test otherwise.
        follow(oneKey, LoginV2Activity.class);
    }
}
