/*
 * HttpRequestManager is one shared object that posts a JSON body with OkHttp and hands the result
 * to a listener on the main thread. Each request method builds its body from device() or user()
 * (user() adds the user's id and hash to the device info). It then calls post(), which reads the
 * {result, message, data} envelope and turns it into a code, a message and the data as JSON text.
 * deliver() runs the request's Answer on the main thread, and the Answer usually parses the data
 * with Gson and calls whichever listener field is set at that moment. Each kind of answer has a
 * single listener slot, and setting it again replaces the previous listener.
 */
package com.raldavan.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.raldavan.app.AppConfig;
import com.raldavan.config.AppContext;
import com.raldavan.model.BuypackageItemModel;
import com.raldavan.model.CatalogModel;
import com.raldavan.model.ConfirmItemModel;
import com.raldavan.model.MagazineDataResponeModel;
import com.raldavan.model.OrderItemModel;
import com.raldavan.model.PayChannelItemModel;
import com.raldavan.model.UpgradeModel;
import com.raldavan.model.UserModel;
import com.raldavan.model.UserRoleModel;
import com.raldavan.model.YearContextResponeModel;
import com.raldavan.model.YearResponeModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The old screens' requests: JSON posted to the old servers ({@link AppConfig}), answered as
 * {"result": 1 or 0, "message": ..., "data": ...}. Each answer goes to the listener registered
 * for it, on the main thread.
 */
public final class HttpRequestManager {
    /**
     * Created eagerly, so every screen shares this instance and therefore the same listener slots
     * below.
     */
    private static final HttpRequestManager INSTANCE = new HttpRequestManager();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * One client serves every call, so all requests share its connection pool and threads.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * OkHttp calls back on its own threads; deliver() posts each answer through this handler so
     * listeners may touch views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    /**
     * Each slot holds at most one listener; a null slot means its answers are dropped. Answers
     * built directly in a request method read the slot when the answer arrives, so a listener set
     * after the request still receives it.
     */
    private ApiCallbacks.StatusListener statusListener;
    private ApiCallbacks.UpgradeListener upgradeListener;
    private ApiCallbacks.LoginCallback loginCallback;
    private ApiCallbacks.LoginCallback userInfoCallback;
    private ApiCallbacks.LoginCallback verifyCodeCallback;
    private ApiCallbacks.LoginCallback bundleMobileCallback;
    private ApiCallbacks.LoginCallback registerListener;
    private ApiCallbacks.LoginCallback passwordListener;
    private ApiCallbacks.LoginCallback passwordCallback;
    private ApiCallbacks.UserRoleCallback userRoleCallback;
    private ApiCallbacks.MagazineCallback magazineCallback;
    private ApiCallbacks.OrderCallback orderCallback;
    private ApiCallbacks.ConfirmCallback confirmCallback;
    private ApiCallbacks.BuyPackageCallback buyPackageCallback;
    private ApiCallbacks.ScanListener scanListener;
    private ApiCallbacks.YearCallback yearCallback;
    private ApiCallbacks.YearContextCallback yearContextCallback;
    private ApiCallbacks.CatalogCallback catalogCallback;

    /** An answer: code 1 done, 0 refused (message says why), -1 no answer; data is the JSON text of "data". */
    interface Answer {
        /**
         * Code -1 covers both a failed call (message is the net_error text) and a body that is not
         * JSON (message is the raw body); data is null in both cases.
         */
        void done(int code, String message, String data);
    }

    private HttpRequestManager() {
    }

    public static HttpRequestManager getInstance() {
        return INSTANCE;
    }

    public void setStatusListener(ApiCallbacks.StatusListener listener) {
        statusListener = listener;
    }

    public void setUpgradeListener(ApiCallbacks.UpgradeListener listener) {
        upgradeListener = listener;
    }

    public void setLoginCallback(ApiCallbacks.LoginCallback callback) {
        loginCallback = callback;
    }

    public void setUserInfoCallback(ApiCallbacks.LoginCallback callback) {
        userInfoCallback = callback;
    }

    public void setVerifyCodeCallback(ApiCallbacks.LoginCallback callback) {
        verifyCodeCallback = callback;
    }

    public void setBundleMobileCallback(ApiCallbacks.LoginCallback callback) {
        bundleMobileCallback = callback;
    }

    public void setRegisterListener(ApiCallbacks.LoginCallback listener) {
        registerListener = listener;
    }

    public void setPasswordListener(ApiCallbacks.LoginCallback listener) {
        passwordListener = listener;
    }

    public void setPasswordCallback(ApiCallbacks.LoginCallback callback) {
        passwordCallback = callback;
    }

    public void setUserRoleCallback(ApiCallbacks.UserRoleCallback callback) {
        userRoleCallback = callback;
    }

    public void setMagazineCallback(ApiCallbacks.MagazineCallback callback) {
        magazineCallback = callback;
    }

    public void setOrderCallback(ApiCallbacks.OrderCallback callback) {
        orderCallback = callback;
    }

    public void setConfirmCallback(ApiCallbacks.ConfirmCallback callback) {
        confirmCallback = callback;
    }

    public void setScanListener(ApiCallbacks.ScanListener listener) {
        scanListener = listener;
    }

    /**
     * Despite the name, this replaces the previous year listener rather than adding to it; the
     * same holds for addYearContextCallback.
     */
    public void addYearCallback(ApiCallbacks.YearCallback callback) {
        yearCallback = callback;
    }

    public void addYearContextCallback(ApiCallbacks.YearContextCallback callback) {
        yearContextCallback = callback;
    }

    /**
     * Sets the catalog listener that requestCatalog's answer reads.
     */
    public void setListener(ApiCallbacks.CatalogCallback callback) {
        catalogCallback = callback;
    }

    /** The token and the hash key of this device; the status listener gets the HTTP status. */
    public void requestToken() {
        post(AppConfig.getIdsServer() + "/token", device(), new Answer() {
            @Override
            public void done(int code, String message, String data) {
                if (code == 1) {
                    // The hash key is stored only on code 1, before the status listener is told.
                    AppConfig.setHashKey(gson.fromJson(data, JsonKey.class).hashkey);
                }
                if (statusListener != null) {
                    // Any answer from the server is reported as HTTP 200, including a refusal
                    // (code 0); only a failed call or a non-JSON body gives -1.
                    statusListener.onStatusResult(code == -1 ? -1 : HttpURLConnection.HTTP_OK);
                }
            }
        });
    }

    /** Whether the server offers a newer version than this one. */
    public void checkUpgrade() {
        JSONObject json = device();
        // The app version goes as a string under "version", next to the device info.
        put(json, "version", String.valueOf(com.raldavan.app.AppContextHolder.getAppVersion()));
        post(AppConfig.getIdsServer() + "/upgrade", json, new Answer() {
            @Override
            public void done(int code, String message, String data) {
                // A -1 is never reported. Otherwise the listener gets 1 for a newer version and 0
                // for none, always with an empty UpgradeModel, because the answer's data is not
                // parsed here.
                if (upgradeListener != null && code != -1) {
                    upgradeListener.onUpgradeCheck(code == 1 ? 1 : 0, new UpgradeModel());
                }
            }
        });
    }

    public void login(JSONObject json) {
        // result() captures loginCallback now, so a login callback set after this call does not
        // get this answer. The same applies to every method that uses result().
        post(AppConfig.getIdsServer() + "/login", json, result(loginCallback, UserModel.class));
    }

    /** The old user's role (state, package type); the number of bought issues is its total. */
    public void requestUserRole() {
        post(AppConfig.getIdsServer() + "/user/role", user(), new Answer() {
            @Override
            public void done(int code, String message, String data) {
                // The role is parsed only on code 1. It is saved in AppConfig before the listener
                // runs, so the listener can read it from there.
                UserRoleModel role = code == 1 ? gson.fromJson(data, UserRoleModel.class) : null;
                if (role != null) {
                    AppConfig.setRole(role);
                }
                if (userRoleCallback != null) {
                    userRoleCallback.onUserRoleResult(code, role);
                }
            }
        });
    }

    /**
     * The caller supplies the full URL and body; on success the callback gets the data as raw JSON
     * text.
     */
    public void requestVerifyCode(String url, JSONObject json) {
        post(url, json, result(verifyCodeCallback, String.class));
    }

    public void bundleMobile(String url, JSONObject json) {
        post(url, json, result(bundleMobileCallback, String.class));
    }

    public void register(String url, JSONObject json) {
        post(url, json, result(registerListener, String.class));
    }

    public void resetPassword(String url, JSONObject json) {
        post(url, json, result(passwordListener, String.class));
    }

    public void modifyPassword(String url, JSONObject json) {
        post(url, json, result(passwordCallback, String.class));
    }

    public void updateUserInfo(String url, JSONObject json) {
        post(url, json, result(userInfoCallback, String.class));
    }

    public void postDeviceInfo(JSONObject json, ApiCallbacks.LoginCallback callback) {
        post(AppConfig.getIdsServer() + "/device/info", json, result(callback, String.class));
    }

    /** The number of issues the old user bought, as the total of a user role. */
    public void requestBoughtInfo() {
        // Shares userRoleCallback with requestUserRole, but unlike it does not save the role in
        // AppConfig. The path is appended to the purchase server with no separator.
        post(AppConfig.getPurchaseServer() + "bought", user(), new Answer() {
            @Override
            public void done(int code, String message, String data) {
                if (userRoleCallback != null) {
                    userRoleCallback.onUserRoleResult(code, code == 1 ? gson.fromJson(data, UserRoleModel.class) : null);
                }
            }
        });
    }

    public void requestMagazineInfo(String total) {
        JSONObject json = user();
        // total is sent exactly as the caller passes it, as a string, next to the user's id and
        // hash.
        put(json, "total", total);
        post(AppConfig.getPurchaseServer() + "bought/issues", json, new Answer() {
            @Override
            public void done(int code, String message, String data) {
                if (magazineCallback != null) {
                    magazineCallback.onMagazineData(code, code == 1 ? gson.fromJson(data, MagazineDataResponeModel.class) : null);
                }
            }
        });
    }

    /** Registers the package listener and, when asked, loads the packages and pay channels. */
    public void attach(ApiCallbacks.BuyPackageCallback callback, boolean load) {
        // The callback is kept even when load is false, so a later requestPackages answer still
        // reaches it.
        buyPackageCallback = callback;
        if (load) {
            requestPackages();
        }
    }

    public void requestPackages() {
        JSONObject json = device();
        put(json, "orgid", AppConfig.getOrgId());
        post(AppConfig.getPurchaseServer() + "package/list", json, new Answer() {
            @Override
            public void done(int code, String message, String data) {
                // On code 0 or -1 the listener gets the two empty default lists instead of null.
                Packages packages = code == 1 ? gson.fromJson(data, Packages.class) : new Packages();
                if (buyPackageCallback != null) {
                    buyPackageCallback.onBuyPackageResult(code, packages.packages, packages.channels);
                }
            }
        });
    }

    public void postOrder(String url, JSONObject json) {
        post(url, json, new Answer() {
            @Override
            public void done(int code, String message, String data) {
                if (orderCallback != null) {
                    // The message is passed for every code, so the order screen can show the
                    // server's reason for a refusal.
                    orderCallback.onOrderCallback(code, message, code == 1 ? gson.fromJson(data, OrderItemModel.class) : null);
                }
            }
        });
    }

    public void postPaymentConfirm(String url, JSONObject json) {
        post(url, json, new Answer() {
            @Override
            public void done(int code, String message, String data) {
                if (confirmCallback != null) {
                    confirmCallback.onConfirmCallback(code, message, code == 1 ? gson.fromJson(data, ConfirmItemModel.class) : null);
                }
            }
        });
    }

    public void requestScan(JSONObject json) {
        post(AppConfig.getIdsServer() + "/scan", json, new Answer() {
            @Override
            public void done(int code, String message, String data) {
                if (scanListener != null) {
                    // The second argument is the data text on success and the message otherwise
                    // (the net_error text or the raw body when code is -1).
                    scanListener.onScanResult(code, code == 1 ? data : message);
                }
            }
        });
    }

    public void requestYears(int magazineId) {
        JSONObject json = device();
        put(json, "magazineid", magazineId);
        post(AppConfig.getIdsServer() + "/magazine/years", json, new Answer() {
            @Override
            public void done(int code, String message, String data) {
                if (yearCallback != null) {
                    yearCallback.onYearResult(code, code == 1 ? gson.fromJson(data, YearResponeModel.class) : null);
                }
            }
        });
    }

    public void requestYearContext(int magazineId, int year) {
        JSONObject json = device();
        put(json, "magazineid", magazineId);
        put(json, "year", year);
        post(AppConfig.getIdsServer() + "/magazine/issues", json, new Answer() {
            @Override
            public void done(int code, String message, String data) {
                if (yearContextCallback != null) {
                    // Code 1 is turned into HTTP 200 while 0 and -1 pass unchanged: a result of 1
                    // arrives as 200, a result of 0 as 0.
                    yearContextCallback.onYearContextResult(code == 1 ? HttpURLConnection.HTTP_OK : code,
                            code == 1 ? gson.fromJson(data, YearContextResponeModel.class) : null);
                }
            }
        });
    }

    public void requestCatalog(int magazineId, int issueId) {
        JSONObject json = device();
        put(json, "magazineid", magazineId);
        put(json, "issueid", issueId);
        post(AppConfig.getIdsServer() + "/issue/catalog", json, new Answer() {
            @Override
            public void done(int code, String message, String data) {
                if (catalogCallback != null) {
                    // Same mapping as for the year issues: 1 becomes 200, other codes pass
                    // through, and the model is null unless the code is 1.
                    catalogCallback.onCatalogLoaded(code == 1 ? HttpURLConnection.HTTP_OK : code,
                            code == 1 ? gson.fromJson(data, CatalogModel.class) : null);
                }
            }
        });
    }

    /** A request of the old user to the ids server with one value ("data"); the callback gets the answer's data as JSON text. */
    public void postUserRequest(String path, Object value, ApiCallbacks.LoginCallback callback) {
        JSONObject json = user();
        // The value goes under "data"; put() rethrows a JSONException as IllegalArgumentException.
        put(json, "data", value);
        post(AppConfig.getIdsServer() + path, json, result(callback, String.class));
    }

    /** Posts any old request; the answer comes on the main thread. */
    void post(String url, JSONObject json, final Answer answer) {
        // enqueue makes the call asynchronous, so post() returns at once and the answer arrives
        // later on the main thread.
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json.toString())).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp thread when no answer came; the message comes from the app's
                // string resources.
                deliver(answer, -1, AppContext.context.getString(cn.com.teldadex.R.string.net_error), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status is not checked, so any status whose body is a JSON envelope is
                // parsed. A missing body becomes "", which JSONObject rejects, so it ends in the
                // -1 branch.
                String body = response.body() == null ? "" : response.body().string();
                try {
                    JSONObject envelope = new JSONObject(body);
                    Object data = envelope.opt("data");
                    // Any result other than 1 becomes 0, including a missing one, since optInt
                    // then gives 0. An absent or JSON-null "data" becomes null; an object, array
                    // or number becomes its JSON text. For example,
                    // {"result":1,"data":{"hashkey":"k"}} gives code 1 and data {"hashkey":"k"}.
                    deliver(answer, envelope.optInt("result") == 1 ? 1 : 0, envelope.optString("message"),
                            data == null || data == JSONObject.NULL ? null : data.toString());
                } catch (JSONException e) {
                    // A body that is not JSON is passed through as the message, with code -1.
                    deliver(answer, -1, body, null);
                }
            }
        });
    }

    private void deliver(final Answer answer, final int code, final String message, final String data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                answer.done(code, message, data);
            }
        });
    }

    /** Gives a LoginCallback the parsed data when done, else the server's message. */
    private Answer result(final ApiCallbacks.LoginCallback callback, final Class<?> type) {
        return new Answer() {
            @Override
            public void done(int code, String message, String data) {
                if (callback != null) {
                    // With type String the raw data text is passed unparsed; any other type is
                    // parsed with Gson. A code other than 1 passes the message instead, so the
                    // listener must check the code before casting.
                    callback.onResult(code, code == 1 ? (type == String.class ? data : gson.fromJson(data, type)) : message);
                }
            }
        };
    }

    /** The old user's id and hash, with the device. */
    JSONObject user() {
        // Starts from device(), so every user request also carries the device info.
        JSONObject json = device();
        put(json, "userid", AppConfig.getUserId());
        put(json, "userhash", AppConfig.getUserHash());
        return json;
    }

    /**
     * Builds a new object on each call, so callers may add fields without affecting other
     * requests.
     */
    static JSONObject device() {
        JSONObject json = new JSONObject();
        put(json, "device", AppConfig.getDeviceInfo(AppContext.context));
        return json;
    }

    /**
     * JSONObject.put rejects a null name and non-finite numbers with a checked JSONException.
     * Wrapping it as unchecked keeps the request builders free of try blocks.
     */
    static void put(JSONObject json, String name, Object value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Gson target for the token answer's data; only "hashkey" is read.
     */
    private static class JsonKey {
        String hashkey;
    }

    /**
     * The empty defaults stay in place for a field the answer leaves out, and serve as the failure
     * value in requestPackages. Arrays.asList() yields fixed-size lists, so listeners cannot add
     * to them.
     */
    private static class Packages {
        List<BuypackageItemModel> packages = Arrays.asList();
        List<PayChannelItemModel> channels = Arrays.asList();
    }
}
