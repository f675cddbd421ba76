package com.raldavan.api;

import com.raldavan.api.retrofiturlmanager.RetrofitManager;

/**
 * The middle-version screens' access to the server: the same service as RetrofitManager's. Their
 * calls name a dot-method path ("Resource.categoryList") and answer in BaseResponse.
 */
public class ApiClient {

    public static BusinessApiService getService() {
        return RetrofitManager.getService();
    }
}
