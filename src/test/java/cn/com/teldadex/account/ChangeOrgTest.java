/*
 * Tests a signed-in person changing organisation, by auth code on ShiftOrgActivity and by
 * re-binding on ResetOrgActivity. A successful change starts the splash screen with the new
 * instance id in AppConfig2 and leaves a sticky ResetOrgEvent on the default EventBus. Refusals
 * keep the current organisation and show a toast.
 */
package cn.com.teldadex.account;

import android.support.v7.widget.RecyclerView;

import cn.com.teldadex.AppTest;
import cn.com.teldadex.R;

import com.raldavan.activity.ResetOrgActivity;
import com.raldavan.activity.ShiftOrgActivity;
import com.raldavan.activity.SplashActivity;
import com.raldavan.config.AppConfig2;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A person changes organisation by auth code (ShiftOrgActivity). */
public class ChangeOrgTest extends AppTest {

    @Test
    public void changesToAnotherOrganisation() throws Exception {
        signIn(1001);
        ShiftOrgActivity shift = Robolectric.buildActivity(ShiftOrgActivity.class).setup().get();
        // The organisation list arrives asynchronously; the test goes on only after both items are
        // in the adapter.
        waitUntil(() -> ((RecyclerView) shift.findViewById(R.id.rl_org)).getAdapter().getItemCount() == 2);
        type(shift, R.id.et_org_input, "NOSUCH");
        click(shift, R.id.bt_org_submit);
        // The refusal arrives on another thread, so the toast is polled rather than read right
        // after the click.
        waitUntil(() -> "机构帐号不存在".equals(ShadowToast.getTextOfLatestToast()));
        type(shift, R.id.et_org_input, "DEMO17483");
        click(shift, R.id.bt_org_submit);
        follow(shift, SplashActivity.class);
        assertEquals(17483, AppConfig2.getInstanceId());
        // Only the organisation changes; the person stays user 1001.
        assertEquals(1001, AppConfig2.getUserId());
        assertNotNull(EventBus.getDefault().getStickyEvent(ResetOrgActivity.ResetOrgEvent.class));
    }

    @Test
    public void anOrganisationWithDepartmentsNeedsOne() throws Exception {
        signIn(1002);
        ShiftOrgActivity shift = Robolectric.buildActivity(ShiftOrgActivity.class).setup().get();
        type(shift, R.id.et_org_input, "EAST2024");
        click(shift, R.id.bt_org_submit);
        waitUntil(() -> "请选择所属部门".equals(ShadowToast.getTextOfLatestToast()));
        // The department is required, so the instance stays at 17483, the organisation user 1002
        // signed in with.
        assertEquals(17483, AppConfig2.getInstanceId());
    }

    @Test
    public void reBindsByCode() throws Exception {
        signIn(1001);
        ResetOrgActivity reset = Robolectric.buildActivity(ResetOrgActivity.class).setup().get();
        click(reset, R.id.btn_resetorg_confirm);
        // An empty code starts nothing. peek leaves the queue as it is, so the follow below sees
        // only what the second click starts.
        assertNull(shadowOf(reset).peekNextStartedActivity());
        type(reset, R.id.met_resetorg_orgaccount, "DEMO17483");
        click(reset, R.id.btn_resetorg_confirm);
        follow(reset, SplashActivity.class);
        assertEquals(17483, AppConfig2.getInstanceId());
        assertNotNull(EventBus.getDefault().getStickyEvent(ResetOrgActivity.ResetOrgEvent.class));
    }
}
