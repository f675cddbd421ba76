/*
 * Runs the account flows against the backend through RetrofitManager: several kinds of login,
 * registration, SMS codes, password resets, phone and organization changes, departments, head
 * image upload and account closing. Most public methods build one Retrofit observable and pass it
 * to the inherited request with an ApiCallback. That callback's events are translated for a
 * LoginCallback or ResultCallback supplied by the caller, which may be null. Most methods that
 * complete a login write the returned InstanceModel into AppConfig2, and later calls read the
 * instance id and user token back from there. loadUserInfo instead subscribes UserInfoSubscriber,
 * which together with InitDataCallback fills the ads field.
 */
package com.raldavan.presenter;

import android.text.TextUtils;
import android.util.Base64;

import com.blankj.utilcode.util.MetaDataUtils;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.BaseActivity;
import com.raldavan.config.AppContext;
import com.raldavan.config.AppConfig2;
import com.raldavan.model.ADsV2;
import com.raldavan.model.AvatarConfig;
import com.raldavan.model.AvatarProfile;
import com.raldavan.model.AvatarProfileRequest;
import com.raldavan.model.DepartMultiModel;
import com.raldavan.model.MainPopupModel;
import com.raldavan.model.PhoneCodeModel;
import com.raldavan.model.ProductListModel;
import com.raldavan.model.RegisterKey;
import com.raldavan.model.Result;
import com.raldavan.model.instance.Response;
import com.raldavan.model.instance.CheckPhoneModel;
import com.raldavan.model.instance.FileUploadTokenModel;
import com.raldavan.model.instance.InstanceModel;
import com.raldavan.model.instance.OperationListModel;
import com.raldavan.utils.JsonUtils;
import com.raldavan.utils.Md5Utils;
import com.raldavan.voice.player.VoicePlayer;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserPresenter extends BasePresenter {

    /**
     * Ads from the post-login batch. InitDataCallback writes this field and passes it to the
     * caller when the batch ends. It stays null until an ADsV2 reply arrives.
     */
    ADsV2 ads = null;

    public UserPresenter(BaseActivity baseActivity) {
        super(baseActivity);
    }

    /**
     * Builds a presenter with no activity attached by passing null to BasePresenter.
     */
    public UserPresenter() {
        this(null);
    }

    /**
     * Password login for a personal account. A country code of 0 becomes 86 before sending. Only a
     * reply whose instance info is present and not expired is stored, as a login with method type
     * 1. Anything else is routed as a failure.
     */
    public void loginPerson(String account, String password, int countryCode, LoginCallback callback) {
        countryCode = normalizeCountryCode(countryCode);
        Observable<Response<InstanceModel>> observable =
                RetrofitManager.getService().loginToPerson("uc/login", account, password, "4", 1, countryCode);
        request(observable, new ApiCallback<InstanceModel>() {

            @Override
            void onStart() {
                if (callback != null) {
                    callback.onPrepare();
                }
            }

            @Override
            void onNext(InstanceModel instance) {

                // isExpire must be exactly 0. A reply with no instance info is treated the same as
                // an expired one.
                if (instance.getInstanceInfo() != null && instance.getInstanceInfo().getIsExpire() == 0) {
                    AppConfig2.loginType = 1;
                    AppConfig2.setLoginMethodType(1);
                    AppConfig2.setInstance(instance);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    // Calls this ApiCallback's own onFailure, so the expiry message reaches the
                    // caller through callback.onError, like a server failure.
                    onFailure(AppContext.context.getString(cn.com.teldadex.R.string.str_login_expired));
                }
            }

            // This mapping is used throughout: ApiCallback.onFailure goes to callback.onError, and
            // ApiCallback.onError goes to callback.onFailure. Callers that treat both alike can
            // use SimpleLoginCallback.
            @Override
            void onFailure(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }

            @Override
            void onError(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                }
            }

            // A reply that carries an error code is reported only as that code, through
            // onCodeError.
            @Override
            void onResponseError(int errorCode, InstanceModel instance) {
                if (callback != null) {
                    callback.onCodeError(errorCode);
                }
            }
        });
    }

    /**
     * One-key login with a verification token. Success is stored with login method type 1, without
     * the expiry check that loginPerson does.
     */
    public void loginByOneKey(String vctoken, LoginCallback callback) {
        Observable<Response<InstanceModel>> onKeyObservable =
                RetrofitManager.getService().getOneKeyLogin("uc/oneKeyLoginReg", 4, vctoken);

        request(onKeyObservable, new ApiCallback<InstanceModel>() {

            @Override
            void onStart() {
                if (callback != null) {
                    callback.onPrepare();
                }
            }

            @Override
            void onNext(InstanceModel instance) {
                AppConfig2.loginType = 1;
                AppConfig2.setLoginMethodType(1);
                AppConfig2.setInstance(instance);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            void onFailure(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }

            @Override
            void onError(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                }
            }

            // Passes the error code to onErrorCode together with the record token from the reply
            // body, or null when there is no body.
            @Override
            void onResponseError(int code, InstanceModel entity) {
                if (callback != null) {
                    String vcToken = null;
                    if (entity != null) {
                        vcToken = entity.getRecordToken();
                    }
                    callback.onErrorCode(code,vcToken);
                }
            }
        });
    }

    /**
     * Changes a password and returns the resulting InstanceModel to the caller without storing it
     * in AppConfig2. No onPrepare is sent, because onStart is not overridden.
     */
    public void resetPasswordAndLogin(String form, String to, String password, int country, ResultCallback<InstanceModel> callback) {
        request(RetrofitManager.getService()
                .resetPwdAndLogin("uc/changePassword", country, form, to, password),
                new ApiCallback<InstanceModel>() {
                    @Override
                    void onFailure(String message) {
                        if (callback != null) {
                            callback.onError(message);
                        }
                    }

                    @Override
                    void onError(String message) {
                        if (callback != null) {
                            callback.onFailure(message);
                        }
                    }

                    @Override
                    void onNext(InstanceModel instance) {
                        if (callback != null) {
                            callback.onSuccess(instance);
                        }
                    }
                });
    }

    /**
     * Resets a password by phone and stores the returned instance as a personal login. The login
     * method type is left as it was.
     */
    public void resetPasswordAndLoginByPhone(String form, String password, String to, int countryCode, LoginCallback callback) {
        countryCode = normalizeCountryCode(countryCode);
        Observable<Response<InstanceModel>> observable =
                RetrofitManager.getService()
                        .resetPwdAndLoginForPhone("uc/changePassword", 4, form, to, password, countryCode);
        request(observable, new ApiCallback<InstanceModel>() {

            @Override
            void onStart() {
                if (callback != null) {
                    callback.onPrepare();
                }
            }

            @Override
            void onFailure(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }

            @Override
            void onError(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                }
            }

            @Override
            void onNext(InstanceModel instance) {
                AppConfig2.loginType = 1;
                AppConfig2.setInstance(instance);
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * The same phone reset, sent through the service overload that takes no path and typed as a
     * plain Result. Nothing is stored, and success carries no data.
     */
    public void resetPasswordByPhone(String form, String password, String to, int countryCode, LoginCallback callback) {
        countryCode = normalizeCountryCode(countryCode);
        Observable<Response<Result>> observable =
                RetrofitManager.getService()
                        .resetPwdAndLoginForPhone(4, form, to, password, countryCode);
        request(observable, new ApiCallback<Result>() {

            @Override
            void onStart() {
                if (callback != null) {
                    callback.onPrepare();
                }
            }

            @Override
            void onFailure(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }

            @Override
            void onError(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                }
            }

            @Override
            void onNext(Result instance) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Fetches the country list used for SMS codes and hands it to the caller unchanged.
     */
    public void loadCountryCodes(final ResultCallback<List<PhoneCodeModel>> callback) {
        Observable<Response<List<PhoneCodeModel>>> observable = RetrofitManager.getService()
                .getCountryCode("vc/getSmsCountry");
        request(observable, new ApiCallback<List<PhoneCodeModel>>() {
            @Override
            void onFailure(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }

            @Override
            void onError(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                }
            }

            @Override
            void onNext(List<PhoneCodeModel> models) {
                if (callback != null) {
                    callback.onSuccess(models);
                }
            }
        });
    }

    /**
     * Logs in as the default organization rather than as a person. The instance id comes from the
     * app manifest meta-data key defInstanceId, with a fixed fallback when that key is missing or
     * empty.
     */
    public void loginDefaultOrg(final ResultCallback<ADsV2> callback) {
        String deafultId = MetaDataUtils.getMetaDataInApp("defInstanceId");
        // TextUtils.isEmpty covers both a missing key (null) and an empty value.
        if (TextUtils.isEmpty(deafultId)) {
            deafultId = "17483";
        }
        Observable<Response<InstanceModel>> observable = RetrofitManager.getService().loginToOrgForId(
                "api/orgInstanceInfo",
                "4",
                deafultId);
        request(observable, new ApiCallback<InstanceModel>() {
            @Override
            void onFailure(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }

            @Override
            void onError(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                }
            }

            @Override
            void onNext(InstanceModel instance) {
                // Type 2 with normalLoginFlag false sets this login apart from the personal one,
                // where UserInfoSubscriber sets 1 and true. onSuccess gets null because no ads are
                // loaded here.
                AppConfig2.loginType = 2;
                AppConfig2.normalLoginFlag = false;
                AppConfig2.setInstance(instance);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    /**
     * Loads the main-screen popups for the current instance. The instance id is read from
     * AppConfig2, so a login must have stored one first.
     */
    public void loadMainPopups(final ResultCallback<List<MainPopupModel>> callback) {
        Observable<Response<List<MainPopupModel>>> observable = RetrofitManager.getService().getMainPopup("api/popups",
                AppConfig2.getInstanceId(),
                576);
        request(observable, new ApiCallback<List<MainPopupModel>>() {
            @Override
            void onFailure(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }

            @Override
            void onError(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                }
            }

            @Override
            void onNext(List<MainPopupModel> models) {
                if (callback != null) {
                    callback.onSuccess(models);
                }
            }
        });
    }

    /**
     * First registration step. Sends phone, code and password and returns the server's
     * RegisterKey. A country code of 0 becomes 86.
     */
    public void requestRegisterKey(String phone, String password, String code, int countryCode, ResultCallback<RegisterKey> callback) {
        countryCode = normalizeCountryCode(countryCode);
        Observable<Response<RegisterKey>> observable = RetrofitManager.getService()
                .registerStep1("uc/registerStep1", 4, phone, code, password, countryCode);
        request(observable, new ApiCallback<RegisterKey>() {
            @Override
            void onStart() {
                if (callback != null) {
                    callback.onPrepare();
                }
            }

            @Override
            void onFailure(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }

            @Override
            void onError(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                }
            }

            @Override
            void onNext(RegisterKey registerKey) {
                if (callback != null) {
                    callback.onSuccess(registerKey);
                }
            }
        });
    }

    /**
     * Does not use request. The user-info call runs on a new thread, and its reply is observed on
     * the Android main thread, where UserInfoSubscriber stores the instance and starts the
     * follow-up batch. The callback is invoked from that subscriber and from InitDataCallback.
     */
    public void loadUserInfo(String usertoken, ResultCallback<ADsV2> callback) {
        RetrofitManager.getService()
                .getOwnInfo("uc/userInfo", "4", usertoken)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new UserInfoSubscriber(UserPresenter.this, callback));
    }

    /**
     * Uses the current AppConfig2 instance, because a null id falls back to it.
     */
    public Observable<Response<List<DepartMultiModel>>> getDepartments() {
        return getDepartmentsByInstance(null);
    }

    /**
     * Signed department query. The sign is the lowercase MD5 of instance id + Unix seconds + an
     * 8-digit nonce + salt. For the nonce, a random value of 0.5 gives 0.5*89999999+10000000 =
     * 54999999.5, which the cast turns into 54999999. The observable is only returned, not
     * subscribed.
     */
    public Observable<Response<List<DepartMultiModel>>> getDepartmentsByInstance(String instanceID) {
        // Integer division drops the milliseconds; for example, 12345678 ms gives "12345".
        String timeList = "" + System.currentTimeMillis() / 1000;
        String noList = "" + (long) (Math.random() * 89999999 + 10000000);
        // A null or empty id falls back to the stored instance id.
        String insId = TextUtils.isEmpty(instanceID) ? "" + AppConfig2.getInstanceId() : instanceID;
        // The timestamp and nonce strings that went into the sign are sent alongside it, so each
        // must be generated once and used for both.
        Observable<Response<List<DepartMultiModel>>> observable = RetrofitManager.getService().getDepartmentsList("common/getDepartListSign",
                insId,
                timeList,
                noList,
                Md5Utils.md5(insId + timeList + noList + "<sign-salt>").toLowerCase());
        return observable;
    }

    /**
     * Sets the user's department. It uses the same signature scheme as getDepartmentsByInstance,
     * but the signed value is the user token rather than the instance id, although the instance id
     * is still sent.
     */
    public void setDepartmentSign(int departmentId, LoginCallback callback) {
        String timeList = "" + System.currentTimeMillis() / 1000;
        String noList = "" + (long) (Math.random() * 89999999 + 10000000);
        Observable<Response<Result>> observable = RetrofitManager.getService().setDepartments("common/setDepartSign",
                AppConfig2.getInstanceId(),
                departmentId,
                AppConfig2.getUserToken(),
                timeList,
                noList,
                Md5Utils.md5(AppConfig2.getUserToken() + timeList + noList + "<sign-salt>").toLowerCase());
        request(observable, new ApiCallback<Result>() {

            @Override
            void onStart() {
                if (callback != null) {
                    callback.onPrepare();
                }
            }

            @Override
            void onNext(Result result) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            void onFailure(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }

            @Override
            void onError(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                }
            }
        });
    }

    /**
     * Builds a URL from the product list for the first product whose id is "5". An empty instance
     * id on that product yields an empty string. If no product has that id, no callback method is
     * called.
     */
    public void loadWxaCodeUrl(final ResultCallback<String> callback) {
        Observable<Response<List<ProductListModel>>> observable = RetrofitManager.getService().getProductListById("org/productList",
                AppConfig2.getInstanceId());
        request(observable, new ApiCallback<List<ProductListModel>>() {
            @Override
            void onFailure(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }

            @Override
            void onError(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                }
            }

            @Override
            void onNext(List<ProductListModel> models) {
                // Products are scanned in list order. Other product ids are skipped, and the loop
                // stops after the first match whether or not that product had an instance id.
                for (ProductListModel model : models) {
                    if (!"5".equals(model.getProductId())) {
                        continue;
                    }
                    String instanceId = model.getInstanceId();
                    if (TextUtils.isEmpty(instanceId)) {
                        if (callback != null) {
                            callback.onSuccess("");
                        }
                        return;
                    }
                    if (callback != null) {
                        StringBuilder stringBuilder = new StringBuilder();
                        // The product's instance id is appended unencoded as the scene parameter.
                        stringBuilder.append("http://opapi.example/tool/getWXACodeUnlimit?appid=WX_APP_ID&scene=").append(instanceId);
                        callback.onSuccess(stringBuilder.toString());
                    }
                    break;
                }
            }
        });
    }

    /**
     * Checks whether a phone is registered. An organizationUserId of -1 is reported as not
     * registered through onError; any other value returns the model.
     */
    public void checkPhoneRegistered(String phone, int countryCode, ResultCallback<CheckPhoneModel> callback) {
        countryCode = normalizeCountryCode(countryCode);
        Observable<Response<CheckPhoneModel>> observable = RetrofitManager.getService().checkPhone("uc/checkLogin", phone, countryCode);
        request(observable, new ApiCallback<CheckPhoneModel>() {
            @Override
            void onFailure(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }

            @Override
            void onError(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                }
            }

            @Override
            void onNext(CheckPhoneModel result) {
                if (result.getOrganizationUserId() == -1) {
                    if (callback != null) {
                        callback.onError(AppContext.context.getString(cn.com.teldadex.R.string.str_no_register));
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }
            }
        });
    }

    /**
     * Two chained calls. uc/checkLogin returns a token for the phone and password, then flatMap
     * uses that token to rebind to the organization given by orgCode and orgID. The caller sees
     * only the rebind result. A failed or empty check becomes an error observable carrying the
     * server message.
     */
    public void loginByPhonePassword(String phone, String pws, String orgCode, int countryCode, String orgID, LoginCallback callback) {
        countryCode = normalizeCountryCode(countryCode);
        Observable<Response<InstanceModel>> observable = RetrofitManager.getService()
                .getTokenByPhonePws("uc/checkLogin", phone, pws, countryCode)
                .flatMap(checkPhoneModelApiResponse -> reBindOrgWithToken(orgCode, orgID, checkPhoneModelApiResponse));
        request(observable, new ApiCallback<InstanceModel>() {
            @Override
            void onFailure(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }

            @Override
            void onError(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                }
            }

            @Override
            void onNext(InstanceModel result) {
                // The old instance is cleared before the new one is set, and the voice player is
                // reset. loginType is not changed here.
                AppConfig2.cleanInstance();
                AppConfig2.setInstance(result);
                VoicePlayer.getInstance().reset();
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Changes the account's phone number using an SMS code. The user token is passed in rather
     * than read from AppConfig2.
     */
    public void changePhone(String usertoken, String phone, String code, int countryCode, LoginCallback callback) {
        countryCode = normalizeCountryCode(countryCode);
        Observable<Response<Result>> observable = RetrofitManager.getService().changePhoneV2("uc/changePhone",
                usertoken,
                phone,
                code,
                countryCode);
        request(observable, new ApiCallback<Result>() {
            @Override
            void onFailure(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }

            @Override
            void onError(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                }
            }

            @Override
            void onStart() {
                if (callback != null) {
                    callback.onPrepare();
                }
            }

            @Override
            void onNext(Result result) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Rebinds the current user, identified by the stored user token, to another organization
     * instance, then replaces the stored instance the same way loginByPhonePassword does.
     */
    public void rebindOrg(String publickey, String orgInstanceId, LoginCallback callback) {
        Observable<Response<InstanceModel>> observable = RetrofitManager.getService().reBingOrgV2ForCode("uc/reBindingOrg",
                AppConfig2.getUserToken(),
                publickey,
                4,
                orgInstanceId);
        request(observable, new ApiCallback<InstanceModel>() {
            @Override
            void onFailure(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }

            @Override
            void onError(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                }
            }

            @Override
            void onNext(InstanceModel result) {
                AppConfig2.cleanInstance();
                AppConfig2.setInstance(result);
                VoicePlayer.getInstance().reset();
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Runs in three stages: get an upload token and file key from the server, upload the file
     * through the Qiniu SDK, then save the resulting file URL as the user's head image. Each stage
     * starts only after the previous one succeeds. Failures in the upload and save stages reach
     * callback.onError.
     */
    public void uploadHeadImage(String usertoken, final File file, final ResultCallback<Result> callback) {
        Observable<Response<FileUploadTokenModel>> observable = RetrofitManager.getService().getFileUploadToken(
                "uc/getUploadToken",
                usertoken);
        request(observable, new ApiCallback<FileUploadTokenModel>() {
            @Override
            void onStart() {
                if (callback != null) {
                    callback.onPrepare();
                }
            }

            @Override
            void onFailure(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }

            @Override
            void onError(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                }
            }

            @Override
            void onNext(final FileUploadTokenModel result) {
                try {
                    // the last 6 bytes of the decoded token are not part of the upload token
                    byte[] tempBytes = Base64.decode(result.getUploadToken(), Base64.DEFAULT);
                    // For example, a 40-byte decoded token keeps its first 34 bytes, read with the
                    // platform default charset.
                    String uploadToken = new String(tempBytes, 0, tempBytes.length - 6);
                    // createZone is looked up by reflection and made accessible, so the Zone can
                    // be built from explicit upload hosts. It is invoked with a null receiver, so
                    // it must be static. Any reflection failure is caught below and reported as an
                    // upload failure.
                    Method upCharMethod = Zone.class.getDeclaredMethod(
                            "createZone",
                            String.class,
                            String.class,
                            String.class,
                            String.class);
                    upCharMethod.setAccessible(true);
                    Zone qnz = (Zone) upCharMethod.invoke(
                            null,
                            "upload-z2.qiniup.com",
                            "up-z2.qiniup.com",
                            "",
                            "");
                    Configuration configuration = new Configuration.Builder()
                            .zone(qnz)
                            .build();
                    // A new UploadManager is built for each upload, using the zone created above.
                    UploadManager uploadManager = new UploadManager(configuration);
                    // The completion handler runs when Qiniu finishes. The final null is the
                    // optional upload options argument.
                    uploadManager.put(file, result.getFileKey(), uploadToken, (key, info, res) -> {
                        if (info.isOK()) {
                            // The saved URL is fileHost, then the platform separator, then
                            // fileKey; for example, host h and key k give h/k on Android.
                            Observable<Response<Result>> observable = RetrofitManager.getService()
                                    .uploadHeadImg("uc/resetUserInfo",
                                            AppConfig2.getUserToken(),
                                            result.getFileHost() + File.separator + result.getFileKey());
                            // This request starts from inside the Qiniu completion handler, and
                            // its results go to the same caller callback as the first stage.
                            request(observable, new ApiCallback<Result>() {
                                @Override
                                void onFailure(String message) {
                                    // Both failure paths of the save call report the server
                                    // message.
                                    if (callback != null) {
                                        callback.onError(message);
                                    }
                                }

                                @Override
                                void onError(String message) {
                                    if (callback != null) {
                                        callback.onError(message);
                                    }
                                }

                                @Override
                                void onNext(Result result) {
                                    if (callback != null) {
                                        callback.onSuccess(result);
                                    }
                                }
                            });
                        } else {
                            // A rejected upload reports Qiniu's error text and never calls the
                            // save endpoint.
                            if (callback != null) {
                                callback.onError(info.error);
                            }
                        }
                    }, null);
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(AppContext.context.getString(cn.com.teldadex.R.string.str_upload_fail));
                    }
                }
            }
        });
    }

    /**
     * Deletes the account. Both the token argument and the user token are passed through from the
     * caller.
     */
    public void closeAccount2(String token, String userToken, LoginCallback callback) {
        Observable<Response<Object>> observable = RetrofitManager.getService().closeAccount("uc/destroyUser", token, userToken);
        request(observable, new ApiCallback<Object>() {
            @Override
            void onStart() {
                if (callback != null) {
                    callback.onPrepare();
                }
            }

            @Override
            void onFailure(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }

            @Override
            void onError(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                }
            }

            @Override
            void onNext(Object result) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Chooses the registration call from the inputs. A non-empty to selects registerStep2, and
     * name and orgCode are sent only when both are set. A non-empty vcToken then overrides that
     * choice with the one-key call, which adds name and orgCode when orgCode is set. For example,
     * to "a" with vcToken "b" uses the one-key call.
     */
    public void register(String to, String vcToken, String code, String name, String orgCode, LoginCallback callback) {
        Observable<Response<InstanceModel>> observable = null;
        if (!TextUtils.isEmpty(to)) {
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(orgCode)) {
                observable = RetrofitManager.getService().registerStep2("uc/registerStep2",
                        to,
                        code,
                        name,
                        orgCode);
            } else {
                observable = RetrofitManager.getService().registerStep2("uc/registerStep2",
                        to,
                        code);
            }
        }
        if (!TextUtils.isEmpty(vcToken)) {
            if (!TextUtils.isEmpty(orgCode)) {
                observable = RetrofitManager.getService().getOneKeyRegister("uc/oneKeyLoginReg",
                        4,
                        vcToken,
                        code,
                        name,
                        orgCode
                );
            } else {
                observable = RetrofitManager.getService().getOneKeyRegister("uc/oneKeyLoginReg",
                        4,
                        vcToken,
                        code
                );
            }
        }

        // Reached when both to and vcToken are empty. The caller gets the registration-failed
        // message, and no request is sent.
        if (observable == null) {
            if (callback != null) {
                callback.onError(AppContext.context.getString(cn.com.teldadex.R.string.str_register_fail));
            }
            return;
        }

        request(observable, new ApiCallback<InstanceModel>() {
            @Override
            void onStart() {
                if (callback != null) {
                    callback.onPrepare();
                }
            }

            @Override
            void onFailure(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }

            @Override
            void onError(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                }
            }

            @Override
            void onNext(InstanceModel result) {
                // Stores the new account as a personal login, like loginPerson, but without
                // setting a login method type.
                AppConfig2.loginType = 1;
                AppConfig2.setInstance(result);
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /** Sends the SMS code to a phone (registration, password reset), signed like the other signed calls. */
    public void sendVerifyCode(String phone, LoginCallback callback) {
        // Fills in a signature built from phone, Unix seconds and an 8-digit nonce, plus an empty
        // token and country code 0, which becomes 86.
        String timestamp = "" + System.currentTimeMillis() / 1000;
        String nonce = "" + (long) (Math.random() * 89999999 + 10000000);
        sendVerifyCode(phone, "", Md5Utils.md5(phone + timestamp + nonce + "<sign-salt>").toLowerCase(), timestamp, nonce, 0, callback);
    }

    /**
     * Sends the code through uc/vcsend, with the given token and signature fields passed
     * unchanged.
     */
    public void sendVerifyCode(String phone, String token, String sign, String timestamp, String No, int countryCode, LoginCallback callback) {
        countryCode = normalizeCountryCode(countryCode);
        Observable<Response<Object>> observable = RetrofitManager.getService().getVcSend("uc/vcsend",
                phone, token, sign, timestamp, No, countryCode);
        request(observable, new ApiCallback<Object>() {
            @Override
            void onStart() {
                if (callback != null) {
                    callback.onPrepare();
                }
            }

            @Override
            void onFailure(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }

            @Override
            void onError(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                }
            }

            @Override
            void onNext(Object result) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Reports whether the organization requires choosing a department. The first operation whose
     * right equals departneed (in any case) decides, and the answer is true only for value 1.
     * Missing instance info, an empty list or no such entry all give false. Nothing is reported
     * when the callback is null.
     */
    public void checkDepartNeed(String orgInstanceId, ResultCallback<Boolean> callback) {
        Observable<Response<InstanceModel>> observable = RetrofitManager.getService().loginToOrg(
                "api/orgInstanceInfo",
                "4",
                orgInstanceId);
        request(observable, new ApiCallback<InstanceModel>() {
            @Override
            void onFailure(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }

            @Override
            void onError(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                }
            }

            @Override
            void onNext(InstanceModel result) {
                if (callback != null) {
                    List<OperationListModel> list = result.getInstanceInfo() != null ? result.getInstanceInfo().getOperationList() : null;
                    if (list != null && list.size() != 0) {
                        for (OperationListModel info : list) {
                            // equalsIgnoreCase returns false for a null right, so entries without
                            // one are skipped.
                            if ("departneed".equalsIgnoreCase(info.getRight())) {
                                boolean departneed = info.getValue() == 1;
                                callback.onSuccess(departneed);
                                return;
                            }
                        }
                    }
                    callback.onSuccess(false);
                }
            }
        });
    }

    /**
     * Logs in to another organization with a name and password. Success is stored with login
     * method type 2, unlike the type 1 used by the phone and one-key logins.
     */
    public void loginOtherOrg(int loginType, String name, String password, LoginCallback callback) {
        Observable<Response<InstanceModel>> observable = RetrofitManager.getService().otherOrgLogin(
                "api/instanceLogin"
                , loginType
                , name
                , password
        );
        request(observable, new ApiCallback<InstanceModel>() {

            @Override
            void onStart() {
                if (callback != null) {
                    callback.onPrepare();
                }
            }

            @Override
            void onNext(InstanceModel instance) {
                AppConfig2.loginType = 1;
                AppConfig2.setLoginMethodType(2);
                AppConfig2.setInstance(instance);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            void onFailure(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }

            @Override
            void onError(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                }
            }
        });
    }

    /**
     * Sends a code through vc/sendByToken using a verification token instead of uc/vcsend. No
     * country code is sent.
     */
    public void sendVerifyCodeByToken(String phone, String vcToken, String sign, String timestamp, String No, LoginCallback callback) {
        Observable<Response<Object>> observable = RetrofitManager.getService().getVcSend("vc/sendByToken", phone, vcToken, sign, timestamp, No);
        request(observable, new ApiCallback<Object>() {
            @Override
            void onStart() {
                if (callback != null) {
                    callback.onPrepare();
                }
            }

            @Override
            void onFailure(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }

            @Override
            void onError(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                }
            }

            @Override
            void onNext(Object result) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Looks up the avatar cover; this method is deprecated. Failures of the config call are
     * ignored, and when showAvatar is false no callback method is invoked.
     */
    @Deprecated
    public void loadAvatarCover(ResultCallback<String> callback) {
        Observable<Response<AvatarConfig>> avatar = RetrofitManager.getService().getAvatarConfig(
                "org/digitalConfig",

                AppConfig2.getInstanceId());
        request(avatar, new ApiCallback<AvatarConfig>() {
            @Override
            void onFailure(String message) {
            }

            @Override
            void onError(String message) {
            }

            @Override
            void onNext(AvatarConfig result) {
                if (result.showAvatar()) {
                    // Both request fields carry the current instance id as a string.
                    AvatarProfileRequest request = new AvatarProfileRequest(String.valueOf(AppConfig2.getInstanceId()),
                            String.valueOf(AppConfig2.getInstanceId()));

                    // This profile call returns a raw body, not an Response, hence requestRaw
                    // and the manual JSON body.
                    okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), JsonUtils.toJson(request));
                    Observable<AvatarProfile> observable = RetrofitManager.getService().getAvatarProfile(
                            body);
                    requestRaw(observable, new ApiCallback<AvatarProfile>() {
                        @Override
                        void onFailure(String message) {
                            if (callback != null) {
                                callback.onError(message);
                            }
                        }

                        @Override
                        void onError(String message) {
                            if (callback != null) {
                                callback.onFailure(message);
                            }
                        }

                        @Override
                        void onNext(AvatarProfile result) {
                            // A cover is accepted only when both the outer and nested codes are 0
                            // and a non-empty cover is present. Any other reply reports the avatar
                            // failure message.
                            if (result.getC() == 0
                                    && result.getD() != null
                                    && result.getD().getC() == 0
                                    && result.getD().getD() != null
                                    && !TextUtils.isEmpty(result.getD().getD().getCover())) {
                                if (callback != null) {
                                    callback.onSuccess(result.getD().getD().getCover());
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError(AppContext.context.getString(cn.com.teldadex.R.string.str_avatar_fail));
                                }
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * 0 stands for no country code and becomes 86. Any other value passes through; for example, 44
     * stays 44.
     */
    private static int normalizeCountryCode(int countryCode) {
        return countryCode == 0 ? 86 : countryCode;
    }

    /**
     * The flatMap step of loginByPhonePassword. A successful check with data supplies the token
     * for uc/reBindingOrg; otherwise the chain fails with an Exception holding the check reply's
     * msg.
     */
    private static Observable<Response<InstanceModel>> reBindOrgWithToken(String orgCode, String orgID, Response<CheckPhoneModel> checkPhoneModelApiResponse) {
        if (checkPhoneModelApiResponse.isSuccess() && checkPhoneModelApiResponse.data != null) {
            return RetrofitManager.getService().reBingOrgV2ForCode("uc/reBindingOrg",
                    checkPhoneModelApiResponse.data.getToken(),
                    orgCode,
                    4,
                    orgID);
        }
        return Observable.error(new Exception(checkPhoneModelApiResponse.msg));
    }

    /**
     * The caller side of login-style flows. onError and onFailure receive the two failure kinds as
     * each request maps them. onCodeError carries error codes from loginPerson, and onErrorCode
     * carries codes plus a record token from loginByOneKey.
     */
    public interface LoginCallback {
        void onPrepare();

        void onError(String reason);

        void onFailure(String reason);

        void onCodeError(int code);

        void onErrorCode(int errorCode, String vcToken);

        void onSuccess();
    }

    /** A LoginCallback that reports both kinds of failure to one method. */
    public abstract static class SimpleLoginCallback implements LoginCallback {
        /**
         * onPrepare, onCodeError and onErrorCode do nothing here, so coded errors are dropped
         * unless a subclass overrides them.
         */
        @Override
        public void onPrepare() {
        }

        @Override
        public void onError(String reason) {
            onFail(reason);
        }

        @Override
        public void onFailure(String reason) {
            onFail(reason);
        }

        @Override
        public void onCodeError(int code) {
        }

        @Override
        public void onErrorCode(int errorCode, String vcToken) {
        }

        public abstract void onFail(String reason);
    }

    /**
     * The caller side of flows that return data. onSuccess may receive null: loginDefaultOrg
     * always passes null, and InitDataCallback passes the presenter's ads, which may not be set
     * yet.
     */
    public interface ResultCallback<T> {

        void onPrepare();

        void onError(String reason);

        void onFailure(String reason);

        void onSuccess(T result);
    }
}
