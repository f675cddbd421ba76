package com.raldavan.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.com.teldadex.R;

import com.google.gson.Gson;
import com.raldavan.db.DownloadDatabase;
import com.raldavan.model.ActivityStatusModel;
import com.raldavan.model.DepartMultiModel;
import com.raldavan.model.BookanVoiceModel;
import com.raldavan.model.DownloadItemModel;
import com.raldavan.model.InstanceInfo;
import com.raldavan.model.IssueInfo;
import com.raldavan.model.ReadListData;
import com.raldavan.model.instance.InstanceInfoModel;
import com.raldavan.model.instance.InstanceModel;
import com.raldavan.model.instance.LibraryListModel;
import com.raldavan.model.instance.OrgInfoModel;
import com.raldavan.model.instance.OperationListModel;
import com.raldavan.model.instance.UserInfoModel;
import com.raldavan.utils.StringUtils;
import com.raldavan.widget.MessageDialog;

import cn.com.teldadex.tts.TTSConfig;

import com.raldavan.presenter.ShelfPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The current session: the organisation instance and the signed-in user as the server returned
 * them, the login type and the values derived from them. The files also know it as FusionField,
 * AccountSession, AppSettings, UserSession, AppSession and (in the middle-version screens) config.AppConfig.
 */
public class AppConfig2 {
    private static final String PREFS = "session";
    private static final String KEY_INSTANCE = "instanceInfo";
    private static final String KEY_LOGIN_TYPE = "loginType";
    private static final String DEFAULT_THEME_COLOR = "#1E88E5";

    /**
     * 0 organisation account, 1 person, 2 guest of the default organisation or expired login (the
     * files also call it loginState, userType, userState and loginStatus).
     */
    public static int loginType = 2;
    public static int loginMethodType;
    public static boolean normalLoginFlag;
    public static int loginPriority;
    /** Theme colour "#rrggbb" of the organisation's skin; null for the default skin. */
    public static String skinColor;

    /** Departments of the organisation (loaded at start for a signed-in person). */
    public static List<DepartMultiModel> departList = new ArrayList<>();
    /** Whether the organisation shows a digital avatar (org/digitalConfig). */
    public static boolean avatarDisplay;
    /** The text-to-speech voices the organisation offers (tts/ttsconfigs). */
    public static List<TTSConfig> ttsList = new ArrayList<>();
    /** The organisation's running activities; the home screen shows their tab when there are any. */
    public static List<ActivityStatusModel> activityList;
    /** The current reading-list season, its start and the rank state (1-4) loaded with it. */
    public static ReadListData readListData;
    public static long seasonStart;
    public static int rankState;

    /** Issues the user has collected, by issue id (audio: resource id); see SubscriptionStore. */
    public static SparseArray<IssueInfo> subscribeIdMap = new SparseArray<>();
    /** Issues picked in the recommendation dialog, waiting to be collected. */
    public static List<IssueInfo> pendingSubscribeList = new ArrayList<>();

    private static InstanceModel instance;
    /** Whether the reader has messages not read yet. */
    private static boolean hasUnreadMessage;

    public static void setInstance(InstanceModel model) {
        instance = model;
        phoneBindState = getUserInfo() != null && !TextUtils.isEmpty(getUserInfo().getMobile()) ? 1 : 0;
        prefs().edit().putString(KEY_INSTANCE, new Gson().toJson(model)).putInt(KEY_LOGIN_TYPE, loginType).apply();
    }

    /** Reads the session saved by the last login; false when there is none. */
    public static boolean restoreInstance() {
        String json = prefs().getString(KEY_INSTANCE, null);
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        instance = new Gson().fromJson(json, InstanceModel.class);
        loginType = prefs().getInt(KEY_LOGIN_TYPE, 2);
        return instance != null;
    }

    /** Forgets the session and what was loaded for it (skin, reading-list season, activities). */
    public static void cleanInstance() {
        instance = null;
        skinColor = null;
        rankState = 0;
        readListData = null;
        activityList = null;
        prefs().edit().remove(KEY_INSTANCE).remove(KEY_LOGIN_TYPE).apply();
    }

    private static SharedPreferences prefs() {
        return AppContext.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static InstanceModel getInstance() {
        return instance;
    }

    public static void setTTSList(List<TTSConfig> list) {
        ttsList = list;
    }

    public static void setLoginMethodType(int type) {
        loginMethodType = type;
    }

    private static InstanceInfoModel info() {
        return instance == null ? null : instance.getInstanceInfo();
    }

    public static UserInfoModel getUserInfo() {
        return instance == null ? null : instance.getUserInfo();
    }

    public static int getInstanceId() {
        return info() == null ? 0 : info().getId();
    }

    public static int getOrgId() {
        return info() == null ? 0 : info().getOrganizationId();
    }

    public static int getProductId() {
        return info() == null ? 0 : info().getProductId();
    }

    public static int getInstanceType() {
        return info() == null ? 0 : info().getInstanceType();
    }

    public static String getInstanceName() {
        return info() == null ? "" : info().getInstanceName();
    }

    public static String getUserToken() {
        return instance == null || instance.getToken() == null ? "" : instance.getToken();
    }

    public static int getUserId() {
        return getUserInfo() == null ? 0 : getUserInfo().getUserId();
    }

    public static int getDepartId() {
        return getUserInfo() == null ? 0 : getUserInfo().getDepartId();
    }

    public static String getUserName() {
        return getUserInfo() == null ? "" : getUserInfo().getUserName();
    }

    public static int getOrganizationUserId() {
        return instance == null ? 0 : instance.getOrganizationUserId();
    }

    public static OrgInfoModel getOrgInfo() {
        return info() == null ? null : info().getOrgInfo();
    }

    public static List<LibraryListModel> getLibraryList() {
        return info() == null || info().getLibraryList() == null
                ? Collections.<LibraryListModel>emptyList() : info().getLibraryList();
    }

    /** Value of the organisation right with this name, 0 when the instance has none. */
    public static int getOperationValue(String right) {
        if (info() != null && info().getOperationList() != null) {
            for (OperationListModel operation : info().getOperationList()) {
                if (right.equals(operation.getRight())) {
                    return operation.getValue();
                }
            }
        }
        return 0;
    }

    public static void setHasUnreadMessage(boolean unread) {
        hasUnreadMessage = unread;
    }

    /** The organisation's scan right: above 0 when its readers may scan codes. */
    public static int getScanState() {
        return getOperationValue("scan");
    }

    /** Tells that the organisation has no scan right, and whom to ask. */
    public static void showScanDenied(Activity activity) {
        OrgInfoModel org = getOrgInfo();
        new MessageDialog(activity, activity.getString(R.string.right_scan,
                org == null ? "" : org.getContactMan(), org == null ? "" : org.getPhone())).show();
    }

    /** Adds the departments to the list in tree order: each one followed by its sub-departments. */
    public static void departFlat(List<DepartMultiModel> out, List<DepartMultiModel> departs) {
        departFlat(out, departs, 0);
    }

    private static void departFlat(List<DepartMultiModel> out, List<DepartMultiModel> departs, int parentId) {
        for (DepartMultiModel depart : departs) {
            if (depart.getParentId() == parentId) {
                out.add(depart);
                departFlat(out, departs, depart.getId());
            }
        }
    }

    public static String getThemeColor() {
        if (!TextUtils.isEmpty(skinColor)) {
            return skinColor;
        }
        return info() == null || TextUtils.isEmpty(info().getSkinColor()) ? DEFAULT_THEME_COLOR : info().getSkinColor();
    }

    /** 1 when the organisation's accounts must first be activated as personal accounts. */
    public static int getOrgState() {
        return getOperationValue("orgToPerson");
    }

    /** Number of audio albums the organisation offers besides its libraries. */
    public static int getAudioCount() {
        return getOperationValue("audioCount");
    }

    /** Whether the magazine reader may turn to landscape (the organisation's "landscape" right). */
    public static boolean isLandscapeEnabled() {
        return getOperationValue("landscape") == 1;
    }

    /** 0 until the user has been through the subscription recommendation once. */
    public static int getSubscribeFlag() {
        return getUserInfo() == null ? 0 : getUserInfo().getSubscribeFlag();
    }

    /** Days the organisation's licence still runs ("validTime" right); 0 once it has expired. */
    public static int getValidTime() {
        return info() == null || info().getIsExpire() != 0 ? 0 : getOperationValue("validTime");
    }

    /** Whether the session may read this issue: the organisation's licence still runs. */
    public static boolean hasReadPermission(String issueId) {
        return !TextUtils.isEmpty(issueId) && getValidTime() > 0;
    }

    /** Tells that the organisation's licence has expired and whom to ask. */
    public static void showExpiredDialog(Activity activity) {
        String contact = getOrgInfo() == null ? "" : getOrgInfo().getContactMan();
        String phone = getOrgInfo() == null ? "" : getOrgInfo().getPhone();
        new MessageDialog(activity, activity.getString(R.string.expires_notice, contact, phone)).show();
    }

    /** Marks an issue as collected on this device (or not). */
    public static void setLocalCollected(IssueInfo issue, boolean collected) {
        setCollected(issue, collected);
    }

    /** Marks an issue as collected by the signed-in user (or not). */
    public static void setUserCollected(IssueInfo issue, boolean collected) {
        setCollected(issue, collected);
    }

    private static void setCollected(IssueInfo issue, boolean collected) {
        int key = StringUtils.toKey(issue.getResourceType() == 5 ? issue.getResourceId() : issue.getIssueId());
        if (collected) {
            subscribeIdMap.put(key, issue);
        } else {
            subscribeIdMap.remove(key);
        }
    }

    /** Whether the issue is collected on this device. */
    public static boolean isLocalCollected(IssueInfo issue) {
        return inSubscribeMap(issue);
    }

    /** Whether the issue is collected by the signed-in user. */
    public static boolean isUserCollected(IssueInfo issue) {
        return inSubscribeMap(issue);
    }

    private static boolean inSubscribeMap(IssueInfo issue) {
        return subscribeIdMap.get(StringUtils.toKey(issue.getResourceType() == 5 ? issue.getResourceId() : issue.getIssueId())) != null;
    }

    // ---- reader settings (the reader files call this class AppSettings) ----

    /** Resource id of the issue open in the EPUB reader. */
    public static String currentResourceId;
    /** Time of the reader's last start or page turn. */
    public static long lastOperateTime;

    public static int getReaderBgColor(int userId) {
        return prefs().getInt("readerBgColor_" + userId, 0);
    }

    public static void setReaderBgColor(int userId, int color) {
        prefs().edit().putInt("readerBgColor_" + userId, color).apply();
    }

    public static int getReaderFontSize(int userId) {
        return prefs().getInt("readerFontSize_" + userId, 44);
    }

    public static void setReaderFontSize(int userId, int size) {
        prefs().edit().putInt("readerFontSize_" + userId, size).apply();
    }

    /** Where an issue's EPUB is kept. */
    public static File getEpubFile(IssueInfo issueInfo) {
        if (issueInfo == null || TextUtils.isEmpty(issueInfo.getIssueId())) {
            return null;
        }
        File dir = new File(AppContext.getStoragePath(), ".bookan/epub");
        dir.mkdirs();
        return new File(dir, issueInfo.getResourceId() + "_" + issueInfo.getIssueId() + ".epub");
    }

    /** Whether the issue is in the user's collection (a collection record id is known for it). */
    public static boolean isCollected(IssueInfo issueInfo) {
        String key = issueInfo.getResourceType() == 1 || issueInfo.getResourceType() == 2
                ? issueInfo.getResourceId() : issueInfo.getIssueId();
        return ShelfPresenter.getRecordId(StringUtils.parseId(key)) != 0;
    }

    /** Notes on EPUB text: the organisation right "note" and a signed-in person. */
    public static boolean isNoteEnabled() {
        return loginType == 1 && getOperationValue("note") == 1;
    }

    /** Bookmarks by pulling the page down: the organisation right "bookmark" and a signed-in person. */
    public static boolean isBookmarkPullEnabled() {
        return loginType == 1 && getOperationValue("bookmark") == 1;
    }

    /** Downloads the user's right allows (organisation right "downloadcount"). */
    public static int getRightDownloadCount() {
        return getOperationValue("downloadcount");
    }

    /** Level of the user's download right (organisation right "rightlevel"). */
    public static int getRightLevel() {
        return getOperationValue("rightlevel");
    }

    /** Downloads left of the user's right: the right less the account's downloads. */
    public static int getDownloadRemain() {
        return getRightDownloadCount() - DownloadDatabase.getInstance().queryDownloads(isLoggedIn() ? getUserId() : 0).size();
    }

    // ---- shelf ----

    /** The collection as the shelf last showed it. */
    public static List<IssueInfo> shelfSnapshot = new ArrayList<>();
    /** The reading history as the shelf last loaded it, by issue id. */
    public static SparseArray<IssueInfo> recentIssues = new SparseArray<>();
    /** The account's downloads by issue id (the first row of each issue). */
    public static Map<String, DownloadItemModel> downloadedIssues = new HashMap<>();

    /** The shelf tab Home shows next: 1024 the downloads, 2048 the first tab, 0 as it is. */
    private static int shelfJumpFlag;

    public static int getShelfJumpFlag() {
        return shelfJumpFlag;
    }

    public static void setShelfJumpFlag(int flag) {
        shelfJumpFlag = flag;
    }

    /** A person is signed in (the shelf keeps their rows apart from the organisation's). */
    public static boolean isLoggedIn() {
        return loginType == 1;
    }

    public static InstanceInfoModel getInstanceInfo() {
        return info();
    }

    public static void removeEpubCache(IssueInfo item) {
        File file = getEpubFile(item);
        if (file != null) {
            file.delete();
        }
    }

    /** The resource type of a voice album type (1 magazine, 2 book, 4 album, 6 reading). */
    public static int albumTypeConverter(int albumType) {
        switch (albumType) {
            case 1:
                return 9;
            case 2:
                return 10;
            case 4:
                return 99;
            case 6:
                return 97;
            default:
                return albumType;
        }
    }

    /** Whether the user joined the current reading-list season: 0 no, 1 yes (the rank pages also call it readingListState). */
    public static int readType;
    /**
     * How departments are ranked, chosen on the rank pages: 1 by average score, 2 by head count, 0
     * not chosen yet (the season's first showType then decides). rankShowType is the same choice on
     * a past season's ranking, canSwitchRankShowType whether that season offers both.
     */
    public static int scoreFlagType;
    public static int rankShowType;
    public static boolean canSwitchRankShowType;
    /** 1 when the user's phone is bound; the activities page asks for it before image actions. */
    public static int phoneBindState;

    public static ReadListData getReadListData() {
        return readListData;
    }

    public static ReadListData.ConfigListBean.PersonBean getPersonConfig() {
        return readListData == null || readListData.getConfigList() == null ? null : readListData.getConfigList().getPerson();
    }

    public static ReadListData.ConfigListBean.DepartBean getDepartConfig() {
        return readListData == null || readListData.getConfigList() == null ? null : readListData.getConfigList().getDepart();
    }

    /** A ranking's colour applies while its tab is shown. */
    public static boolean isPersonSkinEnabled() {
        return getPersonConfig() != null && getPersonConfig().getShow() == 1;
    }

    public static boolean isDepartSkinEnabled() {
        return getDepartConfig() != null && getDepartConfig().getShow() == 1;
    }

    /** The season's department rankings ("1" average, "2" head count), first the default; null if none. */
    public static String[] getRankTypes() {
        return getDepartConfig() == null || TextUtils.isEmpty(getDepartConfig().getShowType())
                ? null : getDepartConfig().getShowType().split(",");
    }

    /** Whether the department has departments below it. */
    public static boolean hasSubDepart(String departId) {
        for (DepartMultiModel depart : departList) {
            if (String.valueOf(depart.getParentId()).equals(departId)) {
                return true;
            }
        }
        return false;
    }

    public static String getAvatar() {
        return getUserInfo() == null ? "" : getUserInfo().getAvatar();
    }

    public static String getNickname() {
        return getUserInfo() == null ? "" : getUserInfo().getNickname();
    }

    public static String getBirthday() {
        return getUserInfo() == null ? "" : getUserInfo().getBirthday();
    }

    public static String getMobile() {
        return getUserInfo() == null ? "" : getUserInfo().getMobile();
    }

    // ---- audio and voice ----

    /** The audio player was opened from the downloads: cover and issue list come from the device. */
    public static boolean fromDownload;
    /** Seconds of the audio (playDuration) and voice (lastPlayDuration) play span that ended last. */
    public static int playDuration;
    public static int lastPlayDuration;
    /** The voice screen has opened in this process (the first opening stops earlier playback). */
    public static boolean voiceStarted;
    /** The downloaded-voices screen stops the voice service when it opens after a voice was deleted. */
    public static boolean voiceAutoStop;

    /**
     * Tag of an audio issue's download, which is also its file path:
     * {@code <storage>/.bookan/audio/<resourceId>/<issueId>.mp3}.
     */
    public static String getDownloadTag(IssueInfo issue) {
        return AppContext.getStoragePath() + "/.bookan/audio/" + issue.getResourceId() + "/" + issue.getIssueId() + ".mp3";
    }

    public static File getDownloadFile(IssueInfo issue) {
        return new File(getDownloadTag(issue));
    }

    /** Start of the download tags of the organisation's voice items. */
    public static String getVoiceKey() {
        return AppContext.getStoragePath() + "/.bookan/bookanvoice/" + getInstanceId() + "/";
    }

    /** Tag of a voice item's download, which is also its file path. */
    public static String getDownloadTag(BookanVoiceModel model) {
        return getVoiceKey() + model.getId() + ".mp3";
    }

    public static File getVoiceFile(BookanVoiceModel model) {
        return new File(getDownloadTag(model));
    }

    /** True at most once a day per key: the value saved under it is then to be fetched again. */
    public static boolean isExpired(String key) {
        long now = System.currentTimeMillis();
        if (now - prefs().getLong(key + "_time", 0) < 24 * 60 * 60 * 1000L) {
            return false;
        }
        prefs().edit().putLong(key + "_time", now).apply();
        return true;
    }

    // ---- the middle-version screens (stores, search, scan and login of the older version) ----

    /** The default organisation's session, kept by the middle-version login to go back to. */
    public static InstanceModel defaultInstance;
    /** Key of a person who signed in but has no organisation yet (the middle-version login binds one). */
    public static String userKey;

    /** Issues whose code the reader scanned in this session. */
    private static final Set<String> markedIssues = new HashSet<>();

    /** The instance as the middle-version stores read it: its id and the library of each resource type. */
    public static InstanceInfo.InstanceInfoBean.BaseBean getInstanceBase() {
        if (info() == null) {
            return null;
        }
        return new InstanceInfo.InstanceInfoBean.BaseBean(getInstanceId(), libraryId(1), libraryId(2), libraryId(3), libraryId(5));
    }

    /** Id of the instance's library of this resource type, 0 when it has none. */
    private static int libraryId(int type) {
        for (LibraryListModel library : getLibraryList()) {
            if (library.getType() == type) {
                return library.getId();
            }
        }
        return 0;
    }

    /** Name of the organisation's logo image. */
    public static String getLogo() {
        return info() == null || info().getLogo() == null ? "" : info().getLogo();
    }

    /** 1 while the organisation is on trial (the "trial" right): the toolbars then show the trial badge. */
    public static int getTrialFlag() {
        return getOperationValue("trial");
    }

    /** Days the organisation's licence still runs; below 0 once it has expired. */
    public static int getValidDays() {
        return info() == null || info().getIsExpire() == 0 ? getOperationValue("validTime") : -1;
    }

    /** Marks (or unmarks) an issue as scanned. */
    public static void markIssue(String issueId, boolean marked) {
        if (marked) {
            markedIssues.add(issueId);
        } else {
            markedIssues.remove(issueId);
        }
    }
}
