/*
 * Handles the uc/userInfo reply of a personal-user login. On success it records the instance in
 * AppConfig2 as a normal personal login and sends out the follow-up requests, whose replies
 * InitDataCallback applies. The batch covers departments, ads, user record ids, avatar config and
 * TTS config. It also includes the user tag request, but only while the first_boot_has_tag
 * preference is unset. Errors from the user-info call go straight to the caller's ResultCallback,
 * and the same callback later receives the outcome of the batch.
 */
package com.raldavan.presenter;

import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.AppLogger;
import com.raldavan.config.AppConfig2;
import com.raldavan.model.ADsV2;
import com.raldavan.model.AvatarConfig;
import com.raldavan.model.DepartMultiModel;
import com.raldavan.model.TtsListConfig;
import com.raldavan.model.UserTagModel;
import com.raldavan.model.instance.Response;
import com.raldavan.model.instance.InstanceModel;
import com.raldavan.model.v5.UserResIdsModel;
import com.raldavan.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

class UserInfoSubscriber extends ApiSubscriber<Response<InstanceModel>> {
    /**
     * Owner of the ads field that the batch fills, and the provider of getDepartments and
     * requestAll.
     */
    final UserPresenter presenter;
    final UserPresenter.ResultCallback<ADsV2> callback;

    UserInfoSubscriber(UserPresenter presenter, UserPresenter.ResultCallback<ADsV2> callback) {
        this.presenter = presenter;
        this.callback = callback;
    }

    @Override
    protected void onSuccess(Response<InstanceModel> instanceResult) {
        AppLogger.getInstance().e("初始化-个人用户登录-uc/userInfo数据获取成功");
        // The instance must be stored before the requests below are built, because they read the
        // base instance id, user token and product id from AppConfig2.
        AppConfig2.loginType = 1;
        AppConfig2.normalLoginFlag = true;
        AppConfig2.setInstance(instanceResult.data);
        // A raw list, because the observables carry different response types and requestAll
        // receives them together.
        List apiList = new ArrayList<>();
        Observable<Response<List<DepartMultiModel>>> observableDepart =
                presenter.getDepartments().subscribeOn(Schedulers.newThread());
        apiList.add(observableDepart);
        Observable<Response<ADsV2>> observableAd =
                RetrofitManager.getService()
                        .getAds("org/adInfo", AppConfig2.getInstanceId()).subscribeOn(Schedulers.newThread());
        apiList.add(observableAd);
        Observable<Response<List<UserResIdsModel>>> observableUserIds =
                RetrofitManager.getService()
                        .getUserDataIds("uc/dataListMap", AppConfig2.getUserToken(), AppConfig2.getInstanceId(), AppConfig2.getProductId()).subscribeOn(Schedulers.newThread());
        apiList.add(observableUserIds);

        Observable<Response<UserTagModel>> userTagObservable =
                RetrofitManager.getService()
                        .getUserTagData("uc/getusercktag", AppConfig2.getUserToken()).subscribeOn(Schedulers.newThread());
        // InitDataCallback writes this preference when the tag reply holds any custom or checked
        // tag. Once a user has tags, this request is skipped on later logins.
        boolean hasTag = PrefsUtils.getBoolean("first_boot_has_tag");
        if (!hasTag) {
            apiList.add(userTagObservable);
        }
        Observable<Response<AvatarConfig>> avatarObservable = RetrofitManager.getService().getAvatarConfig(
                "org/digitalConfig",
                AppConfig2.getInstanceId());
        apiList.add(avatarObservable);


        Observable<Response<TtsListConfig>> ttsListConfigApiResponse = RetrofitManager.getService().getTTSListConfig(
                "tts/ttsconfigs",
                AppConfig2.getInstanceId()
        );
        apiList.add(ttsListConfigApiResponse);


        InitDataCallback initDataCallback = new InitDataCallback(this);
        // Every observable in apiList must yield an Response, because InitDataCallback
        // dispatches on the runtime type of its data.
        presenter.requestAll(apiList, initDataCallback);
    }

    @Override
    protected void onFailure(String reason) {
        AppLogger.getInstance().e("初始化-个人用户登录-uc/userInfo数据获取失败" + reason);
        // Reasons follow the presenter's usual mapping: this subscriber's onFailure reaches
        // callback.onError, and its onError reaches callback.onFailure.
        if (callback != null) {
            callback.onError(reason);
        }
    }

    @Override
    protected void onError(String message) {
        AppLogger.getInstance().e("初始化-个人用户登录-uc/userInfo数据获取失败" + message);

        if (callback != null) {
            callback.onFailure(message);
        }
    }
}
