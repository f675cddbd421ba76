/*
 * Signs in to organisation 17483 and checks Home's toolbar title in simplified Chinese, in
 * traditional Chinese, and in simplified again. Each switch is followed by home.recreate(), and
 * the title is read from the rebuilt activity.
 */
package cn.com.teldadex.shared;

import android.widget.TextView;

import com.raldavan.activity.HomeActivity;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.config.AppConfig2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.com.teldadex.AppTest;
import cn.com.teldadex.R;
import cn.com.teldadex.multilanguage.LanguageManager;
import cn.com.teldadex.multilanguage.LanguageType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LanguageSwitchTest extends AppTest {

    private static String title(ActivityController<HomeActivity> home) {
        return ((TextView) home.get().findViewById(R.id.common_toolbar_title_tv)).getText().toString();
    }

    @Test
    public void switchingToTraditionalRelabelsTheHomeScreen() {
        // toBlocking().first() waits for the server's answer, so the instance is set before Home
        // is built.
        AppConfig2.setInstance(RetrofitManager.getService()
                .loginToOrgForId("api/orgInstanceInfo", "4", "17483").toBlocking().first().data);
        LanguageManager.getInstance().setLanguage(LanguageType.SIMPLE);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals("读者中心示范馆", title(home));

        LanguageManager.getInstance().setLanguage(LanguageType.TRADITIONAL);
        home.recreate();
        // Only the prefix is checked for the traditional title. The actual title serves as the
        // failure message.
        assertTrue(title(home), title(home).startsWith("讀者中心"));

        // Switching back checks the round trip and also leaves the language on simplified when the
        // test ends.
        LanguageManager.getInstance().setLanguage(LanguageType.SIMPLE);
        home.recreate();
        assertEquals("读者中心示范馆", title(home));
    }
}
