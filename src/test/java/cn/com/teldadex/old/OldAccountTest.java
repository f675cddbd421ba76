/*
 * Exercises the old account screens against the test server's users. A person signs in by user id
 * and opens the drawer header on HomeActivity to reach the user info page. Edits go through a
 * child activity built from the intent the info page started, whose result is handed back with
 * receiveResult, and the test then waits for the server's user row to change. Registration walks
 * through mobile entry, SMS verification, password and login, typing the code the server stored
 * for that number. Other tests check the static config and prefs after log out, and that a second
 * person on the device does not see the first one's saved values.
 */
package cn.com.teldadex.old;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.com.teldadex.AppTest;
import cn.com.teldadex.R;

import com.raldavan.activity.HomeActivity;
import com.raldavan.activity.RaldavanLoginActivity;
import com.raldavan.activity.RaldavanModifyPasswordActivity;
import com.raldavan.activity.RaldavanNickActivity;
import com.raldavan.activity.RaldavanRegisterActivity;
import com.raldavan.activity.RaldavanSetPasswordActivity;
import com.raldavan.activity.RaldavanUserInfoActivity;
import com.raldavan.activity.RaldavanVerifyMobileActivity;
import com.raldavan.activity.SplashActivity;
import com.raldavan.config.AppConfig2;
import com.raldavan.utils.PrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old account screens against the server's users. */
public class OldAccountTest extends AppTest {

    /**
     * Package-private so OldMoreTest and OldReadingTest can import it statically. The cast fails
     * if the id is not a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The drawer's user info of a person signed in on this device. */
    private RaldavanUserInfoActivity userInfo(int userId) throws Exception {
        // Signing in before HomeActivity is built means the drawer header opens this user's info.
        signIn(userId);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, R.id.myself_headlayout);
        return follow(home, RaldavanUserInfoActivity.class);
    }

    @Test
    public void drawerOpensTheUserInfoThatSavesANewNick() throws Exception {
        RaldavanUserInfoActivity info = userInfo(1002);
        assertEquals("读者二号", text(info, R.id.userinfo_tv_nick));
        assertEquals("13800000002", text(info, R.id.userinfo_tv_mobile));

        click(info, R.id.userinfo_nick_container);
        // The nick page is built from the exact intent the info page started, so it carries
        // whatever extras the info page set.
        Intent nickIntent = shadowOf(info).getNextStartedActivity();
        RaldavanNickActivity nick = Robolectric.buildActivity(RaldavanNickActivity.class, nickIntent).setup().get();
        // Saving with the field empty shows the error row and keeps the page open. After text is
        // typed, the same click finishes it.
        click(nick, R.id.nick_btn_save);
        assertEquals(View.VISIBLE, nick.findViewById(R.id.nick_error_content_linear).getVisibility());
        assertFalse(nick.isFinishing());
        type(nick, R.id.nick_et_mobile, "新昵称");
        click(nick, R.id.nick_btn_save);
        assertTrue(nick.isFinishing());

        // receiveResult hands the nick page's result back as if it had finished. The server row
        // then takes the new nick, as the wait confirms, and the info page shows it too.
        shadowOf(info).receiveResult(nickIntent, Activity.RESULT_OK, shadowOf(nick).getResultIntent());
        waitUntil(() -> "新昵称".equals(server.data.find("users", "userId", 1002).get("nickname").getAsString()));
        assertEquals("新昵称", text(info, R.id.userinfo_tv_nick));
    }

    @Test
    public void theNextPersonOnTheDeviceSeesAndSavesOnlyTheirOwnEmailAndSex() throws Exception {
        RaldavanUserInfoActivity first = userInfo(1001);
        // The first person picks female and saves an email. The email is confirmed on the server
        // before the second person signs in on the same device.
        click(first, R.id.userinfo_sex_container);
        ShadowDialog.getLatestDialog().findViewById(R.id.item_dialog_sex_female_container).performClick();
        click(first, R.id.userinfo_email_container);
        Intent emailIntent = shadowOf(first).getNextStartedActivity();
        RaldavanNickActivity email = Robolectric.buildActivity(RaldavanNickActivity.class, emailIntent).setup().get();
        type(email, R.id.nick_et_mobile, "one@example.com");
        click(email, R.id.nick_btn_save);
        shadowOf(first).receiveResult(emailIntent, Activity.RESULT_OK, shadowOf(email).getResultIntent());
        waitUntil(() -> String.valueOf(server.data.find("users", "userId", 1001).get("email")).contains("one@example.com"));

        RaldavanUserInfoActivity next = userInfo(1002);
        // The second person must see the undefined-email text and male, not the first person's
        // values. Saving only their sex must leave their server email as the empty string.
        assertEquals(next.getString(R.string.userinfo_email_undefine), text(next, R.id.userinfo_tv_email));
        assertEquals(next.getString(R.string.userinfo_sex_male), text(next, R.id.userinfo_tv_sex));
        click(next, R.id.userinfo_sex_container);
        ShadowDialog.getLatestDialog().findViewById(R.id.item_dialog_sex_female_container).performClick();
        waitUntil(() -> server.data.find("users", "userId", 1002).has("sex"));
        assertEquals("", server.data.find("users", "userId", 1002).get("email").getAsString());
    }

    @Test
    public void logOutSignsOutOfTheApp() throws Exception {
        RaldavanUserInfoActivity info = userInfo(1002);
        click(info, R.id.userinfo_exit_container);
        // The exit entry opens a popup window rather than a dialog, so the popup is fetched from
        // the application shadow and its confirm tapped.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_reader_delete_sure).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        // After log out the splash screen starts, loginType is 2 and the AppConfig2 instance is
        // null.
        assertEquals(2, AppConfig2.loginType);
        assertNull(AppConfig2.getInstance());
    }

    @Test
    public void modifyPasswordChecksTheOldOneFirst() throws Exception {
        signIn(1002);
        // The current password is put into prefs and AppConfig switches to the main user before
        // the page is built. The wrong old password then yields the current-password error with no
        // wait.
        PrefsUtils.putString("userPassword", "reader02");
        com.raldavan.app.AppConfig.useMainUser();
        RaldavanModifyPasswordActivity modify = Robolectric.buildActivity(RaldavanModifyPasswordActivity.class).setup().get();
        type(modify, R.id.modify_password_et_old_pwd, "wrong");
        type(modify, R.id.modify_password_et_new_pwd, "secret9");
        type(modify, R.id.modify_password_et_new_pwd_confirm, "secret9");
        click(modify, R.id.modify_password_btn_confirm);
        assertEquals(modify.getString(R.string.modify_pwd_currentpwd_error), text(modify, R.id.modify_password_error_content));

        type(modify, R.id.modify_password_et_old_pwd, "reader02");
        click(modify, R.id.modify_password_btn_confirm);
        // Waits for the page to finish before it reads the password the server stored.
        waitUntil(modify::isFinishing);
        assertEquals("secret9", server.data.find("users", "userId", 1002).get("password").getAsString());
    }

    @Test
    public void registersByMobileThenLogsIn() throws Exception {
        Intent start = new Intent().putExtra("userbehaviour", 2);
        RaldavanRegisterActivity register = Robolectric.buildActivity(RaldavanRegisterActivity.class, start).setup().get();
        // A six-digit number is refused on the spot with the error row, while the eleven-digit
        // number moves on to verification.
        type(register, R.id.register_et_mobile, "138000");
        click(register, R.id.register_next_step);
        assertEquals(View.VISIBLE, register.findViewById(R.id.register_error_content_linear).getVisibility());
        type(register, R.id.register_et_mobile, "13900000077");
        click(register, R.id.register_next_step);

        RaldavanVerifyMobileActivity verify = follow(register, RaldavanVerifyMobileActivity.class);
        // Waits until the server holds a code for this number and idles the looper. 000000 is
        // expected to be refused, and the stored code is then typed.
        waitUntil(() -> server.data.root.getAsJsonObject("smsCodes").has("13900000077"));
        shadowOf(Looper.getMainLooper()).idle();
        type(verify, R.id.verify_mobile_et_mobile, "000000");
        click(verify, R.id.verify_mobile_next_step);
        assertEquals(verify.getString(R.string.verify_mobile_error), text(verify, R.id.verify_mobile_error_content));
        type(verify, R.id.verify_mobile_et_mobile, server.data.root.getAsJsonObject("smsCodes").get("13900000077").getAsString());
        click(verify, R.id.verify_mobile_next_step);

        RaldavanSetPasswordActivity password = follow(verify, RaldavanSetPasswordActivity.class);
        type(password, R.id.set_password_et_pwd, "pass77");
        type(password, R.id.set_password_confirm_et_pwd, "pass77");
        click(password, R.id.set_password_btn_accomplish);
        // Setting the password leads to the login page, and the server row already holds the new
        // password before any login.
        RaldavanLoginActivity login = follow(password, RaldavanLoginActivity.class);
        assertEquals("pass77", server.data.find("users", "mobile", "13900000077").get("password").getAsString());

        type(login, R.id.login_et_usrpasswd, "nope");
        click(login, R.id.login_btn_login);
        // A wrong password shows the error text only after the server answers, hence the wait on
        // the error row.
        waitUntil(() -> login.findViewById(R.id.login_error_content_linear).getVisibility() == View.VISIBLE);
        assertEquals("用户名或密码错误", text(login, R.id.login_error_content));
        type(login, R.id.login_et_usrpasswd, "pass77");
        click(login, R.id.login_btn_login);
        waitUntil(login::isFinishing);
        // A successful login finishes the page and puts the server's userId for that mobile into
        // the userid pref.
        assertEquals(server.data.find("users", "mobile", "13900000077").get("userId").getAsInt(), PrefsUtils.getInt("userid", 0));
    }
}
