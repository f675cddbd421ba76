/*
 * Tests the older login screens: a person by password or SMS code, an organisation account,
 * binding a person to an organisation, and an organisation auth code. openLogin grants the storage
 * permission before the login screen is built, and login fills the account and password and clicks
 * without waiting. The outcome shows in AppConfig2's loginType, instance id and user id. The tests
 * show loginType 1 for a person and 0 for an organisation account.
 */
package cn.com.teldadex.middle;

import android.Manifest;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.raldavan.activity.AdV2Activity;
import com.raldavan.activity.LoginActivity;
import com.raldavan.activity.PersonBindOrgActivity;
import com.raldavan.activity.loginv2.LoginV2OldActivity;
import com.raldavan.activity.loginv2.RegisterV2BindActivity;
import com.raldavan.config.AppConfig2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.teldadex.AppTest;
import cn.com.teldadex.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older login: a person by password or SMS code, an organisation account, binding a person to one, an auth code. */
public class LoginOldTest extends AppTest {

    /** The login screen, with the storage permission it asks for at start already granted. */
    private static LoginActivity openLogin() {
        // The permission is granted before the screen is built, so the request the screen makes at
        // start is already satisfied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Returns right after the click; callers wait for the result or follow to the next screen.
     */
    private static LoginActivity login(String account, String password) {
        LoginActivity login = openLogin();
        type(login, R.id.login_et_usrname, account);
        type(login, R.id.login_et_usrpasswd, password);
        login.findViewById(R.id.login_btn_login).performClick();
        return login;
    }

    @Test
    public void personSignsInWithPasswordOrSmsCode() throws Exception {
        // The password login gives user 1002 and loginType 1.
        login("13800000002", "reader02");
        waitUntil(() -> AppConfig2.getUserId() == 1002);
        assertEquals(1, AppConfig2.loginType);

        // The session is cleared so that the later wait for user 1002 can only pass through the
        // SMS-code login.
        AppConfig2.cleanInstance();
        LoginActivity login = openLogin();
        type(login, R.id.login_et_usrname, "13800000002");
        login.findViewById(R.id.login_get_phone_code).performClick();
        // Waits until the server has stored a code for the phone, then types it in place of a
        // password.
        waitUntil(() -> server.data.root.has("smsCodes") && server.data.root.getAsJsonObject("smsCodes").has("13800000002"));
        type(login, R.id.login_et_usrpasswd, server.data.root.getAsJsonObject("smsCodes").get("13800000002").getAsString());
        login.findViewById(R.id.login_btn_login).performClick();
        waitUntil(() -> AppConfig2.getUserId() == 1002);
    }

    @Test
    public void wrongPasswordIsShownAndNothingIsSaved() throws Exception {
        LoginActivity login = login("13800000002", "wrong");
        TextView error = login.findViewById(R.id.login_error_content);
        // The error line shows 手机号或密码错误 (phone or password wrong) after the server answers.
        waitUntil(() -> "手机号或密码错误".equals(error.getText().toString()));
        // A failed login leaves no instance stored.
        assertNull(AppConfig2.getInstance());
    }

    @Test
    public void organisationAccountSignsIn() throws Exception {
        // The organisation account east goes on to the ad screen with loginType 0 and instance
        // 20001.
        follow(login("east", "east2024"), AdV2Activity.class);
        assertEquals(0, AppConfig2.loginType);
        assertEquals(20001, AppConfig2.getInstanceId());
        // Remember-password was left unchecked, so the login screen comes back with the account alone.
        LoginActivity again = openLogin();
        assertEquals("east", ((TextView) again.findViewById(R.id.login_et_usrname)).getText().toString());
        // The password field comes back empty.
        assertEquals("", ((TextView) again.findViewById(R.id.login_et_usrpasswd)).getText().toString());
    }

    @Test
    public void personWithoutOrganisationBindsOne() throws Exception {
        // A person with no organisation is taken to the bind screen instead of the ad screen.
        PersonBindOrgActivity bind = follow(login("13800000090", "reader90"), PersonBindOrgActivity.class);
        type(bind, R.id.met_bindorg_orgaccount, "east");
        type(bind, R.id.met_bindorg_pwd, "wrong");
        bind.findViewById(R.id.btn_bindorg_confirm).performClick();
        // A wrong organisation password gives the organisation-account-or-password-wrong toast,
        // and the same screen retries.
        waitUntil(() -> "机构帐号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(bind, R.id.met_bindorg_pwd, "east2024");
        bind.findViewById(R.id.btn_bindorg_confirm).performClick();
        follow(bind, AdV2Activity.class);
        // After binding, the session is still a person's (loginType 1) but belongs to instance
        // 20001, for user 1090.
        assertEquals(1, AppConfig2.loginType);
        assertEquals(20001, AppConfig2.getInstanceId());
        assertEquals(1090, AppConfig2.getUserId());
    }

    @Test
    public void authCodeSignsInAnOrganisationOrIsRefused() throws Exception {
        LoginV2OldActivity login = Robolectric.buildActivity(LoginV2OldActivity.class).setup().get();
        login.findViewById(R.id.btn_loginv2_login).performClick();
        // With no auth code typed, the enter-organisation-account toast is checked at once, before
        // any server call.
        assertEquals("请输入机构帐号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.met_loginv2_org_authcode, "NOSUCH");
        login.findViewById(R.id.btn_loginv2_login).performClick();
        // An unknown code gives the account-does-not-exist toast once the server answers.
        waitUntil(() -> "机构帐号不存在".equals(ShadowToast.getTextOfLatestToast()));
        // EAST2024 signs in the same organisation as the east account, instance 20001, with
        // loginType 0.
        type(login, R.id.met_loginv2_org_authcode, "EAST2024");
        login.findViewById(R.id.btn_loginv2_login).performClick();
        follow(login, AdV2Activity.class);
        assertEquals(0, AppConfig2.loginType);
        assertEquals(20001, AppConfig2.getInstanceId());
    }

    @Test
    public void bindPhoneScreenShowsAndHidesThePassword() {
        RegisterV2BindActivity bind = Robolectric.buildActivity(RegisterV2BindActivity.class).setup().get();
        EditText password = bind.findViewById(R.id.et_registerv2_bind_pwd);
        // The first click on the eye icon removes the password transformation, and the second
        // click restores it.
        bind.findViewById(R.id.iv_registerv2_bind_see_pwd).performClick();
        assertTrue(!(password.getTransformationMethod() instanceof PasswordTransformationMethod));
        bind.findViewById(R.id.iv_registerv2_bind_see_pwd).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
