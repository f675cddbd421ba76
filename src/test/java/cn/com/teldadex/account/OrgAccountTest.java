/*
 * Tests an organisation account's reader activating a person account on
 * ActiveOrgToPersonV2Activity. It also tests the dialog for a phone already bound to that
 * organisation and a person picking a department on DepartmentsActivity. state reads captcha and
 * SMS codes straight from the server's data, so the test can type what a reader would receive. The
 * second test reaches the activation screen from home after an organisation code login, using
 * ScanTest's and StoreTest's helpers.
 */
package cn.com.teldadex.account;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.com.teldadex.AppTest;
import cn.com.teldadex.R;
import cn.com.teldadex.search.ScanTest;
import cn.com.teldadex.store.StoreTest;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raldavan.activity.ActiveOrgToPersonV2Activity;
import com.raldavan.activity.AdV2Activity;
import com.raldavan.activity.HomeActivity;
import com.raldavan.activity.LoginActivityV5;
import com.raldavan.activity.DepartmentsActivity;
import com.raldavan.activity.SplashActivity;
import com.raldavan.activity.loginv2.LoginV2Activity;
import com.raldavan.config.AppConfig2;
import com.raldavan.model.instance.InstanceModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** An organisation account's reader activates a person account; a person picks a department. */
public class OrgAccountTest extends AppTest {

    /**
     * Waits until the server root holds a non-empty object under the name and returns its
     * first-inserted value as a string. Since the server is reset per test, that is the first code
     * this test caused.
     */
    private String state(String name) throws Exception {
        waitUntil(() -> server.data.root.has(name) && server.data.root.getAsJsonObject(name).size() > 0);
        JsonObject values = server.data.root.getAsJsonObject(name);
        return values.get(values.keySet().iterator().next()).getAsString();
    }

    @Test
    public void activatesAnOrganisationAccount() throws Exception {
        // Builds instance 20001's model with no user and no token, adds organizationUserId 7002,
        // and stores it with loginType 0, the organisation login value.
        JsonObject account = server.data.instanceModel(server.data.instance(20001), null, null);
        account.addProperty("organizationUserId", 7002);
        AppConfig2.loginType = 0;
        AppConfig2.setInstance(new Gson().fromJson(account, InstanceModel.class));
        ActiveOrgToPersonV2Activity active = Robolectric.buildActivity(ActiveOrgToPersonV2Activity.class).setup().get();
        type(active, R.id.met_active_phone_num, "1390000");
        click(active, R.id.btn_active_get_phone_code);
        // A seven-digit number is refused at once, without waiting, so the check happens before
        // any request.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(active, R.id.met_active_phone_num, "13900000005");
        type(active, R.id.met_registerv2_verification, state("captchas"));
        click(active, R.id.btn_active_get_phone_code);
        // Read after the click: state waits until the server has recorded the SMS code the request
        // produced.
        String smsCode = state("smsCodes");
        type(active, R.id.met_active_pwd, "secret5");
        type(active, R.id.met_active_phone_code, "1");
        // A wrong code first: the refusal toast comes back asynchronously, and the screen stays
        // open for the retry.
        click(active, R.id.btn_active_confirm);
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(active, R.id.met_active_phone_code, smsCode);
        click(active, R.id.btn_active_confirm);
        // Success starts the splash screen with the new person signed in under the same
        // organisation.
        follow(active, SplashActivity.class);
        assertEquals(1, AppConfig2.loginType);
        assertEquals("13900000005", AppConfig2.getUserInfo().getMobile());
        assertEquals(20001, AppConfig2.getInstanceId());
    }

    @Test
    public void aPhoneAlreadyBoundToThisOrganisationIsSentToLoginNotOfferedARebind() throws Exception {
        JsonObject activation = new JsonObject();
        activation.addProperty("right", "orgToPerson");
        activation.addProperty("value", 1);
        // Adds the orgToPerson right with value 1 to instance 20001; with it, opening an issue as
        // the organisation account leads to the activation screen followed below.
        server.data.instance(20001).getAsJsonArray("operationList").add(activation);
        LoginV2Activity login = ScanTest.loginFromHome();
        Fragment org = login.getSupportFragmentManager().getFragments().get(1);
        LoginTest.type(org, R.id.met_loginv2_org_authcode, "EAST2024");
        org.getView().findViewById(R.id.btn_loginv2_orglogin).performClick();
        AdV2Activity ad = follow(login, AdV2Activity.class);
        click(ad, R.id.tv_ad_skip);
        HomeActivity home = follow(ad, HomeActivity.class);
        // The store's rows on tab 1; the first card of the first row's tail list is the one
        // clicked.
        RecyclerView rows = StoreTest.storeRows(home, 1);
        ((RecyclerView) rows.getChildAt(0).findViewById(R.id.rv_bookstore_tail_content)).getChildAt(0).findViewById(R.id.item_issue_cardview).performClick();
        ActiveOrgToPersonV2Activity active = follow(home, ActiveOrgToPersonV2Activity.class);
        type(active, R.id.met_active_phone_num, "13800000004");
        type(active, R.id.met_registerv2_verification, state("captchas"));
        click(active, R.id.btn_active_get_phone_code);
        // The answer arrives asynchronously, so the test waits for a dialog that is showing, not
        // just created.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("手机号已绑定当前机构，无需重复绑定。请直接通过手机号登录。",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        // Confirming sends the reader to LoginActivityV5 rather than offering a rebind.
        follow(active, LoginActivityV5.class);
    }

    @Test
    public void setsTheDepartment() throws Exception {
        signIn(1001);
        DepartmentsActivity departs = Robolectric.buildActivity(DepartmentsActivity.class).setup().get();
        RecyclerView list = departs.findViewById(R.id.rl_departmrnts_list);
        // The server has three departments; the search below narrows them to one.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        type(departs, R.id.et_seach, "技术");
        click(departs, R.id.iv_search);
        // Checked right after click, so the filter runs within the click and the looper idle.
        assertEquals(1, list.getAdapter().getItemCount());
        // The view holder exists only after layout, so the test waits before clicking it.
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitUntil(departs::isFinishing);
        // Picking a department finishes the screen with RESULT_FIRST_USER and stores depart id 2.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(departs).getResultCode());
        assertEquals(2, AppConfig2.getDepartId());
    }
}
