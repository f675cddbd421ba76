/*
 * Sends one resource validation request with the given ids and hands the outcome to an IDataBack.
 * The request runs on the io scheduler and the answer is delivered on the main thread. A
 * successful response passes its data to onBack, while both failure paths call error with their
 * message, so the caller cannot tell them apart.
 */
package cn.com.teldadex.resvalidatelib;

import cn.com.teldadex.resvalidatelib.model.IDataBack;
import cn.com.teldadex.resvalidatelib.model.ValidModel;

import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.model.instance.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/** Asks the server whether this user may read this issue (the organisation's right to it). */
public final class ResValidator {
    private ResValidator() {
    }

    public static void validate(String userId, String resourceType, String resourceId, String issueId, String type,
                                final IDataBack<ValidModel> back) {
        RetrofitManager.getService().validateResource("resource/validate", userId, resourceType, resourceId, issueId, type)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<ValidModel>>() {
                    @Override
                    protected void onSuccess(Response<ValidModel> response) {
                        // The response's data is handed over without a null check.
                        back.onBack(response.data);
                    }

                    @Override
                    protected void onFailure(String msg) {
                        back.error(msg);
                    }

                    @Override
                    protected void onError(String msg) {
                        back.error(msg);
                    }
                });
    }
}
