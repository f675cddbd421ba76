/*
 * Sends screen events to the analytics SDK through one private record method. Each public method
 * fixes an event name and passes its arguments in order as values. record joins their text forms
 * with spaces into one label. Many methods are alternate names that forward to another with the
 * same arguments, so changing a target changes all of its aliases. getLibraryEventId and
 * getLibraryTag only build values from a LibraryListModel and send nothing.
 */
package com.raldavan.utils;

import com.raldavan.config.AppContext;
import com.umeng.analytics.MobclickAgent;
import com.raldavan.model.instance.LibraryListModel;

/**
 * Analytics events of the screens. Each event goes to the analytics SDK by name, with its values
 * as the label.
 */
public final class EventTracker {
    private EventTracker() {
    }

    /**
     * Each value is appended in its text form, so null appears as "null", and no values at all
     * give an empty label. A separator is added only when the label built so far is non-empty, so
     * a leading value whose text is empty also drops the space before the next value.
     */
    private static void record(String event, Object... values) {
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            sb.append(sb.length() == 0 ? "" : " ").append(value);
        }
        MobclickAgent.onEvent(AppContext.context, event, sb.toString());
    }

    /** Page shown (9999) or left (9998); {@code pageId} names the page. */
    public static void trackPageEvent(int action, int pageId) {
        // The label is the action and then the page id: action 9999 on page 12 sends "9999 12".
        record("page", action, pageId);
    }

    public static void logPageView(int action, int pageId) {
        trackPageEvent(action, pageId);
    }

    public static void onPageEvent(int action, int pageId) {
        trackPageEvent(action, pageId);
    }

    public static void onEvent(int action, int pageId) {
        trackPageEvent(action, pageId);
    }

    public static void track(int action, int pageId) {
        trackPageEvent(action, pageId);
    }

    public static void recordEvent(int eventId) {
        // The label holds only the event id.
        record("click", eventId);
    }

    public static void logLibraryView(int eventId, Object libraryId) {
        // libraryId may be any object; its text form follows the event id.
        record("library", eventId, libraryId);
    }

    /** Event id of a library's page: 20000 plus the library type. */
    public static int getLibraryEventId(LibraryListModel library) {
        // For example, library type 3 gives event id 20003.
        return 20000 + library.getType();
    }

    /** Source tag of a library's events: its type and name. */
    public static String getLibraryTag(LibraryListModel library) {
        // For example, type 3 and name "News" give "3_News".
        return library.getType() + "_" + library.getName();
    }

    public static void trackLogin(String account, int result) {
        // The account itself goes into the label, followed by the result.
        record("login", account, result);
    }

    public static void recordLogin(String account, int result) {
        trackLogin(account, result);
    }

    /** SMS code asked for a phone: 1 sent, 0 failed. */
    public static void trackVerifyCode(String phone, int result, int pageId) {
        // The phone number is sent as the first value of the label.
        record("verify_code", phone, result, pageId);
    }

    /** A person bound to an organisation account: 1 bound, 0 failed. */
    public static void trackResult(String account, int result, int pageId) {
        record("bind_org", account, result, pageId);
    }

    public static void trackRememberPassword(int checked) {
        record("remember_password", checked);
    }

    public static void trackPasswordVisible(int visible, int pageId) {
        record("password_visible", visible, pageId);
    }

    /** Subscribe (true) or unsubscribe of an issue on a page. */
    public static void trackSubscribe(boolean subscribe, Object issue, int pageId) {
        // The flag appears as "true" or "false", followed by the issue's text form and the page
        // id.
        record("subscribe", subscribe, issue, pageId);
    }

    public static void trackSubscribeAction(boolean subscribe, Object issue, int pageId) {
        trackSubscribe(subscribe, issue, pageId);
    }

    public static void trackSubscribeResult(String resourceIds, int result) {
        // resourceIds is sent as given, followed by the result.
        record("subscribe_result", resourceIds, result);
    }

    public static void trackCollect(boolean collect, Object issue, int pageId) {
        record("collect", collect, issue, pageId);
    }

    public static void onCollectEvent(boolean collect, Object issue, int pageId) {
        trackCollect(collect, issue, pageId);
    }

    /**
     * An overload of track chosen by argument types. A boolean with an issue and page goes to
     * collect, two ints go to page events, and the five-argument form goes to play.
     */
    public static void track(boolean collect, Object issue, int pageId) {
        trackCollect(collect, issue, pageId);
    }

    /** An action on the selected ids of a page, e.g. delete with its result. */
    public static void trackWithData(String ids, int result, int pageId) {
        // The ids string is sent unchanged, so its separator is whatever the caller used.
        record("selection", ids, result, pageId);
    }

    public static void trackSelectIds(String ids, int result, int pageId) {
        trackWithData(ids, result, pageId);
    }

    public static void onDeleteEvent(String ids, int result, int pageId) {
        trackWithData(ids, result, pageId);
    }

    public static void onSearch(String keyword, String area, int type) {
        // The keyword, area and type are sent in that order.
        record("search", keyword, area, type);
    }

    public static void trackIssueClick(Object issue, Object categoryId) {
        record("issue_click", issue, categoryId);
    }

    public static void trackCategoryClick(Object source, Object libraryId, Object categoryId, Object categoryName,
            int resourceType, int audio) {
        // All six values go into one label in this order: source, library, category id, category
        // name, resource type, audio.
        record("category_click", source, libraryId, categoryId, categoryName, resourceType, audio);
    }

    public static void trackCategoryMore(Object tag, Object libraryId, Object categoryId, Object categoryName,
            int resourceType, int audio) {
        // Same form as category_click, with the tag in the source position.
        record("category_more", tag, libraryId, categoryId, categoryName, resourceType, audio);
    }

    /** Play state of an audio issue: action, position and duration in seconds. */
    public static void track(Object issue, int action, int position, int pageId, int duration) {
        // The label order is issue, action, position, page, duration, which differs from the
        // parameter order.
        record("play", issue, action, position, pageId, duration);
    }

    public static void trackPlayback(Object voice, int action, int position, int pageId, int duration) {
        track(voice, action, position, pageId, duration);
    }

    public static void trackDownload(Object issueId, String voiceId, Object voice) {
        record("download", issueId, voiceId, voice);
    }

    public static void recordCategoryClick(Object categoryId, Object categoryName, int type) {
        record("category", categoryId, categoryName, type);
    }

    public static void recordScan(String deviceId, String org, String type, Object issueId, Object extra) {
        // The device id and organisation lead the label, followed by type, issue and extra.
        record("scan", deviceId, org, type, issueId, extra);
    }
}
