package com.raldavan.presenter;

import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.AppLogger;
import com.raldavan.config.FusionField;
import com.raldavan.model.ADsV2;
import com.raldavan.model.AvatarConfig;
import com.raldavan.model.DepartMultiModel;
import com.raldavan.model.TtsListConfig;
import com.raldavan.model.UserTagModel;
import com.raldavan.model.instance.ApiResponse;
import com.raldavan.model.instance.InstanceModel;
import com.raldavan.model.v5.UserResIdsModel;
import com.raldavan.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

import rx.g_2;
import rx.schedulers.c_2;

/**
 * Handles uc/userInfo. It stores the user's instance, then runs the follow-up requests whose
 * results InitDataCallback applies. The caller hears the final outcome from InitDataCallback.
 */
class UserInfoSubscriber extends ApiSubscriber<ApiResponse<InstanceModel>> {
    final UserPresenter presenter;
    final UserPresenter.ResultCallback<ADsV2> callback;

    UserInfoSubscriber(UserPresenter presenter, UserPresenter.ResultCallback<ADsV2> callback) {
        this.presenter = presenter;
        this.callback = callback;
    }

    @Override
    protected void onSuccess(ApiResponse<InstanceModel> instanceResult) {
        AppLogger.getInstance().e("初始化-个人用户登录-uc/userInfo数据获取成功");
        // The instance must be stored before the requests below are built, because they read the
        // base instance id, user token and product id from FusionField.
        FusionField.loginType = 1;
        FusionField.normalLoginFlag = true;
        FusionField.setInstance(instanceResult.data);
        List apiList = new ArrayList<>();
        g_2<ApiResponse<List<DepartMultiModel>>> observableDepart =
                presenter.getDepartments().w5(c_2.f());
        apiList.add(observableDepart);
        g_2<ApiResponse<ADsV2>> observableAd =
                RetrofitManager.getService()
                        .getAds("org/adInfo", FusionField.getBaseInstanceID()).w5(c_2.f());
        apiList.add(observableAd);
        g_2<ApiResponse<List<UserResIdsModel>>> observableUserIds =
                RetrofitManager.getService()
                        .getUserDataIds("uc/dataListMap", FusionField.getUserToken(), FusionField.getBaseInstanceID(), FusionField.getProductId()).w5(c_2.f());
        apiList.add(observableUserIds);

        g_2<ApiResponse<UserTagModel>> userTagObservable =
                RetrofitManager.getService()
                        .getUserTagData("uc/getusercktag", FusionField.getUserToken()).w5(c_2.f());
        // Tags are fetched only until InitDataCallback has stored "first_boot_has_tag", which
        // happens once the user has some tags.
        boolean hasTag = SpUtils.getBoolean("first_boot_has_tag");
        if (!hasTag) {
            apiList.add(userTagObservable);
        }
        g_2<ApiResponse<AvatarConfig>> avatarObservable = RetrofitManager.getService().getAvatarConfig(
                "org/digitalConfig",
                FusionField.getBaseInstanceID());
        apiList.add(avatarObservable);


        g_2<ApiResponse<TtsListConfig>> ttsListConfigApiResponse = RetrofitManager.getService().getTTSListConfig(
                "tts/ttsconfigs",
                FusionField.getBaseInstanceID()
        );
        apiList.add(ttsListConfigApiResponse);


        InitDataCallback initDataCallback = new InitDataCallback(this);
        // Every observable in apiList must yield an ApiResponse, because InitDataCallback
        // dispatches on the runtime type of its data.
        presenter.requestAll(apiList, initDataCallback);
    }

    @Override
    protected void onFailMessage(String reason) {
        AppLogger.getInstance().e("初始化-个人用户登录-uc/userInfo数据获取失败" + reason);
        if (callback != null) {
            callback.onError(reason);
        }
    }

    @Override
    protected void onErrorMessage(String message) {
        AppLogger.getInstance().e("初始化-个人用户登录-uc/userInfo数据获取失败" + message);

        if (callback != null) {
            callback.onFailure(message);
        }
    }
}
