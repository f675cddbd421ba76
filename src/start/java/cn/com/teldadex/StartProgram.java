/*
 * Walks the app's launch path under Robolectric with native graphics and saves a PNG of each
 * screen it reaches. It starts the splash screen, then runs the main looper until the current
 * activity starts another one or five seconds pass. It saves an image and builds the started
 * activity from its intent. When nothing is started within the wait, the walk stops; if that last
 * screen is the home activity, shootPages saves one image per pager page and recurses into pagers
 * nested in a page. shot is the only code that writes files.
 */
package cn.com.teldadex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.raldavan.activity.HomeActivity;
import com.raldavan.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the launcher under Robolectric against the replacement server, follows the
 * app from screen to screen until it settles, and saves a screenshot of each screen it reaches (and of
 * each tab of the home screen) in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

    @Test
    public void start() throws Exception {
        // Called before any activity exists, and only to create or fetch the shared server; the
        // returned instance is not kept.
        ReplacementServer.shared();
        File dir = new File("target/screens");
        // The result is ignored, so an existing directory is fine; if it cannot be created, the
        // first FileOutputStream in shot throws.
        dir.mkdirs();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
        // step prefixes each file name so the images sort in visit order, e.g.
        // 1-SplashActivity.png, 2-HomeActivity.png; the loop leaves only through the break or an
        // exception.
        for (int step = 1; activity != null; step++) {
            Intent next = null;
            // Each pass advances the looper's clock by 20 ms so delayed posts fire, then sleeps 20
            // ms of real time, for at most 5 s. getNextStartedActivity removes the intent it
            // returns, so it is taken once and kept in next.
            for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                next = shadowOf(activity).getNextStartedActivity();
            }
            // Taken after the wait, so the image shows the screen just before it started the next
            // one, or after five quiet seconds.
            shot(activity, new File(dir, step + "-" + activity.getClass().getSimpleName() + ".png"));
            if (next == null) {
                if (activity instanceof HomeActivity) {
                    // The page index is appended to this prefix, e.g. step 3 gives
                    // 3-HomeActivity-tab0.png, 3-HomeActivity-tab1.png.
                    shootPages(activity, ((HomeActivity) activity).mViewPager, new File(dir, step + "-HomeActivity-tab"));
                }
                break;
            }
            // The class is loaded by the component's name; asSubclass throws if it is not an
            // Activity. Passing the intent hands its extras to the new screen.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().visible().get();
        }
    }

    /** Shows each page of the pager in turn and saves it; pagers inside a page get the same. */
    private static void shootPages(Activity activity, ViewPager pager, File prefix) throws Exception {
        // getCount is read again on every pass, so a count that changes while pages are shown is
        // followed.
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            // A fixed 3 s per page, advancing the looper clock 20 ms per pass, whether or not the
            // page has anything left to run.
            for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            shot(activity, new File(prefix + String.valueOf(page) + ".png"));
            // Nested pagers get the prefix extended by the page and a dash, e.g.
            // 3-HomeActivity-tab1-0.png.
            for (ViewPager inner : pagersIn(pager.getChildAt(page))) {
                shootPages(activity, inner, new File(prefix + String.valueOf(page) + "-"));
            }
        }
    }

    /**
     * Depth-first and stops at the first ViewPager on each branch, so pagers inside a pager are
     * reached only through shootPages' recursion; a null or plain view gives an empty list.
     */
    private static List<ViewPager> pagersIn(View view) {
        List<ViewPager> pagers = new ArrayList<>();
        if (view instanceof ViewPager) {
            pagers.add((ViewPager) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pagers.addAll(pagersIn(((ViewGroup) view).getChildAt(i)));
            }
        }
        return pagers;
    }

    private static void shot(Activity activity, File file) throws Exception {
        View view = activity.getWindow().getDecorView();
        // createBitmap rejects a zero size, so a decor view not yet laid out gives a 1×1 image
        // instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
