/*
 * Receives JSON messages from an H5 page and turns the known ones into screen launches on the main
 * thread; it can also call a function in the page's script. handleMessage decodes the envelope and
 * sends "openIssue" to openIssue. It opens the web page screen straight away for "openUrl" and
 * does nothing for any other type. openIssue runs a fixed chain of checks (network, organisation
 * state, login type, read permission) before it picks a reader by resource type, HTML content and
 * orientation. notifyJs has no effect until setWebView has given it a view.
 */
package com.raldavan.jsbridge;

import android.content.res.Configuration;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.raldavan.activity.ActiveOrgToPersonV2Activity;
import com.raldavan.activity.AudioActivity;
import com.raldavan.activity.EpubReaderActivity;
import com.raldavan.activity.LibraryContentWebViewActivity;
import com.raldavan.activity.MagazineReaderActivity;
import com.raldavan.activity.MagazineReaderLandscapeActivity;
import com.raldavan.activity.PaperReaderSimpleActivity;
import com.raldavan.api.UrlFactory;
import com.raldavan.base.BaseActivity;
import com.raldavan.config.AppConfig2;
import com.raldavan.dialog.LoginDialog;
import com.raldavan.manager.DialogManager;
import com.raldavan.model.IssueInfo;
import com.raldavan.utils.JsonUtils;
import com.raldavan.utils.Logger;
import com.raldavan.utils.network.NetworkUtils;
import com.raldavan.widget.ToastUtils;

/**
 * Carries out what an H5 page asks of the app. A page sends JSON
 * {@code {"type": ..., "data": {...}}}: "openIssue" (data: the issue) opens the issue in its reader
 * under the same checks as a store card; "openUrl" (data: url, title) opens a web page screen.
 */
public class JsBridgeHandler {
    /**
     * The host screen: every launch, toast and dialog goes through it, and handleMessage posts its
     * work to this screen's main thread.
     */
    private final BaseActivity activity;
    /**
     * Null until setWebView is called; notifyJs skips the call while it is null.
     */
    private BridgeWebView webView;

    public JsBridgeHandler(BaseActivity activity) {
        this.activity = activity;
    }

    public void setWebView(BridgeWebView webView) {
        this.webView = webView;
    }

    /** Called from the page's script thread; the work runs on the main thread. */
    public void handleMessage(final String message) {
        // The message arrives on the page's script thread, but screens must be opened on the main
        // thread, so the whole parse and dispatch is posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JsonObject json = JsonUtils.fromJson(message, JsonObject.class);
                // If parsing yields null or there is no type, the message is logged and dropped,
                // and nothing is sent back to the page.
                if (json == null || !json.has("type")) {
                    Logger.e("unknown page message " + message);
                    return;
                }
                String type = json.get("type").getAsString();
                // A missing data member becomes an empty object, so the branches below always have
                // an object to read from.
                JsonObject data = json.has("data") ? json.getAsJsonObject("data") : new JsonObject();
                if ("openIssue".equals(type)) {
                    // The data object is turned back into text and parsed again as an IssueInfo,
                    // so its member names must match that class.
                    openIssue(JsonUtils.fromJson(data.toString(), IssueInfo.class));
                } else if ("openUrl".equals(type)) {
                    // The url is read as a string, and the optional title defaults to an empty
                    // string.
                    activity.openActivity(LibraryContentWebViewActivity.class,
                            LibraryContentWebViewActivity.createBundle(data.get("url").getAsString(),
                                    data.has("title") ? data.get("title").getAsString() : ""));
                }
            }
        });
    }

    /** Tells the page about an event, calling its function of that name with the value. */
    public void notifyJs(String function, String value) {
        if (webView != null) {
            // The value is wrapped as a JSON string literal, so quotes and backslashes are
            // escaped; for example, notifyJs("done", "a\"b") loads javascript:done("a\"b"). A null
            // value becomes the quoted text "null" through String.valueOf. The function name goes
            // in exactly as given.
            webView.loadUrl("javascript:" + function + "(" + new JsonPrimitive(String.valueOf(value)).toString() + ")");
        }
    }

    /**
     * The checks run in this order and the first one that matches decides the outcome, so an
     * earlier check hides every later one.
     */
    private void openIssue(IssueInfo item) {
        // When offline, only a toast asking to turn the network on is shown, and nothing opens.
        if (!NetworkUtils.isConnected(activity)) {
            ToastUtils.makeText(activity, "请打开网络！", Toast.LENGTH_SHORT).show();
        } else if (AppConfig2.loginType == 0 && AppConfig2.getOrgState() == 1) {
            activity.openActivity(ActiveOrgToPersonV2Activity.class);
        } else if (AppConfig2.loginType == 2) {
            // Login type 2 gets the login dialog through DialogManager, which first dismisses any
            // dialog still showing.
            DialogManager.getInstance().show(new LoginDialog(activity));
        } else if (!AppConfig2.hasReadPermission(item.getIssueId()) && AppConfig2.getValidTime() <= 0) {
            AppConfig2.showExpiredDialog(activity);
        } else if (item.getResourceType() == 5) {
            activity.openActivity(AudioActivity.class, AudioActivity.createArguments(item));
        } else if (item.getResourceType() == 2) {
            activity.openActivity(PaperReaderSimpleActivity.class, PaperReaderSimpleActivity.createBundle(item));
        } else if (UrlFactory.isHtmlResource(item)) {
            activity.openActivity(EpubReaderActivity.class, EpubReaderActivity.createBundle(item));
        } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && AppConfig2.isLandscapeEnabled()) {
            activity.openActivity(MagazineReaderLandscapeActivity.class, MagazineReaderLandscapeActivity.createBundle(item));
        } else {
            activity.openActivity(MagazineReaderActivity.class, MagazineReaderActivity.createBundle(item));
        }
    }
}
