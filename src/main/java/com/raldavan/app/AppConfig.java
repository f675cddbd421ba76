package com.raldavan.app;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.raldavan.api.UrlFactory;
import com.raldavan.apputils.resHash.hashjni;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.model.BuypackageItemModel;
import com.raldavan.model.MagazineDataResponeModel;
import com.raldavan.model.UserRoleModel;
import com.raldavan.utils.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The old screens' configuration: their servers, the old user (kept in the preferences by the
 * old login), the state the old screens share, and the organisation's rights, which are the
 * main session's ({@link AppConfig2}).
 */
public class AppConfig {
    /** The screen the old screens last left (64: feedback). */
    public static int pageState;
    public static int actionFlag;
    public static int currentPage;
    public static int currentTab;
    public static int targetPage;
    public static int resumeFlag;
    /** The old user's state from the user role (2, 10, 11: may buy packages; 4: bought list stale). */
    public static int userStatus;
    /** Scan screen's download: 1 running, 2 paused. */
    public static int downloadState;
    public static MagazineDataResponeModel boughtData;
    public static BuypackageItemModel vipPackage;
    /** Issues being downloaded, issue id to issue id. */
    public static Map<Integer, Integer> downloadingIssues = new HashMap<Integer, Integer>();
    public static boolean networkAvailable = true;
    public static boolean updateAvailable;
    public static hashjni hashJni = new hashjni();

    private static final String DEFAULT_HASH_KEY = "raldavan";
    private static int orgId;
    private static int tickCount;
    private static int currentPrice;
    private static String enc;
    private static int loginMode;

    public static String getIdsServer() {
        return UrlFactory.server("http://ids.readerhub.example");
    }

    public static String getPageServer() {
        return UrlFactory.server("http://img1-qn.readerhub.example");
    }

    /** Ends with "/": the callers replace "{purchaseServer}/" by it. */
    public static String getPurchaseServer() {
        return UrlFactory.server("http://purchase.readerhub.example/");
    }

    public static String getShareServer() {
        return UrlFactory.server("http://share.readerhub.example/page");
    }

    public static String getLogoServer() {
        return UrlFactory.server("http://bizcache7n.readerhub.example/logo");
    }

    public static int getUserId() {
        return PrefsUtils.getInt("userid", -1);
    }

    public static String getUserName() {
        return PrefsUtils.getString("userName", "");
    }

    public static void setUserName(String userName) {
        PrefsUtils.putString("userName", userName);
    }

    /**
     * The person signed in to the main program is the old screens' user too: when the old user is
     * another one, the old user's preferences take the main user's id, name, nick, mobile, email and
     * sex (for the same person they hold what the old screens changed since).
     */
    public static void useMainUser() {
        if (AppConfig2.loginType == 1 && AppConfig2.getUserInfo() != null && getUserId() != AppConfig2.getUserId()) {
            PrefsUtils.putInt("userid", AppConfig2.getUserId());
            PrefsUtils.putString("userName", AppConfig2.getUserName());
            PrefsUtils.putString("nick", AppConfig2.getUserInfo().getNickname());
            PrefsUtils.putString("phonenum", AppConfig2.getUserInfo().getMobile());
            PrefsUtils.putString("email", AppConfig2.getUserInfo().getEmail());
            PrefsUtils.putInt("sex", AppConfig2.getUserInfo().getSex());
            setLoggedIn(true);
        }
    }

    public static boolean isLoggedIn() {
        return PrefsUtils.getBoolean("loggedIn", false);
    }

    public static void setLoggedIn(boolean loggedIn) {
        PrefsUtils.putBoolean("loggedIn", loggedIn);
    }

    /** The key the server gave with the token (requestToken); userhash and filehash use it. */
    public static String getHashKey() {
        return PrefsUtils.getString("hashKey", DEFAULT_HASH_KEY);
    }

    public static void setHashKey(String key) {
        PrefsUtils.putString("hashKey", key);
    }

    public static String getUserHash() {
        return hashJni.userhash(getUserName(), getHashKey());
    }

    /** The organisation: set by the old start, else the main session's. */
    public static String getOrgId() {
        return String.valueOf(orgId != 0 ? orgId : AppConfig2.getInstanceId());
    }

    public static void setOrgId(int id) {
        orgId = id;
    }

    public static String getOrgName() {
        return AppConfig2.getInstanceName();
    }

    public static String getContactName() {
        return AppConfig2.getOrgInfo() == null ? "" : AppConfig2.getOrgInfo().getContactMan();
    }

    public static String getContactInfo() {
        return AppConfig2.getOrgInfo() == null ? "" : AppConfig2.getOrgInfo().getPhone();
    }

    /** Days the organisation's licence still runs; -1 once it has expired. */
    public static int getRemainingDays() {
        return AppConfig2.getValidTime() > 0 ? AppConfig2.getValidTime() : -1;
    }

    public static int getPayStatus() {
        return getRemainingDays();
    }

    /** 1 when the organisation lets its readers download issues. */
    public static int getDownloadRight() {
        return AppConfig2.getOperationValue("downloadcount") > 0 ? 1 : 0;
    }

    public static int getHourPackageRight() {
        return userStatus == 10 ? 1 : 0;
    }

    public static int getDownloadFlag() {
        return getDownloadRight();
    }

    public static int isBInternalFree() {
        return 0;
    }

    public static int getHideCollectionFlag() {
        return 0;
    }

    public static boolean isLandscapeEnabled() {
        return AppConfig2.isLandscapeEnabled();
    }

    public static String getShareSuffix() {
        return getOrgName();
    }

    /** 1: the compact two-tab home; else three tabs. */
    public static int getTabStyle() {
        return 0;
    }

    public static boolean isSimpleTabs() {
        return false;
    }

    public static boolean isUpdateAvailable() {
        return updateAvailable;
    }

    /** The old user's package type from the user role (1: trial). */
    public static int getPackageType() {
        return PrefsUtils.getInt("packageType", 1);
    }

    /** Keeps the old user's role: the state and the package type. */
    public static void setRole(UserRoleModel role) {
        userStatus = role.status;
        PrefsUtils.putInt("packageType", role.packagetype);
    }

    public static boolean isTrolleyHidden() {
        return false;
    }

    public static boolean isTrolleyNoticeEnabled() {
        return PrefsUtils.getBoolean("trolleyNotice", true);
    }

    public static void setTrolleyNoticeEnabled(boolean enabled) {
        PrefsUtils.putBoolean("trolleyNotice", enabled);
    }

    public static int getTickCount() {
        return tickCount;
    }

    public static void setTickCount(int count) {
        tickCount = count;
    }

    public static void setCurrentPrice(int price) {
        currentPrice = price;
    }

    /** The day (yyyyMMdd) of the last update check. */
    public static String getLastCheckDay() {
        return PrefsUtils.getString("lastCheckDay", "0");
    }

    public static void setLastCheckDay(String day) {
        PrefsUtils.putString("lastCheckDay", day);
    }

    public static boolean isLogEnabled() {
        return true;
    }

    public static String getLogFilePath() {
        return AppContext.getStoragePath() + "/raldavan_log.txt";
    }

    /** Whether a link may sign a user in at start (no such link is configured). */
    public static boolean isExternalLoginAllowed() {
        return false;
    }

    public static void setEnc(String value) {
        enc = value;
    }

    public static void setLoginMode(int mode) {
        loginMode = mode;
    }

    public static String getDate() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static String getDeviceId() {
        String id = Settings.Secure.getString(AppContext.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            id = PrefsUtils.getString("deviceId", UUID.randomUUID().toString());
            PrefsUtils.putString("deviceId", id);
        }
        return id;
    }

    /** The device part of the old requests. */
    public static JSONObject getDeviceInfo(Context context) {
        JSONObject device = new JSONObject();
        try {
            device.put("deviceid", getDeviceId());
            device.put("model", Build.MODEL);
            device.put("os", "android " + Build.VERSION.RELEASE);
            device.put("appversion", AppContextHolder.getAppVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return device;
    }
}
