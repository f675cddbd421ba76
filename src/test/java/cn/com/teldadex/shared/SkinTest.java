/*
 * Tests skin colouring in two places. First, a process button whose normal colour attribute points
 * at theme_colorPrimary follows a user theme colour applied at runtime. Second, after a person
 * signs in, the organisation's colour shows on Home's toolbar and on its selected tab text.
 * normalColour reads the button's colour from layer 1 of the current state's LayerDrawable, which
 * is a GradientDrawable.
 */
package cn.com.teldadex.shared;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.teldadex.AppTest;
import cn.com.teldadex.R;

import com.raldavan.activity.AdV2Activity;
import com.raldavan.activity.HomeActivity;
import com.raldavan.activity.SplashActivity;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.config.AppConfig2;
import skin.support.actionprocessbutton.widget.SkinActionProcessButton;
import skin.support.content.res.SkinCompatUserThemeManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SkinTest extends AppTest {

    private static int normalColour(SkinActionProcessButton button) {
        LayerDrawable normal = (LayerDrawable) button.getBackground().getCurrent();
        return ((GradientDrawable) normal.getDrawable(1)).getColor().getDefaultColor();
    }

    @Test
    public void userThemeColourRecoloursTheProcessButton() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The attribute set points pb_colorNormal at the theme colour resource, so the button's
        // colour follows whatever that resource resolves to.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.pb_colorNormal, "@color/theme_colorPrimary").build();
        SkinActionProcessButton button = new SkinActionProcessButton(activity, attrs);
        LinearLayout root = new LinearLayout(activity);
        root.addView(button);
        activity.setContentView(root);
        // Before any user theme is applied, the button shows the plain resource colour.
        assertEquals(activity.getResources().getColor(R.color.theme_colorPrimary), normalColour(button));

        SkinCompatUserThemeManager.get().addColorState(R.color.theme_colorPrimary, "#2E7D32");
        // apply is followed by idling the main looper, so the recolouring has run before the
        // colour is read again.
        SkinCompatUserThemeManager.get().apply();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.parseColor("#2E7D32"), normalColour(button));
    }

    @Test
    public void organisationColourShowsOnHomesToolbarAndTabs() throws Exception {
        AppConfig2.loginType = 1;
        // loginType 1 with a blocking phone-and-password login signs in a person before Splash
        // starts.
        AppConfig2.setInstance(RetrofitManager.getService().loginToPerson("uc/login", "13800000001", "reader01", "4", 1)
                .toBlocking().first().data);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Splash leads to the ad screen and the ad screen leads to Home, so both hops are
        // followed.
        HomeActivity home = follow(follow(splash, AdV2Activity.class), HomeActivity.class);
        int green = Color.parseColor("#2E7D32");
        assertEquals(green, ((ColorDrawable) home.findViewById(R.id.common_toolbar).getBackground()).getColor());
        TabLayout tabs = home.findViewById(R.id.home_tabs);
        // Reads the tab text colour for the selected state. The fallback 0 is returned only if no
        // state matches.
        assertEquals(green, tabs.getTabTextColors().getColorForState(new int[]{android.R.attr.state_selected}, 0));
    }
}
