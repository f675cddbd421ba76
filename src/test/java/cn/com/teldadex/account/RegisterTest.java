/*
 * Registers a phone user into an organisation, and resets a password, both with SMS codes that the
 * test server stores. smsCode reads the code from the server's data once it appears, so each test
 * first asks the screen to send a code and then types what the server recorded. Wrong or missing
 * codes are tried first so that the error toasts are covered too.
 */
package cn.com.teldadex.account;

import cn.com.teldadex.AppTest;
import cn.com.teldadex.R;

import com.raldavan.activity.SplashActivity;
import com.raldavan.activity.loginv2.ForgetPwdV2Activity;
import com.raldavan.activity.loginv2.RegistV2Activity;
import com.raldavan.activity.loginv2.RegistV2SecActivity;
import com.raldavan.config.AppConfig2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Registration and password reset with an SMS code. */
public class RegisterTest extends AppTest {

    /**
     * Polls until the server's root has an smsCodes object with an entry for this phone, then
     * returns that entry as a string; it waits through AppTest.waitUntil.
     */
    private String smsCode(String phone) throws Exception {
        waitUntil(() -> server.data.root.has("smsCodes") && server.data.root.getAsJsonObject("smsCodes").has(phone));
        return server.data.root.getAsJsonObject("smsCodes").get(phone).getAsString();
    }

    @Test
    public void registersIntoAnOrganisation() throws Exception {
        RegistV2Activity regist = Robolectric.buildActivity(RegistV2Activity.class).setup().get();
        type(regist, R.id.met_regist_phone, "13900000009");
        click(regist, R.id.tv_regist_get_code);
        String code = smsCode("13900000009");
        type(regist, R.id.met_regist_pwd, "secret9");
        // Types a code sure to differ from the real one: if the server sent 000000 it types
        // 111111, otherwise 000000.
        type(regist, R.id.met_regist_code, "000000".equals(code) ? "111111" : "000000");
        click(regist, R.id.btn_regist_next);
        // The wrong code must give the code-wrong toast and keep the user on the first screen.
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(regist, R.id.met_regist_code, code);
        click(regist, R.id.btn_regist_next);
        RegistV2SecActivity second = follow(regist, RegistV2SecActivity.class);
        // The organisation code DEMO17483 is what makes instance id 17483 the result checked
        // below.
        type(second, R.id.met_regist_orgcode, "DEMO17483");
        click(second, R.id.btn_regist_finish);
        follow(second, SplashActivity.class);
        // loginType 1 marks a person signed in, as Guest.signIn also sets.
        assertEquals(1, AppConfig2.loginType);
        assertEquals("13900000009", AppConfig2.getUserInfo().getMobile());
        assertEquals(17483, AppConfig2.getInstanceId());
    }

    @Test
    public void resetsThePasswordAndSignsIn() throws Exception {
        ForgetPwdV2Activity forget = Robolectric.buildActivity(ForgetPwdV2Activity.class).setup().get();
        type(forget, R.id.met_regist_phone, "13800000002");
        type(forget, R.id.met_regist_pwd, "newpass2");
        click(forget, R.id.btn_regist_next);
        // No code has been requested yet, so the please-enter-code toast is checked at once with
        // no wait; it comes before any server call.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        click(forget, R.id.tv_regist_get_code);
        type(forget, R.id.met_regist_code, smsCode("13800000002"));
        click(forget, R.id.btn_regist_next);
        follow(forget, SplashActivity.class);
        assertEquals(1002, AppConfig2.getUserId());
        // The reset is checked on the server side too: user 1002's stored password is now the new
        // one.
        assertEquals("newpass2", server.data.find("users", "userId", 1002).get("password").getAsString());
    }
}
