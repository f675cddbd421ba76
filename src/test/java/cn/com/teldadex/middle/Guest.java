package cn.com.teldadex.middle;

import com.google.gson.Gson;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.config.AppConfig2;
import com.raldavan.model.IssueInfo;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.ReplacementServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Sessions and data of the middle-version tests. */
final class Guest {

    /** A guest of the organisation, as after entering it without an account. */
    static void enter(ReplacementServer server, int instanceId) {
        AppConfig2.setInstance(RetrofitManager.getService().loginToOrgForId("api/orgInstanceInfo", "4", "" + instanceId)
                .toBlocking().first().data);
        AppConfig2.loginType = 2;
    }

    /** A person signed in, as after a login. */
    static void signIn(String mobile, String password) {
        AppConfig2.setInstance(RetrofitManager.getService().loginToPerson("uc/login", mobile, password, "4", 1, 86).toBlocking().first().data);
        AppConfig2.loginType = 1;
    }

    /** Like AppTest.waitUntil, and lets the main thread's clock run too (the older screens post with delays). */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    static IssueInfo issue(ReplacementServer server, String issueId) {
        return new Gson().fromJson(server.data.find("issues", "issueId", issueId), IssueInfo.class);
    }
}
