/*
 * A singleton holding one listener for each kind of answer: packages, messages and cached year
 * issues. loadPackages and loadMessages go to the server through HttpRequestManager and report
 * later; requestClassContext reads LocalStore and reports at once. Each listener has to be set
 * before its load call, because without one the answer is not passed on (packages are still
 * stored). clearMessages and updateStatus post with no callback, so their outcome is never
 * reported.
 */
package com.raldavan.message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raldavan.api.ApiCallbacks;
import com.raldavan.api.HttpRequestManager;
import com.raldavan.app.AppConfig;
import com.raldavan.model.BuypackageItemModel;
import com.raldavan.model.MessageModel;
import com.raldavan.model.PayChannelItemModel;
import com.raldavan.model.YearContextResponeModel;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The old user's messages (on the server: status 0 unread, 1 read), the purchase packages, and the
 * cache of a magazine's issues per year.
 */
public final class MessageManager {
    private static final MessageManager INSTANCE = new MessageManager();

    private MessageListeners.PackageListener packageListener;
    private MessageCallbacks.MessageListCallback callback;
    private DbCallbacks.DbYearContextCallback yearContextCallback;
    /**
     * Starts empty and is replaced by each package answer, whatever its code.
     */
    private List<BuypackageItemModel> packages = new ArrayList<BuypackageItemModel>();

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    public void setPackageListener(MessageListeners.PackageListener listener) {
        packageListener = listener;
    }

    public void loadPackages() {
        HttpRequestManager.getInstance().attach(new ApiCallbacks.BuyPackageCallback() {
            @Override
            public void onBuyPackageResult(int code, List<BuypackageItemModel> loaded, List<PayChannelItemModel> channels) {
                // The list is stored before the listener is told, so getPackages already returns
                // the new list inside the listener.
                packages = loaded;
                if (packageListener != null) {
                    packageListener.onPackagesLoaded(code, packages);
                }
            }
        }, true);
    }

    /** The packages last loaded. */
    public List<BuypackageItemModel> getPackages() {
        return packages;
    }

    public void setCallback(MessageCallbacks.MessageListCallback callback) {
        this.callback = callback;
    }

    public void loadMessages() {
        HttpRequestManager.getInstance().postUserRequest("/message/list", null, new ApiCallbacks.LoginCallback() {
            @Override
            public void onResult(int code, Object data) {
                // Code 1 means data is a JSON array string of messages. Any other code, for
                // example 0, gives an empty list and is reported as -1.
                List<MessageModel> messages = code == 1 ? new Gson().<List<MessageModel>>fromJson((String) data,
                        new TypeToken<List<MessageModel>>() {
                        }.getType()) : new ArrayList<MessageModel>();
                if (callback != null) {
                    callback.onMessagesLoaded(code == 1 ? 1 : -1, messages);
                }
            }
        });
    }

    /** Clears the old user's messages on the server (0: all). */
    public void clearMessages(int id) {
        HttpRequestManager.getInstance().postUserRequest("/message/clear", id, null);
    }

    public void updateStatus(int id, int status) {
        JSONObject json = new JSONObject();
        // The checked exception that JSONObject.put declares is rethrown as an unchecked one.
        try {
            json.put("id", id);
            json.put("status", status);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
        HttpRequestManager.getInstance().postUserRequest("/message/status", json, null);
    }

    public void registerCatalogListener(DbCallbacks.DbYearContextCallback listener) {
        yearContextCallback = listener;
    }

    /** The cached issues of a year of the magazine last shown to this user. */
    public void requestClassContext(String userKey, int year) {
        if (yearContextCallback != null) {
            // The key is issues_<userKey>_<year>; for example, user key "u1" and 2020 read
            // issues_u1_2020 (old_issues_u1_2020 in the preferences). When nothing is stored, the
            // callback gets an empty model.
            yearContextCallback.onDbYearContextResult(1, LocalStore.get("issues_" + userKey + "_" + year,
                    YearContextResponeModel.class, new YearContextResponeModel()));
        }
    }

    public void saveContext(YearContextResponeModel issues, String userKey, String appName, int year) {
        // The key is built from the user key and the year only; appName is not part of it.
        LocalStore.put("issues_" + userKey + "_" + year, issues);
    }
}
