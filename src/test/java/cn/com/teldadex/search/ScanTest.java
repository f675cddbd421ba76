/*
 * Tests scanning codes from the login screen. loginFromHome starts the app as a guest and opens
 * login, and scan drives the capture screen with a typed code and returns its result to login;
 * ReaderTest reuses both. A book code opens a scan result, an organisation code logs into that
 * organisation and opens its issue, and unknown codes show a failure dialog. An organisation whose
 * scan right is off gets a message dialog and no capture screen.
 */
package cn.com.teldadex.search;

import android.Manifest;
import android.app.Dialog;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.raldavan.activity.HomeActivity;
import com.raldavan.activity.MagazineReaderActivity;
import com.raldavan.activity.MipcaCaptureV2Activity;
import com.raldavan.activity.ScanResultActivity;
import com.raldavan.activity.SplashActivity;
import com.raldavan.activity.loginv2.LoginV2Activity;
import com.raldavan.config.AppConfig2;
import com.raldavan.widget.MessageDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.com.teldadex.AppTest;
import cn.com.teldadex.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanTest extends AppTest {

    /** A first start: Home as a guest of the default organisation; its drawer's head opens the login screen. */
    public static LoginV2Activity loginFromHome() throws Exception {
        // Camera permission is granted first, so the scan item can go on to the capture screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HomeActivity home = follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), HomeActivity.class);
        click(home, R.id.myself_headlayout);
        return follow(home, LoginV2Activity.class);
    }

    /** Opens the capture from the login screen's scan item, types the code, confirms and hands the result back. */
    public static void scan(LoginV2Activity login, String code) throws Exception {
        shadowOf(login).clickMenuItem(R.id.action_scan);
        // The capture is built from the intent login started for a result. Clearing the queue
        // keeps that intent from being picked up again, and the calling activity is set before
        // setup so the capture's result is recorded for login.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).clearNextStartedActivities();
        ActivityController<MipcaCaptureV2Activity> controller = Robolectric.buildActivity(MipcaCaptureV2Activity.class, started.intent);
        shadowOf(controller.get()).setCallingActivity(login.getComponentName());
        MipcaCaptureV2Activity capture = controller.setup().get();
        type(capture, R.id.capture_code_edit, code);
        click(capture, R.id.capture_confirm);
        waitUntil(capture::isFinishing);
        // Hands the capture's result code and data back to login, as onActivityResult would.
        shadowOf(login).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    /**
     * A failure shows as a visible dialog that has a btn_dialog_confirm button.
     */
    private static boolean failShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_dialog_confirm) != null;
    }

    @Test
    public void aCodeTypedIntoTheCaptureOpensItsIssueAndAnOrganisationsCodeLogsIntoItAndOpensItsIssue() throws Exception {
        LoginV2Activity login = loginFromHome();
        scan(login, "http://qr.readerhub.example/book?qrid=8002");
        ScanResultActivity result = follow(login, ScanResultActivity.class);
        assertEquals("星空下的旅程", ((TextView) result.findViewById(R.id.scan_result_name)).getText().toString());

        scan(login, "http://qr.readerhub.example/?qrid=8001&org=20001");
        // The organisation code must switch the instance to 20001; Home then opens, and from it
        // the magazine reader.
        waitUntil(() -> AppConfig2.getInstanceId() == 20001);
        HomeActivity home = follow(login, HomeActivity.class);
        follow(home, MagazineReaderActivity.class);
    }

    @Test
    public void anUnknownCodeFailsAndAnOrganisationWithoutTheScanRightIsTold() throws Exception {
        LoginV2Activity login = loginFromHome();
        scan(login, "http://qr.readerhub.example/?qrid=9999");
        waitUntil(ScanTest::failShown);
        ShadowDialog.getLatestDialog().dismiss();
        // A bare code, not a URL, must fail too.
        scan(login, "8001");
        waitUntil(ScanTest::failShown);

        // Clears the stored instance and sets the scan right of instance 17483 to 0 in the server
        // data, so the next guest start loads that organisation without the right.
        AppConfig2.cleanInstance();
        for (JsonElement right : server.data.find("instances", "id", 17483).getAsJsonArray("operationList")) {
            if ("scan".equals(right.getAsJsonObject().get("right").getAsString())) {
                right.getAsJsonObject().addProperty("value", 0);
            }
        }
        login = loginFromHome();
        shadowOf(login).clearNextStartedActivities();
        shadowOf(login).clickMenuItem(R.id.action_scan);
        // With the right off, the scan item starts nothing and shows a MessageDialog.
        assertNull(shadowOf(login).getNextStartedActivityForResult());
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog);
    }
}
