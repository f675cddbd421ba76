/*
 * Wraps a UserPresenter built on the given activity: departments come back as the presenter's
 * observable, and binding a department turns the presenter's login-style callback into this
 * helper's Callback.
 */
package com.raldavan.helper;

import com.raldavan.base.BaseActivity;
import com.raldavan.model.DepartMultiModel;
import com.raldavan.model.instance.Response;
import com.raldavan.presenter.UserPresenter;

import java.util.List;

import rx.Observable;

/** The departments of an organisation instance, and the signed-in user's choice of one. */
public class DepartmentHelper {

    public interface Callback {
        void onSuccess();

        void onFailure(String errorMsg);
    }

    private final UserPresenter presenter;

    public DepartmentHelper(BaseActivity activity) {
        presenter = new UserPresenter(activity);
    }

    /**
     * Returns the presenter's observable as it is; the caller picks the schedulers and subscribes.
     */
    public Observable<Response<List<DepartMultiModel>>> getDepartments(String instanceId) {
        return presenter.getDepartmentsByInstance(instanceId);
    }

    public void bindDepartment(int departId, final Callback callback) {
        // The reason passed to onFail is forwarded unchanged as the onFailure message.
        presenter.setDepartmentSign(departId, new UserPresenter.SimpleLoginCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFail(String reason) {
                callback.onFailure(reason);
            }
        });
    }
}
