/*
 * Starts the app by getting a session in one of three ways, then runs a fixed chain: loadRank
 * (loginType 1 only), loadActivities, loadSkin, loadAds, openNext. Every later step also runs when
 * the step before it fails, so only a failed session step sends the user to the login screen. The
 * ADsV2 returned with a UserPresenter session is passed down the chain, letting loadAds skip its
 * own request. The org-code path passes null instead, so the ads are fetched. Results are kept in
 * static fields of AppConfig2 for the rest of the app.
 */
package com.raldavan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.com.teldadex.R;

import com.raldavan.activity.loginv2.LoginV2Activity;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.BusinessApiService;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.BaseNavActivity;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.model.ADV2;
import com.raldavan.model.ADsV2;
import com.raldavan.model.ActivityStatusModel;
import com.raldavan.model.SkinColorModel;
import com.raldavan.model.SkinModel;
import com.raldavan.model.TotalSeasonRank;
import com.raldavan.model.instance.InstanceModel;
import com.raldavan.model.instance.Response;
import com.raldavan.presenter.UserPresenter;
import com.raldavan.utils.JsonUtils;
import com.raldavan.utils.PrefsUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import skin.support.content.res.SkinCompatUserThemeManager;

/**
 * The launcher: restores the saved session (a person's token, an organisation account, or else the
 * default organisation as a guest), loads the organisation's activities, skin and start-up ads,
 * then opens the ad screen or the home screen.
 */
public class SplashActivity extends BaseNavActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    /**
     * Reads no extras; everything comes from saved preferences and the server.
     */
    @Override
    protected void initData(Bundle extras) {
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected BackDirection getBackDirection() {
        return BackDirection.LEFT;
    }

    @Override
    protected void initView() {
        // One callback serves both UserPresenter paths. Any error or failure there ends on the
        // login screen.
        UserPresenter.ResultCallback<ADsV2> callback = new UserPresenter.ResultCallback<ADsV2>() {
            @Override
            public void onPrepare() {
            }

            @Override
            public void onError(String reason) {
                openLogin();
            }

            @Override
            public void onFailure(String reason) {
                openLogin();
            }

            @Override
            public void onSuccess(ADsV2 ads) {
                // Only a loginType 1 session loads the reading-list rank; the others go straight
                // to activities.
                if (AppConfig2.loginType == 1) {
                    loadRank(ads);
                } else {
                    loadActivities(ads);
                }
            }
        };
        // The checks run in order. loginType 1 needs a non-empty token, and loginType 0 needs a
        // saved org code. Anything else, including a failed restore or type 1 with an empty token,
        // falls back to the default organisation.
        boolean restored = AppConfig2.restoreInstance();
        String orgCode = PrefsUtils.getString("userOrgCode", "");
        if (restored && AppConfig2.loginType == 1 && !TextUtils.isEmpty(AppConfig2.getUserToken())) {
            new UserPresenter(this).loadUserInfo(AppConfig2.getUserToken(), callback);
        } else if (restored && AppConfig2.loginType == 0 && !TextUtils.isEmpty(orgCode)) {
            loginToOrg(orgCode);
        } else {
            new UserPresenter(this).loginDefaultOrg(callback);
        }
    }

    private void loginToOrg(String orgCode) {
        // The organisation's instance is stored before the chain continues, because the later
        // requests read its instance id.
        addSubscription(RetrofitManager.getService().loginToOrg("api/orgInstanceInfo", "4", orgCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<InstanceModel>>() {
                    @Override
                    protected void onSuccess(Response<InstanceModel> response) {
                        AppConfig2.setInstance(response.data);
                        // Null ads make loadAds fetch the organisation's ads itself.
                        loadActivities(null);
                    }

                    @Override
                    protected void onFailure(String msg) {
                        openLogin();
                    }

                    @Override
                    protected void onError(String msg) {
                        openLogin();
                    }
                }));
    }

    /**
     * A person's reading-list season, which decides whether the home screen shows the reading list:
     * the running season (rank state 4), else whether the person ranked in an ended one (3, having taken part: readType 1) or not (2).
     */
    private void loadRank(final ADsV2 ads) {
        // The same service object serves both the rank request and the history request.
        final BusinessApiService api = RetrofitManager.getService();
        addSubscription(api.getRankData("read/readDataRank", AppConfig2.getInstanceId(), AppConfig2.getDepartId(), AppConfig2.getUserId(), AppConfig2.getUserToken())
                .subscribeOn(Schedulers.io())
                .flatMap(rank -> {
                    // A code of 0 with data means a season is running, so its data, start, type
                    // and state 4 are stored.
                    if (rank.code == 0 && rank.data != null) {
                        AppConfig2.readListData = rank.data;
                        AppConfig2.seasonStart = rank.data.getSeasonStart();
                        AppConfig2.readType = rank.data.getReadType();
                        AppConfig2.rankState = 4;
                        // Wraps the rank response, so downstream gets exactly one item from either
                        // branch.
                        return Observable.just(rank);
                    }
                    return api.getReadSeasonRankHistory("read/totalSeasonRank", AppConfig2.getUserId(), AppConfig2.getInstanceId(), AppConfig2.getInstanceType(), AppConfig2.getUserToken())
                            .map(history -> {
                                // Starts at 2 and rises to 3 if any past season has a user rank.
                                // For example, three seasons with one ranked give 3 and readType
                                // 1; null or empty data leaves 2.
                                AppConfig2.rankState = 2;
                                for (TotalSeasonRank season : history.data == null ? Collections.<TotalSeasonRank>emptyList() : history.data) {
                                    if (season.getUserRank() != null) {
                                        AppConfig2.rankState = 3;
                                        AppConfig2.readType = 1;
                                    }
                                }
                                return history;
                            });
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Object>() {
                    @Override
                    protected void onSuccess(Object result) {
                        loadActivities(ads);
                    }

                    @Override
                    protected void onFailure(String msg) {
                        loadActivities(ads);
                    }

                    @Override
                    protected void onError(String msg) {
                        loadActivities(ads);
                    }
                }));
    }

    private void loadActivities(final ADsV2 ads) {
        addSubscription(RetrofitManager.getService().getActivityStatus("common/getCheckedActivity", AppConfig2.getInstanceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<List<ActivityStatusModel>>>() {
                    @Override
                    protected void onSuccess(Response<List<ActivityStatusModel>> response) {
                        // On failure or error, activityList keeps whatever value it held before.
                        AppConfig2.activityList = response.data;
                        loadSkin(ads);
                    }

                    @Override
                    protected void onFailure(String msg) {
                        loadSkin(ads);
                    }

                    @Override
                    protected void onError(String msg) {
                        loadSkin(ads);
                    }
                }));
    }

    /** The organisation's colour, read from the skin file when it has one; the default skin otherwise. */
    private void loadSkin(final ADsV2 ads) {
        addSubscription(RetrofitManager.getService().getSkin("org/skinCustom", AppConfig2.getInstanceId() + "", "android", AppContext.getVersionCode() + "")
                .subscribeOn(Schedulers.io())
                .map(response -> {
                    SkinModel skin = response.data;
                    // No skin, an id of 0 or an empty file URL yields null, which applySkin treats
                    // as the default skin.
                    if (skin == null || skin.getId() == 0 || TextUtils.isEmpty(skin.getFile())) {
                        return null;
                    }
                    try {
                        // The skin file is fetched synchronously with a new client. Its body is
                        // JSON, and only its color is kept.
                        okhttp3.Response file = new OkHttpClient().newCall(new Request.Builder().url(skin.getFile()).build()).execute();
                        return JsonUtils.fromJson(file.body().string(), SkinColorModel.class).getColor();
                    } catch (IOException | RuntimeException e) {
                        // On an IO error, or a runtime error such as a null parse result, the last
                        // saved color is reused; if none was saved, this is null and the default
                        // skin applies.
                        return PrefsUtils.getString("skinColor", null);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<String>() {
                    @Override
                    protected void onSuccess(String color) {
                        applySkin(color);
                        loadAds(ads);
                    }

                    @Override
                    protected void onError(String msg) {
                        // On error the skin is left as it was and the chain goes on.
                        loadAds(ads);
                    }
                }));
    }

    private void applySkin(String color) {
        AppConfig2.skinColor = color;
        // A null color removes the saved color and the user theme's colours. Otherwise the color
        // is saved and applied to theme_colorPrimary.
        if (color == null) {
            PrefsUtils.remove("skinColor");
            SkinCompatUserThemeManager.get().clearColors();
        } else {
            PrefsUtils.putString("skinColor", color);
            SkinCompatUserThemeManager.get().addColorState(R.color.theme_colorPrimary, color);
            SkinCompatUserThemeManager.get().apply();
        }
    }

    private void loadAds(ADsV2 ads) {
        // Ads already returned with the user session are reused without a second request.
        if (ads != null) {
            openNext(ads);
            return;
        }
        addSubscription(RetrofitManager.getService().getAds("org/adInfo", AppConfig2.getInstanceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<ADsV2>>() {
                    @Override
                    protected void onSuccess(Response<ADsV2> response) {
                        // response.data may be null, which leads to the home screen.
                        openNext(response.data);
                    }

                    @Override
                    protected void onFailure(String msg) {
                        openNext(null);
                    }

                    @Override
                    protected void onError(String msg) {
                        openNext(null);
                    }
                }));
    }

    /** The ad screen when a start-up ad has pages, else the home screen. */
    private void openNext(ADsV2 ads) {
        // The first ad whose type name is "startup", in any letter case, and that has at least one
        // page wins. It is passed to the ad screen under "addatamodel".
        if (ads != null && ads.getAds() != null) {
            for (ADV2 ad : ads.getAds()) {
                if ("startup".equalsIgnoreCase(ad.getTypeName()) && ad.getPages() != null && ad.getPages().size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("addatamodel", ad);
                    openActivity(AdV2Activity.class, bundle);
                    // finish removes the splash, so Back does not return to it.
                    finish();
                    return;
                }
            }
        }
        openActivity(HomeActivity.class);
        finish();
    }

    private void openLogin() {
        openActivity(LoginV2Activity.class);
        finish();
    }
}
