package cn.com.teldadex.account;

import android.support.v4.app.Fragment;
import android.widget.EditText;

import cn.com.teldadex.AppTest;
import cn.com.teldadex.R;

import com.raldavan.activity.AdV2Activity;
import com.raldavan.activity.HomeActivity;
import com.raldavan.activity.loginv2.LoginV2Activity;
import com.raldavan.config.AppConfig2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** The login screen's tabs: a person's phone and password, an organisation's auth code. */
public class LoginTest extends AppTest {

    private LoginV2Activity openLogin() {
        return Robolectric.buildActivity(LoginV2Activity.class).setup().get();
    }

    static void type(Fragment fragment, int id, String text) {
        ((EditText) fragment.getView().findViewById(id)).setText(text);
    }

    private Fragment tab(LoginV2Activity login, int index) {
        return login.getSupportFragmentManager().getFragments().get(index);
    }

    @Test
    public void personLogsInAndGoesHome() throws Exception {
        LoginV2Activity login = openLogin();
        Fragment person = tab(login, 0);
        type(person, R.id.met_loginv2_phone, "13800000002");
        type(person, R.id.met_loginv2_person_pwd, "reader02");
        person.getView().findViewById(R.id.btn_loginv2_login).performClick();
        follow(login, HomeActivity.class);
        assertEquals(1, AppConfig2.loginType);
        assertEquals(1002, AppConfig2.getUserId());
    }

    @Test
    public void wrongPasswordAndExpiredOrganisationAreRefused() throws Exception {
        LoginV2Activity login = openLogin();
        Fragment person = tab(login, 0);
        type(person, R.id.met_loginv2_phone, "13800000002");
        type(person, R.id.met_loginv2_person_pwd, "wrong");
        person.getView().findViewById(R.id.btn_loginv2_login).performClick();
        waitUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(person, R.id.met_loginv2_phone, "13800000003");
        type(person, R.id.met_loginv2_person_pwd, "reader03");
        person.getView().findViewById(R.id.btn_loginv2_login).performClick();
        waitUntil(() -> "当前机构已过期,请联系管理员".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, AppConfig2.getInstance());
    }

    @Test
    public void organisationCodeLogsInOrIsRefused() throws Exception {
        LoginV2Activity login = openLogin();
        Fragment org = tab(login, 1);
        type(org, R.id.met_loginv2_org_authcode, "NOSUCH");
        org.getView().findViewById(R.id.btn_loginv2_orglogin).performClick();
        waitUntil(() -> "请求失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        type(org, R.id.met_loginv2_org_authcode, "EAST2024");
        org.getView().findViewById(R.id.btn_loginv2_orglogin).performClick();
        AdV2Activity ad = follow(login, AdV2Activity.class);
        ad.findViewById(R.id.tv_ad_skip).performClick();
        follow(ad, HomeActivity.class);
        assertEquals(0, AppConfig2.loginType);
        assertEquals(20001, AppConfig2.getInstanceId());
        assertEquals("#2E7D32", AppConfig2.skinColor);
    }

    @Test
    public void leavingTheLoginScreenSignsInTheDefaultOrganisation() throws Exception {
        LoginV2Activity login = openLogin();
        login.onBackPressed();
        follow(login, HomeActivity.class);
        assertEquals(17483, AppConfig2.getInstanceId());
    }
}
