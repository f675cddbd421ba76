package cn.com.teldadex.search;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;

import com.raldavan.activity.MipcaCaptureV2Activity;
import com.raldavan.activity.ScanResultActivity;
import com.raldavan.activity.loginv2.LoginV2Activity;
import com.raldavan.config.AppConfig2;
import com.raldavan.model.IssueInfo;
import com.raldavan.model.instance.InstanceModel;
import com.raldavan.utils.JsonUtils;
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
    private LoginV2Activity login;

    private void openLogin(int instanceId) {
        AppConfig2.setInstance(JsonUtils.fromJson(server.data.instanceModel(server.data.instance(instanceId), null, null).toString(),
                InstanceModel.class));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        login = Robolectric.buildActivity(LoginV2Activity.class).setup().get();
    }

    /** Scans the code from the login screen's menu and hands the capture's result back to it. */
    private Intent scan(String code) throws Exception {
        shadowOf(login).clickMenuItem(R.id.action_scan);
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        ActivityController<MipcaCaptureV2Activity> capture = Robolectric.buildActivity(MipcaCaptureV2Activity.class,
                new Intent(started.intent).putExtra("result", code));
        shadowOf(capture.get()).setCallingActivity(login.getComponentName());
        capture.setup();
        waitUntil(() -> capture.get().isFinishing());
        shadowOf(login).receiveResult(started.intent, shadowOf(capture.get()).getResultCode(), shadowOf(capture.get()).getResultIntent());
        final Intent[] next = new Intent[1];
        waitUntil(() -> {
            Intent intent = shadowOf(login).getNextStartedActivity();
            if (intent != null && !intent.getComponent().getClassName().equals(MipcaCaptureV2Activity.class.getName())) {
                next[0] = intent;
            }
            return next[0] != null || failShown();
        });
        return next[0];
    }

    private static boolean failShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_dialog_confirm) != null;
    }

    @Test
    public void scannedCodeOpensItsIssueAndACodeWithAnOrgLogsIntoIt() throws Exception {
        openLogin(17483);
        Intent result = scan("http://qr.readerhub.example/book?qrid=8002");
        assertEquals(ScanResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("700101", ((IssueInfo) result.getParcelableExtra("scanIssue")).getIssueId());

        Intent home = scan("http://qr.readerhub.example/?qrid=8001&org=20001");
        assertEquals(20001, AppConfig2.getInstanceId());
        assertEquals("500124", ((IssueInfo) home.getParcelableExtra("scanIssue")).getIssueId());

        // Started by a store screen, which waits for no result: the capture shows the issue itself.
        MipcaCaptureV2Activity capture = Robolectric.buildActivity(MipcaCaptureV2Activity.class,
                new Intent().putExtra("result", "http://qr.readerhub.example/?qrid=8002")).setup().get();
        waitUntil(capture::isFinishing);
        Intent shown = shadowOf(capture).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("700101", ((IssueInfo) shown.getParcelableExtra("scanIssue")).getIssueId());
    }

    @Test
    public void unknownOrMalformedCodeFailsAndAnOrgWithoutTheScanRightIsTold() throws Exception {
        openLogin(17483);
        assertNull(scan("http://qr.readerhub.example/?qrid=9999"));
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(scan("8001"));
        assertTrue(failShown());

        openLogin(20002);
        shadowOf(login).clickMenuItem(R.id.action_scan);
        assertNull(shadowOf(login).getNextStartedActivityForResult());
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog);
    }
}
