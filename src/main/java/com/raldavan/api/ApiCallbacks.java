package com.raldavan.api;

import com.raldavan.model.BuypackageItemModel;
import com.raldavan.model.CatalogModel;
import com.raldavan.model.ConfirmItemModel;
import com.raldavan.model.MagazineDataResponeModel;
import com.raldavan.model.OrderItemModel;
import com.raldavan.model.PayChannelItemModel;
import com.raldavan.model.UpgradeModel;
import com.raldavan.model.UserRoleModel;
import com.raldavan.model.YearContextResponeModel;
import com.raldavan.model.YearResponeModel;

import java.util.List;

/**
 * The answers of the old requests ({@link HttpRequestManager}), delivered on the main thread.
 * Codes: 1 done, 0 refused by the server (the data is its message), -1 no answer (network).
 */
public final class ApiCallbacks {
    private ApiCallbacks() {
    }

    /** Login, register, password, verify code, bound mobile, user info. */
    public interface LoginCallback {
        void onResult(int code, Object data);
    }

    public interface UserRoleCallback {
        void onUserRoleResult(int code, UserRoleModel role);
    }

    public interface BuyPackageCallback {
        void onBuyPackageResult(int code, List<BuypackageItemModel> packages, List<PayChannelItemModel> channels);
    }

    public interface OrderCallback {
        void onOrderCallback(int code, String msg, OrderItemModel order);
    }

    public interface ConfirmCallback {
        void onConfirmCallback(int code, String msg, ConfirmItemModel confirm);
    }

    public interface MagazineCallback {
        void onMagazineData(int code, MagazineDataResponeModel data);
    }

    /** The token's HTTP status (200 when the server answered). */
    public interface StatusListener {
        void onStatusResult(int httpCode);
    }

    /** 0: no newer version, 1: a newer version is offered. */
    public interface UpgradeListener {
        void onUpgradeCheck(int code, UpgradeModel data);
    }

    /** The JSON array of the issues found. */
    public interface SearchListener {
        void onSearchResult(int code, String result);
    }

    /** The JSON object of the scanned issue. */
    public interface ScanListener {
        void onScanResult(int code, String result);
    }

    public interface YearCallback {
        void onYearResult(int code, YearResponeModel years);
    }

    /** Code 200 when the server answered. */
    public interface YearContextCallback {
        void onYearContextResult(int httpCode, YearContextResponeModel issues);
    }

    /** Code 200 when the server answered. */
    public interface CatalogCallback {
        void onCatalogLoaded(int httpCode, CatalogModel catalog);
    }

    /** A value the user picked. */
    public interface ValueCallback<T> {
        void onSuccess(T value);
    }

    /** An issue's page download: code -1 failed, else the percentage done. */
    public interface DownloadProgressListener {
        void onDownloadProgress(int code, int progress, int issueid);
    }
}
