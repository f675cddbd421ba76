/*
 * Applies the replies of the requests sent after a personal-user login and reports the outcome of
 * the batch to the login caller. onNext receives each reply and branches on the runtime class of
 * its data. It stores departments, avatar and TTS settings in AppConfig2, record ids in
 * ShelfPresenter, a tag flag in PrefsUtils and the ads in the owning presenter. The other methods
 * forward to the ResultCallback held by the UserInfoSubscriber that created this object, and hand
 * over the stored ads when the batch ends.
 */
package com.raldavan.presenter;

import android.util.Log;

import com.raldavan.base.AppLogger;
import com.raldavan.config.AppConfig2;
import com.raldavan.model.ADsV2;
import com.raldavan.model.AvatarConfig;
import com.raldavan.model.DepartMultiModel;
import com.raldavan.model.TtsListConfig;
import com.raldavan.model.UserTagModel;
import com.raldavan.model.instance.Response;
import com.raldavan.model.v5.UserResIdsModel;
import com.raldavan.utils.PrefsUtils;

import java.util.List;

class InitDataCallback extends BasePresenter.ApiCallback<Object> {
    /**
     * Gives access to the presenter whose ads field onNext fills, and to the caller callback that
     * every lifecycle method forwards to.
     */
    final UserInfoSubscriber subscriber;

    InitDataCallback(UserInfoSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    void onSuccess() {
        AppLogger.getInstance().e("初始化-个人用户登录-其他关联接口请求成功");
        if (subscriber.callback != null) {
            subscriber.callback.onSuccess(subscriber.presenter.ads);
        }
    }

    @Override
    void onFailure(String message) {
        AppLogger.getInstance().e("初始化-个人用户登录-其他关联接口请求失败" + message);
        // A failure of the batch still reports success, with whatever ads were stored so far
        // (possibly null), so the caller's startup goes on. Only onError reaches the caller as a
        // failure.
        if (subscriber.callback != null) {
            subscriber.callback.onSuccess(subscriber.presenter.ads);
        }
    }

    @Override
    void onError(String message) {
        AppLogger.getInstance().e("初始化-个人用户登录-其他关联接口请求失败" + message);
        if (subscriber.callback != null) {
            subscriber.callback.onFailure(message);
        }
    }

    @Override
    void onStart() {
        AppLogger.getInstance().e("初始化-个人用户登录-其他关联接口准备请求");
        if (subscriber.callback != null) {
            subscriber.callback.onPrepare();
        }
    }

    @Override
    void onNext(Object result) {
        if (result instanceof Response) {
            Response response = (Response) result;
            if (response.isSuccess()) {
                if (response.data != null) {
                    if (response.data instanceof List) {
                        // An empty list has no element whose class could show which request it
                        // answers, so the reply is dropped.
                        if (((List) response.data).size() == 0) {
                            return;
                        }
                        if (((List) response.data).get(0) instanceof DepartMultiModel) {
                            Log.e("TAG", "=========DepartMultiModel");
                            AppConfig2.departList = (List) response.data;
                        } else if (((List) response.data).get(0) instanceof UserResIdsModel) {
                            Log.e("TAG", "=========UserDataIds");
                            List<UserResIdsModel> userDataIds = (List<UserResIdsModel>) response.data;
                            for (UserResIdsModel idsModel : userDataIds) {
                                // Only records of type 1 are registered. Resource types 1 and 2
                                // are keyed by resource_id, and every other type by the model's
                                // own id. For example, resource_type 2 with resource_id "305"
                                // stores record_id under 305. The chosen id goes through
                                // Integer.parseInt, so it must be a decimal integer string.
                                if (idsModel.getRecord_type() == 1) {
                                    String resId;
                                    if (idsModel.getResource_type() == 1 || idsModel.getResource_type() == 2) {
                                        resId = idsModel.getResource_id();
                                    } else {
                                        resId = idsModel.getId();
                                    }
                                    ShelfPresenter.putRecordId(Integer.parseInt(resId), idsModel.getRecord_id());
                                }
                            }
                        }
                    } else if (response.data instanceof ADsV2) {
                        Log.e("TAG", "========ADsV2");
                        subscriber.presenter.ads = (ADsV2) response.data;
                    } else if (response.data instanceof UserTagModel) {
                        UserTagModel tagModel = (UserTagModel) response.data;
                        List<String> customs = tagModel.getCustom();
                        List<UserTagModel.CktagBean> cktagBeans = tagModel.getCktag();
                        // && binds tighter than ||, so the flag is set when either list is
                        // non-empty. Once it is set, UserInfoSubscriber leaves the tag request out
                        // of later batches.
                        if (customs != null && customs.size() > 0 || cktagBeans != null && cktagBeans.size() > 0) {
                            PrefsUtils.put("first_boot_has_tag", true);
                        }
                    } else if (response.data instanceof AvatarConfig) {
                        AppConfig2.avatarDisplay = ((AvatarConfig) response.data).showAvatar();
                    } else if (response.data instanceof TtsListConfig) {
                        TtsListConfig data = (TtsListConfig) response.data;
                        AppConfig2.setTTSList(data.getList());
                    }
                }
            }
        }
    }

}
