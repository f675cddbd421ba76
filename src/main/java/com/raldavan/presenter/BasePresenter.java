package com.raldavan.presenter;

import com.raldavan.api.ApiSubscriber;
import com.raldavan.base.BaseActivity;
import com.raldavan.model.instance.Response;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Base of the presenters: runs requests on a background thread and hands their results to an
 * {@link ApiCallback} on the main thread.
 */
public class BasePresenter {
    protected final BaseActivity activity;

    public BasePresenter(BaseActivity activity) {
        this.activity = activity;
    }

    /** A request in the {code, msg, data} envelope: successful data goes to onNext. */
    protected <T> void request(Observable<Response<T>> observable, final ApiCallback<T> callback) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<T>>() {
                    @Override
                    public void onStart() {
                        callback.onStart();
                    }

                    @Override
                    protected void onSuccess(Response<T> response) {
                        callback.onNext(response.data);
                    }

                    @Override
                    protected void onFailure(String msg) {
                        callback.onFailure(msg);
                    }

                    @Override
                    protected void onError(String msg) {
                        callback.onError(msg);
                    }

                    @Override
                    protected void onResponseError(int code, Response<T> response) {
                        callback.onResponseError(code, response.data);
                    }
                });
    }

    /** A request whose body is not in the envelope: the parsed body goes to onNext. */
    protected <T> void requestRaw(Observable<T> observable, final ApiCallback<T> callback) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<T>() {
                    @Override
                    public void onStart() {
                        callback.onStart();
                    }

                    @Override
                    protected void onSuccess(T body) {
                        callback.onNext(body);
                    }

                    @Override
                    protected void onError(String msg) {
                        callback.onError(msg);
                    }
                });
    }

    /**
     * Runs the requests together: each answer, successful or not, goes to onNext as it is; onSuccess
     * follows the last one, onError a failed transport.
     */
    protected void requestAll(List<Observable<?>> observables, final ApiCallback<Object> callback) {
        Observable.merge(observables)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Object>() {
                    @Override
                    public void onStart() {
                        callback.onStart();
                    }

                    @Override
                    public void onNext(Object result) {
                        callback.onNext(result);
                    }

                    @Override
                    public void onCompleted() {
                        callback.onSuccess();
                    }

                    @Override
                    protected void onSuccess(Object result) {
                    }

                    @Override
                    protected void onError(String msg) {
                        callback.onError(msg);
                    }
                });
    }

    public abstract static class ApiCallback<T> {
        void onStart() {
        }

        void onNext(T result) {
        }

        /** The server answered with a failure. */
        void onFailure(String msg) {
        }

        /** The request did not reach the server or its answer could not be read. */
        void onError(String msg) {
        }

        void onResponseError(int code, T data) {
        }

        /** All requests of requestAll have answered. */
        void onSuccess() {
        }
    }
}
