/*
 * Checks the scan result screen through its two entries. One is a scanned text in the result
 * extra, whose qrid value is looked up on the server before the issue shows. The other is an
 * IssueInfo handed over in the scanIssue extra, which shows at once with no wait. Refusals appear
 * in scan_result_textview, and a shown issue either opens its reader or asks before downloading.
 */
package cn.com.teldadex.middle;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.raldavan.activity.MagazineReaderActivity;
import com.raldavan.activity.ScanResultActivity;
import com.raldavan.model.IssueInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.com.teldadex.AppTest;
import cn.com.teldadex.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scan result: the scanned issue looked up by its code (or handed over by the capture), opened or downloaded. */
public class ScanResultTest extends AppTest {

    private ScanResultActivity open(Intent intent) {
        return Robolectric.buildActivity(ScanResultActivity.class, intent).setup().get();
    }

    private static String text(ScanResultActivity scan, int id) {
        return ((TextView) scan.findViewById(id)).getText().toString();
    }

    @Test
    public void scannedCodeShowsItsIssueWhichOpens() throws Exception {
        Guest.enter(server, 17483);
        ScanResultActivity scan = open(new Intent().putExtra("result", "http://m.readerhub.example/scan?qrid=8001&org=17483"));
        // The name appears only after the qrid lookup completes, hence the wait before tapping the
        // cover.
        waitUntil(() -> "晨读文摘".equals(text(scan, R.id.scan_result_name)));
        scan.findViewById(R.id.scan_result_image).performClick();
        follow(scan, MagazineReaderActivity.class);
    }

    @Test
    public void codeWithoutIdOrUnknownIdIsRefused() throws Exception {
        // Without a qrid the refusal text is already set after setup, so it is asserted at once.
        // An unknown qrid must wait for the lookup to fail.
        ScanResultActivity noId = open(new Intent().putExtra("result", "http://m.readerhub.example/scan?org=17483"));
        assertEquals("二维码解析失败", text(noId, R.id.scan_result_textview));
        ScanResultActivity unknown = open(new Intent().putExtra("result", "http://m.readerhub.example/scan?qrid=404"));
        waitUntil(() -> "二维码查询失败".equals(text(unknown, R.id.scan_result_textview)));
    }

    @Test
    public void issueFromTheCaptureAsksBeforeDownloadingOffWifi() throws Exception {
        Guest.enter(server, 17483);
        IssueInfo issue = Guest.issue(server, "500124");
        // Built from the issue object itself, so the name can be asserted immediately after setup.
        ScanResultActivity scan = open(new Intent().putExtra("scanIssue", issue));
        assertEquals("晨读文摘", text(scan, R.id.scan_result_name));
        scan.findViewById(R.id.scan_result_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the download tap, a showing dialog is what this test takes as the question asked
        // before downloading.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
