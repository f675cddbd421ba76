/*
 * Checks how the splash screen resolves at launch, depending on the session stored before it
 * starts and on whether the server answers. With no session it goes straight to home as a guest of
 * organisation 17483. With a stored login it passes through the ad screen to home as that user.
 * When the server refuses, it opens login. follow fails the test if a different activity is
 * started.
 */
package cn.com.teldadex;

import com.raldavan.activity.AdV2Activity;
import com.raldavan.activity.HomeActivity;
import com.raldavan.activity.SplashActivity;
import com.raldavan.activity.loginv2.LoginV2Activity;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.config.AppConfig2;
import com.raldavan.model.instance.InstanceModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {

    @Test
    public void launchWithoutSessionEntersDefaultOrganisationAsGuest() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        follow(splash, HomeActivity.class);
        assertEquals(2, AppConfig2.loginType);
        assertEquals(17483, AppConfig2.getInstanceId());
    }

    @Test
    public void launchWithSavedTokenLoadsThatUserFromTheServer() throws Exception {
        // Logs in through the app's own service against the replacement server, so the stored
        // instance holds a token the server issued; toBlocking().first() waits for the single
        // answer.
        InstanceModel login = RetrofitManager.getService().loginToPerson("uc/login", "13800000001", "reader01", "4", 1)
                .toBlocking().first().data;
        // The instance is stored while loginType is 1, then set back to the guest value 2 the base
        // setup uses; the assertion of 1 after launch shows the splash path restored the person's
        // session.
        AppConfig2.loginType = 1;
        AppConfig2.setInstance(login);
        AppConfig2.loginType = 2;

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two hops: the splash screen starts the ad screen, and the ad screen starts home.
        follow(follow(splash, AdV2Activity.class), HomeActivity.class);
        assertEquals(1, AppConfig2.loginType);
        assertEquals("读者一号", AppConfig2.getUserInfo().getNickname());
        assertEquals(20001, AppConfig2.getInstanceId());
    }

    @Test
    public void launchWhenTheServerRefusesOpensLogin() throws Exception {
        // The flag makes the shared server refuse requests; resetServerAndSession resets the
        // server before the next test.
        server.refuse = true;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        follow(splash, LoginV2Activity.class);
    }
}
