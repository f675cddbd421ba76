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
import com.raldavan.utils.PrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old account screens against the server's users. */
public class OldAccountTest extends AppTest {

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerOpensTheUserInfoThatSavesANewNick() throws Exception {
        signIn(1002);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, R.id.myself_headlayout);
        RaldavanUserInfoActivity info = follow(home, RaldavanUserInfoActivity.class);
        assertEquals("读者二号", text(info, R.id.userinfo_tv_nick));
        assertEquals("13800000002", text(info, R.id.userinfo_tv_mobile));

        click(info, R.id.userinfo_nick_container);
        Intent nickIntent = shadowOf(info).getNextStartedActivity();
        RaldavanNickActivity nick = Robolectric.buildActivity(RaldavanNickActivity.class, nickIntent).setup().get();
        click(nick, R.id.nick_btn_save);
        assertEquals(View.VISIBLE, nick.findViewById(R.id.nick_error_content_linear).getVisibility());
        assertFalse(nick.isFinishing());
        type(nick, R.id.nick_et_mobile, "新昵称");
        click(nick, R.id.nick_btn_save);
        assertTrue(nick.isFinishing());

        shadowOf(info).receiveResult(nickIntent, Activity.RESULT_OK, shadowOf(nick).getResultIntent());
        waitUntil(() -> "新昵称".equals(server.data.find("users", "userId", 1002).get("nickname").getAsString()));
        assertEquals("新昵称", text(info, R.id.userinfo_tv_nick));
    }

    @Test
    public void modifyPasswordChecksTheOldOneFirst() throws Exception {
        signIn(1002);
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
        waitUntil(modify::isFinishing);
        assertEquals("secret9", server.data.find("users", "userId", 1002).get("password").getAsString());
    }

    @Test
    public void registersByMobileThenLogsIn() throws Exception {
        Intent start = new Intent().putExtra("userbehaviour", 2);
        RaldavanRegisterActivity register = Robolectric.buildActivity(RaldavanRegisterActivity.class, start).setup().get();
        type(register, R.id.register_et_mobile, "138000");
        click(register, R.id.register_next_step);
        assertEquals(View.VISIBLE, register.findViewById(R.id.register_error_content_linear).getVisibility());
        type(register, R.id.register_et_mobile, "13900000077");
        click(register, R.id.register_next_step);

        RaldavanVerifyMobileActivity verify = follow(register, RaldavanVerifyMobileActivity.class);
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
        RaldavanLoginActivity login = follow(password, RaldavanLoginActivity.class);
        assertEquals("pass77", server.data.find("users", "mobile", "13900000077").get("password").getAsString());

        type(login, R.id.login_et_usrpasswd, "nope");
        click(login, R.id.login_btn_login);
        waitUntil(() -> login.findViewById(R.id.login_error_content_linear).getVisibility() == View.VISIBLE);
        assertEquals("用户名或密码错误", text(login, R.id.login_error_content));
        type(login, R.id.login_et_usrpasswd, "pass77");
        click(login, R.id.login_btn_login);
        waitUntil(login::isFinishing);
        assertEquals(server.data.find("users", "mobile", "13900000077").get("userId").getAsInt(), PrefsUtils.getInt("userid", 0));
    }
}
