package cn.com.teldadex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.internal.DebouncingOnClickListener;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.raldavan.base.ActivityStack;
import com.raldavan.config.AppConfig2;
import com.raldavan.manager.DialogManager;
import com.raldavan.model.instance.InstanceModel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import rx.internal.schedulers.SchedulerLifecycle;
import rx.schedulers.Schedulers;

import server.ReplacementServer;
import skin.support.content.res.SkinCompatUserThemeManager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the replacement server, reset for each test, and helpers to follow the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ReplacementServer server;

    @Before
    public void resetServerAndSession() throws Exception {
        server = ReplacementServer.shared();
        server.reset();
        AppConfig2.loginType = 2;
        AppConfig2.cleanInstance();
        // The app's singletons outlive a test in Robolectric's class loader: start each test clean.
        AppConfig2.subscribeIdMap.clear();
        ActivityStack.getInstance().getActivities().clear();
        Field dialog = DialogManager.class.getDeclaredField("current");
        dialog.setAccessible(true);
        dialog.set(DialogManager.getInstance(), null);
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
        SkinCompatUserThemeManager.get().clearColors();
    }

    /**
     * Lets the app take in the answers still on their way before the test ends: arriving later, they would
     * run in the next test, even before its application exists. Done when the server has had no request and
     * the main looper no due work for a while. The screens left open keep their Rx interval timers (a code's
     * countdown, the reader's read timer) ticking onto the main looper, so a new computation pool ends them.
     */
    @After
    public void settle() throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 300 && System.currentTimeMillis() < end) {
            if (server.busy() || !main.isIdle()) {
                quietSince = System.currentTimeMillis();
            }
            main.idle();
            Thread.sleep(10);
        }
        SchedulerLifecycle computation = (SchedulerLifecycle) Schedulers.computation();
        computation.shutdown();
        computation.start();
    }

    /**
     * Runs the main looper until the condition holds; the app's requests answer on other threads.
     * The looper's clock moves on with the real one, so delayed work runs too.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /** How many entries of the server's list have the field at the value, counted under the lock its handlers answer under. */
    protected int serverCount(String list, String field, int value) throws Exception {
        return server.read(() -> {
            int count = 0;
            for (JsonElement entry : server.data.list(list)) {
                count += entry.getAsJsonObject().get(field).getAsInt() == value ? 1 : 0;
            }
            return count;
        });
    }

    /** A person signed in on the server and in the app, as after a login. */
    protected void signIn(int userId) {
        JsonObject user = server.data.find("users", "userId", userId);
        AppConfig2.loginType = 1;
        AppConfig2.setInstance(new Gson().fromJson(server.data.instanceModel(
                server.data.instance(user.get("instanceId").getAsInt()), user, server.data.issueToken(userId)), InstanceModel.class));
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks a view and lets the main thread run (ButterKnife's click guard re-opens there). */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the navigation button at the start of the activity's toolbar. */
    public static void clickToolbarButton(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.common_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton && ((ImageButton) toolbar.getChildAt(i)).getDrawable() == toolbar.getNavigationIcon()) {
                toolbar.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another one and returns that one, created and shown. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!expected.getName().equals(next[0].getComponent().getClassName())) {
            fail("started " + next[0].getComponent().getClassName() + ", expected " + expected.getName());
        }
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }
}
