/*
 * Checks that UrlFactory builds a page-image issue's cover URL on the test server's image path,
 * and that GlideUtils loads that URL into an ImageView.
 */
package cn.com.teldadex.shared;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raldavan.api.UrlFactory;
import com.raldavan.model.IssueInfo;
import com.raldavan.utils.JsonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.teldadex.AppTest;
import cn.com.teldadex.GlideUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ImageLoadTest extends AppTest {

    @Test
    public void coverLoadsFromTheImageHostIntoTheView() throws Exception {
        // The JSON carries only the fields the URL uses. The expected path holds resourceId 5001,
        // then 5001-9001, which is resourceId and issueId joined.
        IssueInfo issue = JsonUtils.fromJson("{\"issueId\":\"9001\",\"resourceId\":\"5001\",\"resourceType\":1,\"jpg\":\"1\",\"html\":\"0\"}", IssueInfo.class);
        String url = UrlFactory.getPageUrl(issue);
        // startsWith allows anything after the path. The URL itself is the failure message.
        assertTrue(url, url.startsWith(server.baseUrl() + "/img1-qn/jpage1/5001/5001-9001/cover_small.jpg"));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final ImageView view = new ImageView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(120, 160));
        GlideUtils.with(activity).load(url).into(view);

        waitUntil(() -> view.getDrawable() != null);
        Drawable drawable = view.getDrawable();
        // The drawable scaled to the view's 160-pixel height must come out 120 wide. A 60 by 80
        // image, for example, gives 60 * 160 / 80 = 120, using integer division.
        assertEquals(120, drawable.getIntrinsicWidth() * 160 / drawable.getIntrinsicHeight());
    }
}
