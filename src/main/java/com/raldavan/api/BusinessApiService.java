/*
 * Declares the server calls as a Retrofit interface, and each method returns an RxJava Observable
 * that sends its request when subscribed. Most methods take the request path as a @Url argument,
 * so the caller chooses the endpoint. Form fields come from @Field parameters: Retrofit leaves out
 * any field whose value is null, and int fields are always present. Answers arrive in a Response
 * or BaseResponse envelope, or unwrapped for the area and avatar-profile calls. Some calls also
 * carry a header built from RetrofitManager constants for its avatar or rank entry.
 */
package com.raldavan.api;

import cn.com.teldadex.resvalidatelib.model.ValidModel;

import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.model.ADsV2;
import com.raldavan.model.AreaSina;
import com.raldavan.model.BookNoteModel;
import com.raldavan.model.BaseResponse;
import com.raldavan.model.BookanVoiceModel;
import com.raldavan.model.Category;
import com.raldavan.model.CategoryIssueCount;
import com.raldavan.model.IssueInfo;
import com.raldavan.model.ResourceListModel;
import com.raldavan.model.VideoModel;
import com.raldavan.model.MessageModel;
import com.raldavan.model.SearchV3Model;
import com.raldavan.model.ActivityStatusModel;
import com.raldavan.model.AvatarConfig;
import com.raldavan.model.AvatarProfile;
import com.raldavan.model.Category;
import com.raldavan.model.DepartMultiModel;
import com.raldavan.model.ExpireTime;
import com.raldavan.model.MainPopupModel;
import com.raldavan.model.PhoneCodeModel;
import com.raldavan.model.ProvinceMap;
import com.raldavan.model.OrgLoginData;
import com.raldavan.model.OtherOrgModel;
import com.raldavan.model.PersonLoginData;
import com.raldavan.model.ProductListModel;
import com.raldavan.model.ReadListData;
import com.raldavan.model.RegisterKey;
import com.raldavan.model.Result;
import com.raldavan.model.TaskScoreModel;
import com.raldavan.model.TaskGroup;
import com.raldavan.model.SeasonRank;
import com.raldavan.model.SkinModel;
import com.raldavan.model.TotalSeasonRank;
import com.raldavan.model.TtsListConfig;
import com.raldavan.model.VcCaptchaModel;
import com.raldavan.model.UserTagModel;
import com.raldavan.model.instance.CheckPhoneModel;
import com.raldavan.model.instance.FileUploadTokenModel;
import com.raldavan.model.instance.GrandOrgListModel;
import com.raldavan.model.instance.InstanceModel;
import com.raldavan.model.instance.Response;
import com.raldavan.model.v5.AddDataModel;
import com.raldavan.model.v5.BasePageInfo;
import com.raldavan.model.v5.UserResIdsModel;
import com.raldavan.model.voice.AnchorInfo;
import com.raldavan.model.voice.AudioInfo;
import com.raldavan.model.voice.CollectionInfo;

import java.util.List;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The app's server interface. Every call posts a form to the relative path given first; the
 * replacement server (stubs/server) reads the same field names.
 */
public interface BusinessApiService {

    /**
     * The two loginToPerson overloads differ only in countryCode. Retrofit parses each as its own
     * method, so the shorter one sends no countryCode field at all.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<InstanceModel>> loginToPerson(@Url String path, @Field("account") String account, @Field("password") String password,
                                                      @Field("platform") String platform, @Field("type") int type, @Field("countryCode") int countryCode);

    @FormUrlEncoded
    @POST
    Observable<Response<InstanceModel>> loginToPerson(@Url String path, @Field("account") String account, @Field("password") String password,
                                                      @Field("platform") String platform, @Field("type") int type);

    /**
     * platform is an int here but a String in loginToPerson. Form encoding writes both as text, so
     * the server receives the same kind of value.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<InstanceModel>> getOneKeyLogin(@Url String path, @Field("platform") int platform, @Field("vcToken") String vcToken);

    /**
     * This overload sends neither name nor orgCode. The one below adds both fields.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<InstanceModel>> getOneKeyRegister(@Url String path, @Field("platform") int platform, @Field("vcToken") String vcToken,
                                                          @Field("code") String code);

    @FormUrlEncoded
    @POST
    Observable<Response<InstanceModel>> getOneKeyRegister(@Url String path, @Field("platform") int platform, @Field("vcToken") String vcToken,
                                                          @Field("code") String code, @Field("name") String name, @Field("orgCode") String orgCode);

    /**
     * The first reset variant takes countryCode as its second argument. The next one moves it to
     * the end and adds platform, so positional calls must match each signature.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<InstanceModel>> resetPwdAndLogin(@Url String path, @Field("countryCode") int country, @Field("form") String form,
                                                         @Field("to") String to, @Field("password") String password);

    @FormUrlEncoded
    @POST
    Observable<Response<InstanceModel>> resetPwdAndLoginForPhone(@Url String path, @Field("platform") int platform, @Field("form") String form,
                                                                 @Field("to") String to, @Field("password") String password, @Field("countryCode") int countryCode);

    @FormUrlEncoded
    @POST("uc/changePassword")
    Observable<Response<Result>> resetPwdAndLoginForPhone(@Field("platform") int platform, @Field("form") String form,
                                                          @Field("to") String to, @Field("password") String password, @Field("countryCode") int countryCode);

    @POST
    Observable<Response<List<PhoneCodeModel>>> getCountryCode(@Url String path);

    /**
     * Sends platform with an instanceId, whereas the next call sends an authCode instead. Both
     * expect an InstanceModel.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<InstanceModel>> loginToOrgForId(@Url String path, @Field("platform") String platform, @Field("instanceId") String instanceId);

    @FormUrlEncoded
    @POST
    Observable<Response<InstanceModel>> loginToOrg(@Url String path, @Field("platform") String platform, @Field("authCode") String authCode);

    /**
     * loginType goes out as an int beside a plain name and password. The reply uses the same
     * InstanceModel envelope as the other logins.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<InstanceModel>> otherOrgLogin(@Url String path, @Field("loginType") int loginType, @Field("name") String name,
                                                      @Field("password") String password);

    @FormUrlEncoded
    @POST
    Observable<Response<List<MainPopupModel>>> getMainPopup(@Url String path, @Field("instanceId") int instanceId, @Field("position") int position);

    /**
     * Answers with a RegisterKey rather than an InstanceModel. The registerStep2 calls below send
     * a "to" field and a code.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<RegisterKey>> registerStep1(@Url String path, @Field("platform") int platform, @Field("phone") String phone,
                                                    @Field("code") String code, @Field("password") String password, @Field("countryCode") int countryCode);

    /**
     * The two registerStep2 overloads differ only by name and orgCode. The short one never sends
     * those fields, so use the long one when the server needs them.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<InstanceModel>> registerStep2(@Url String path, @Field("to") String to, @Field("code") String code);

    @FormUrlEncoded
    @POST
    Observable<Response<InstanceModel>> registerStep2(@Url String path, @Field("to") String to, @Field("code") String code,
                                                      @Field("name") String name, @Field("orgCode") String orgCode);

    @FormUrlEncoded
    @POST
    Observable<Response<InstanceModel>> getOwnInfo(@Url String path, @Field("platform") String platform, @Field("token") String token);

    /**
     * The caller computes timestamp, nonce and sign, and this interface only forwards them as
     * strings. The overload further down sends int ids and no signing fields.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<List<DepartMultiModel>>> getDepartmentsList(@Url String path, @Field("instanceId") String instanceId,
                                                                    @Field("timestamp") String timestamp, @Field("nonce") String nonce, @Field("sign") String sign);

    /**
     * Carries the same three signing fields as the signed getDepartmentsList, next to the int ids
     * and the token.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<Result>> setDepartments(@Url String path, @Field("instanceId") int instanceId, @Field("departId") int departId,
                                                @Field("token") String token, @Field("timestamp") String timestamp, @Field("nonce") String nonce,
                                                @Field("sign") String sign);

    @FormUrlEncoded
    @POST
    Observable<Response<List<ProductListModel>>> getProductListById(@Url String path, @Field("instanceId") int instanceId);

    /**
     * A second checkPhone further down omits countryCode. Both return CheckPhoneModel.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<CheckPhoneModel>> checkPhone(@Url String path, @Field("phone") String phone, @Field("countryCode") int countryCode);

    /**
     * Returns the same CheckPhoneModel type as checkPhone, though this call sends a password as
     * well.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<CheckPhoneModel>> getTokenByPhonePws(@Url String path, @Field("phone") String phone, @Field("password") String password,
                                                             @Field("countryCode") int countryCode);

    @FormUrlEncoded
    @POST
    Observable<Response<Result>> changePhoneV2(@Url String path, @Field("token") String token, @Field("phone") String phone,
                                               @Field("code") String code, @Field("countryCode") int countryCode);

    /**
     * This reBingOrgV2ForCode variant adds instanceId. The overload further down sends only token,
     * authCode and platform.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<InstanceModel>> reBingOrgV2ForCode(@Url String path, @Field("token") String token, @Field("authCode") String authCode,
                                                           @Field("platform") int platform, @Field("instanceId") String instanceId);

    @FormUrlEncoded
    @POST
    Observable<Response<FileUploadTokenModel>> getFileUploadToken(@Url String path, @Field("token") String token);

    @FormUrlEncoded
    @POST
    Observable<Response<Result>> uploadHeadImg(@Url String path, @Field("token") String token, @Field("avatar") String avatar);

    /**
     * token and userToken both go out as form fields. The data is typed Object, so callers get no
     * model class to rely on.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<Object>> closeAccount(@Url String path, @Field("token") String token, @Field("userToken") String userToken);

    /**
     * The two getVcSend overloads differ on the wire. This one sends token and countryCode, and
     * the other sends vcToken and no country code.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<Object>> getVcSend(@Url String path, @Field("phone") String phone, @Field("token") String token, @Field("sign") String sign,
                                           @Field("timestamp") String timestamp, @Field("nonce") String nonce, @Field("countryCode") int countryCode);

    @FormUrlEncoded
    @POST
    Observable<Response<Object>> getVcSend(@Url String path, @Field("phone") String phone, @Field("vcToken") String vcToken, @Field("sign") String sign,
                                           @Field("timestamp") String timestamp, @Field("nonce") String nonce);

    @FormUrlEncoded
    @POST
    Observable<Response<AvatarConfig>> getAvatarConfig(@Url String path, @Field("instanceId") int instanceId);

    /**
     * The call is not form-encoded: the caller builds the whole RequestBody, including its content
     * type. The header value, built from two RetrofitManager fields, must stay a compile-time
     * constant to be allowed in an annotation.
     */
    @Headers(RetrofitManager.HEADER_DOMAIN_NAME_PREFIX + RetrofitManager.KEY_SERVER_AVATAR)
    @POST("profile")
    Observable<AvatarProfile> getAvatarProfile(@Body RequestBody body);

    /**
     * getAds and getAdsOld send the same instanceId but parse different envelopes, Response and
     * BaseResponse. The path passed must answer in the envelope its method expects.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<ADsV2>> getAds(@Url String path, @Field("instanceId") int instanceId);

    @FormUrlEncoded
    @POST
    Observable<Response<List<UserResIdsModel>>> getUserDataIds(@Url String path, @Field("token") String token, @Field("instanceId") int instanceId,
                                                               @Field("productId") int productId);

    @FormUrlEncoded
    @POST
    Observable<Response<UserTagModel>> getUserTagData(@Url String path, @Field("token") String token);

    @FormUrlEncoded
    @POST
    Observable<Response<TtsListConfig>> getTTSListConfig(@Url String path, @Field("instanceId") int instanceId);

    @FormUrlEncoded
    @POST
    Observable<Response<List<ActivityStatusModel>>> getActivityStatus(@Url String path, @Field("instanceId") int instanceId);

    /**
     * instanceId and versionCode are Strings here, unlike most calls, so the caller formats them.
     * getSkinOld sends the same fields but expects a BaseResponse.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<SkinModel>> getSkin(@Url String path, @Field("instanceId") String instanceId, @Field("os") String os,
                                            @Field("versionCode") String versionCode);

    // Shelf: the user's collection (listType 1) and history (listType 2), as id lists per resource type.
    @FormUrlEncoded
    @POST
    Observable<Response<ResourceListModel>> getPersonDataV2(@Url String path, @Field("token") String token, @Field("types") String types,
                                                            @Field("listType") int listType);

    /**
     * Each id field is one string built by the caller, and a null one is dropped from the form.
     * For example, passing magazineIds and null for the other four sends only magazine ids.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<Result>> addPersonDataV2(@Url String path, @Field("token") String token, @Field("listType") int listType,
                                                 @Field("magazineIds") String magazineIds, @Field("paperIds") String paperIds,
                                                 @Field("bookIds") String bookIds, @Field("articleIds") String articleIds,
                                                 @Field("audioIds") String audioIds);

    /**
     * Takes the same fields as addPersonDataV2 and follows the same null rule, on the removal
     * path.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<Result>> removePersonDataV2(@Url String path, @Field("token") String token, @Field("listType") int listType,
                                                    @Field("magazineIds") String magazineIds, @Field("paperIds") String paperIds,
                                                    @Field("bookIds") String bookIds, @Field("articleIds") String articleIds,
                                                    @Field("audioIds") String audioIds);

    /**
     * issueIds, resourceIds and resourceType are all caller-built strings. This call answers in
     * BaseResponse although it sits among Response calls.
     */
    @FormUrlEncoded
    @POST
    Observable<BaseResponse<List<IssueInfo>>> getIssueInfosByIds(@Url String path, @Field("issueIds") String issueIds,
                                                                 @Field("resourceIds") String resourceIds, @Field("resourceType") String resourceType,
                                                                 @Field("instanceId") int instanceId);

    // The middle-version screens (com.raldavan.api.ApiClient): dot-method paths, answered in BaseResponse.
    @FormUrlEncoded
    @POST
    Observable<BaseResponse<List<Category>>> getCategoryList(@Url String path, @Field("libraryType") int libraryType,
                                                             @Field("libraryId") String libraryId, @Field("parentId") String parentId);

    /**
     * libraryType is a String here but an int in getCategoryList and getCategoryIssueListV2, and
     * both forms reach the server as text.
     */
    @FormUrlEncoded
    @POST
    Observable<BaseResponse<List<IssueInfo>>> getCategoryIssueList(@Url String path, @Field("libraryType") String libraryType,
                                                                   @Field("categoryId") String categoryId, @Field("instanceId") String instanceId,
                                                                   @Field("page") int page, @Field("pageSize") int pageSize);

    /**
     * Retrofit percent-escapes the keyword as part of form encoding, so the caller passes raw
     * text, spaces and non-ASCII characters included.
     */
    @FormUrlEncoded
    @POST
    Observable<BaseResponse<List<IssueInfo>>> getSearchList(@Url String path, @Field("resourceType") int resourceType, @Field("instanceId") int instanceId,
                                                            @Field("keyword") String keyword, @Field("page") int page, @Field("pageSize") int pageSize);

    @GET
    Observable<AreaSina> getArea(@Url String url);

    /**
     * Like getCountryCode, it has no fields, so it is posted unencoded with an empty body.
     */
    @POST
    Observable<BaseResponse<List<ProvinceMap>>> getProvinceMap(@Url String path);

    @FormUrlEncoded
    @POST
    Observable<BaseResponse<List<IssueInfo>>> getIssueInfoByArea(@Url String path, @Field("area") String area, @Field("instanceId") int instanceId);

    /**
     * This addPersonDataV2 overload puts userId before token and answers in BaseResponse. Java
     * tells the two apart only by that extra leading String, so argument order decides which one
     * is called.
     */
    @FormUrlEncoded
    @POST
    Observable<BaseResponse<Result>> addPersonDataV2(@Url String path, @Field("userId") String userId, @Field("token") String token,
                                                     @Field("listType") int listType, @Field("magazineIds") String magazineIds,
                                                     @Field("paperIds") String paperIds, @Field("bookIds") String bookIds,
                                                     @Field("articleIds") String articleIds, @Field("audioIds") String audioIds);

    @FormUrlEncoded
    @POST
    Observable<BaseResponse<ResourceListModel>> getSearchAllList(@Url String path, @Field("types") String types, @Field("keyword") String keyword,
                                                                 @Field("instanceId") int instanceId, @Field("page") int page);

    @FormUrlEncoded
    @POST
    Observable<BaseResponse<InstanceModel>> getInstanceById(@Url String path, @Field("instanceId") int instanceId);

    @FormUrlEncoded
    @POST
    Observable<BaseResponse<ExpireTime>> getPhoneCode(@Url String path, @Field("phone") String phone, @Field("type") String type);

    /**
     * The order here is platform, password, account, type, unlike loginToPerson, which starts with
     * account. A positional mix-up would send the password as the account.
     */
    @FormUrlEncoded
    @POST
    Observable<BaseResponse<PersonLoginData>> loginToPersonOld(@Url String path, @Field("platform") String platform, @Field("password") String password,
                                                               @Field("account") String account, @Field("type") int type);

    /**
     * This loginToOrg, with type, account and password, is a separate call from the authCode one
     * above; they share only the name.
     */
    @FormUrlEncoded
    @POST
    Observable<BaseResponse<OrgLoginData>> loginToOrg(@Url String path, @Field("type") String type, @Field("platform") String platform,
                                                      @Field("account") String account, @Field("password") String password);

    @FormUrlEncoded
    @POST
    Observable<BaseResponse<OrgLoginData>> loginToOrgByAuthCode(@Url String path, @Field("type") String type, @Field("platform") String platform,
                                                                @Field("authCode") String authCode);

    /**
     * Eight form fields follow the path. Any null String among name, email, phone or code is
     * omitted rather than sent empty.
     */
    @FormUrlEncoded
    @POST
    Observable<BaseResponse<PersonLoginData>> activePersonToOrg(@Url String path, @Field("token") String token, @Field("account") String account,
                                                                @Field("password") String password, @Field("platform") int platform,
                                                                @Field("name") String name, @Field("email") String email,
                                                                @Field("phone") String phone, @Field("code") String code);

    @FormUrlEncoded
    @POST
    Observable<BaseResponse<SkinModel>> getSkinOld(@Url String path, @Field("instanceId") String instanceId, @Field("os") String os,
                                                   @Field("versionCode") String versionCode);

    @FormUrlEncoded
    @POST
    Observable<BaseResponse<ADsV2>> getAdsOld(@Url String path, @Field("instanceId") int instanceId);

    /**
     * The older addPersonData has no audioIds field, so audio ids cannot be sent through it.
     */
    @FormUrlEncoded
    @POST
    Observable<BaseResponse<Result>> addPersonData(@Url String path, @Field("userId") String userId, @Field("token") String token,
                                                   @Field("listType") int listType, @Field("magazineIds") String magazineIds,
                                                   @Field("paperIds") String paperIds, @Field("bookIds") String bookIds,
                                                   @Field("articleIds") String articleIds);

    /**
     * This getCatelogInfo sends only resourceType and issueId. The overload below adds instanceId
     * and format.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<List<Category>>> getCatelogInfo(@Url String path, @Field("resourceType") int resourceType, @Field("issueId") String issueId);

    @FormUrlEncoded
    @POST
    Observable<Response<List<Category>>> getCatelogInfo(@Url String path, @Field("instanceId") int instanceId, @Field("resourceType") int resourceType,
                                                        @Field("issueId") String issueId, @Field("format") int format);

    // Shelf records by record id (the reader's collect and history calls).
    @FormUrlEncoded
    @POST
    Observable<Response<AddDataModel>> addUserData(@Url String path, @Field("token") String token, @Field("instanceId") int instanceId,
                                                   @Field("productId") int productId, @Field("action") int action,
                                                   @Field("resourceType") int resourceType, @Field("resourceId") String resourceId,
                                                   @Field("issueId") String issueId, @Field("businessId") int businessId);

    /**
     * A paged shelf read: shelfType, resourceType, page and pageSize are ints, so they are always
     * sent. The page comes back wrapped in BasePageInfo.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<BasePageInfo<IssueInfo>>> getUserData(@Url String path, @Field("token") String token, @Field("instanceId") int instanceId,
                                                              @Field("productId") int productId, @Field("shelfType") int shelfType,
                                                              @Field("resourceType") int resourceType, @Field("page") int page,
                                                              @Field("pageSize") int pageSize);

    /**
     * Same fields as getUserData, with CollectionInfo items instead of IssueInfo, so the path
     * chosen must return that item type.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<BasePageInfo<CollectionInfo>>> getUserVoiceData(@Url String path, @Field("token") String token, @Field("instanceId") int instanceId,
                                                                @Field("productId") int productId, @Field("shelfType") int shelfType,
                                                                @Field("resourceType") int resourceType, @Field("page") int page,
                                                                @Field("pageSize") int pageSize);

    /**
     * Same fields again, with AnchorInfo items.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<BasePageInfo<AnchorInfo>>> getUserFollowData(@Url String path, @Field("token") String token, @Field("instanceId") int instanceId,
                                                                     @Field("productId") int productId, @Field("shelfType") int shelfType,
                                                                     @Field("resourceType") int resourceType, @Field("page") int page,
                                                                     @Field("pageSize") int pageSize);

    /**
     * recordIds is one caller-built string, and the answer's data is a plain String rather than a
     * model.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<String>> removeUserData(@Url String path, @Field("token") String token, @Field("instanceId") int instanceId,
                                                @Field("productId") int productId, @Field("recordIds") String recordIds,
                                                @Field("resourceType") int resourceType, @Field("type") int type);

    /**
     * This overload of reBingOrgV2ForCode has no instanceId field.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<InstanceModel>> reBingOrgV2ForCode(@Url String path, @Field("token") String token, @Field("authCode") String authCode,
                                                           @Field("platform") int platform);

    @FormUrlEncoded
    @POST
    Observable<Response<List<GrandOrgListModel>>> getGrandOrgList(@Url String path, @Field("platform") String platform, @Field("token") String token);

    /**
     * With no fields it is posted unencoded with an empty body, like getCountryCode.
     */
    @POST
    Observable<Response<VcCaptchaModel>> getVcCaptcha(@Url String path);

    /**
     * This checkPhone takes only the phone, so no countryCode field is sent.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<CheckPhoneModel>> checkPhone(@Url String path, @Field("phone") String phone);

    /**
     * orgUserId is an int here but a String in reBingOrgV2ForID below; both reach the server as
     * text.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<InstanceModel>> activeOrgToPerson(@Url String path, @Field("orgUserId") int orgUserId, @Field("platform") int platform,
                                                          @Field("name") String name, @Field("password") String password,
                                                          @Field("phone") String phone, @Field("code") String code);

    @FormUrlEncoded
    @POST
    Observable<Response<InstanceModel>> reBingOrgV2ForID(@Url String path, @Field("phone") String phone, @Field("code") String code,
                                                         @Field("orgUserId") String orgUserId, @Field("platform") int platform);

    @FormUrlEncoded
    @POST
    Observable<Response<List<OtherOrgModel>>> getAllOtherOrg(@Url String path, @Field("platform") String platform);

    /**
     * The unsigned department lookup sends an int instanceId plus userId, with no timestamp, nonce
     * or sign, unlike the overload above.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<List<DepartMultiModel>>> getDepartmentsList(@Url String path, @Field("instanceId") int instanceId, @Field("userId") int userId);

    /**
     * The V2 category calls send instanceId as a String, while getCategoryList sends no instanceId
     * at all.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<List<Category>>> getCategoryListV2(@Url String path, @Field("instanceId") String instanceId, @Field("libraryType") int libraryType,
                                                           @Field("libraryId") String libraryId, @Field("parentId") String parentId);

    @FormUrlEncoded
    @POST
    Observable<Response<List<IssueInfo>>> getCategoryIssueListV2(@Url String path, @Field("libraryType") int libraryType, @Field("categoryId") String categoryId,
                                                                 @Field("instanceId") String instanceId, @Field("page") int page, @Field("pageSize") int pageSize);

    /**
     * Uses the same filters as getCategoryIssueListV2 but without page and pageSize, and answers
     * with a CategoryIssueCount.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<CategoryIssueCount>> getCategoryIssueListCountV2(@Url String path, @Field("libraryType") int libraryType,
                                                                         @Field("categoryId") String categoryId, @Field("instanceId") String instanceId);

    @FormUrlEncoded
    @POST
    Observable<Response<List<IssueInfo>>> getSubscribeRecommend(@Url String path, @Field("instanceId") int instanceId);

    @FormUrlEncoded
    @POST
    Observable<Response<Result>> resetDataV2(@Url String path, @Field("token") String token, @Field("subscribeFlag") String subscribeFlag);

    @FormUrlEncoded
    @POST
    Observable<BaseResponse<List<VideoModel>>> getVideoList(@Url String path, @Field("resourceId") String resourceId, @Field("page") int page,
                                                            @Field("pageSize") int pageSize);

    @FormUrlEncoded
    @POST("Search.searchV3")
    Observable<BaseResponse<List<SearchV3Model>>> getSearchV3List(@Field("resType") int resType, @Field("searchType") int searchType,
                                                                 @Field("keyword") String keyword, @Field("userId") int userId,
                                                                 @Field("pageSize") int pageSize, @Field("page") int page);

    @FormUrlEncoded
    @POST
    Observable<BaseResponse<List<IssueInfo>>> getScanResult(@Url String path, @Field("qrid") String qrid);

    @FormUrlEncoded
    @POST
    Observable<Response<List<MessageModel>>> getMessageList(@Url String path, @Field("platform") int platform, @Field("userId") int userId);

    @FormUrlEncoded
    @POST
    Observable<Response<Result>> syncReadMessageV2(@Url String path, @Field("userId") int userId, @Field("platform") int platform,
                                                   @Field("messageIds") String messageIds);

    @FormUrlEncoded
    @POST
    Observable<Response<IssueInfo>> getIssueInfo(@Url String path, @Field("resourceType") int resourceType, @Field("resourceId") String resourceId);

    // ---- readers (notes, bookmarks, reading position, catalog, licence, audio album) ----

    @FormUrlEncoded
    @POST
    Observable<Response<List<BookNoteModel>>> getNotes(@Url String path, @Field("token") String token, @Field("resourceType") int resourceType,
                                                      @Field("resourceId") String resourceId, @Field("issueId") String issueId,
                                                      @Field("format") int format, @Field("type") int type);

    /**
     * Eleven parameters, mostly Strings in a row: chapterTitle, sentenceTitle, note and location
     * are easy to swap positionally. A null one is dropped from the form.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<BookNoteModel>> addNote(@Url String path, @Field("token") String token, @Field("resourceType") int resourceType,
                                                @Field("resourceId") String resourceId, @Field("issueId") String issueId,
                                                @Field("format") int format, @Field("type") int type, @Field("chapterTitle") String chapterTitle,
                                                @Field("sentenceTitle") String sentenceTitle, @Field("note") String note,
                                                @Field("location") String location);

    /**
     * Sends only token and id, and answers with a BookNoteModel like addNote and updateNote.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<BookNoteModel>> deleteNote(@Url String path, @Field("token") String token, @Field("id") String id);

    @FormUrlEncoded
    @POST
    Observable<Response<BookNoteModel>> updateNote(@Url String path, @Field("token") String token, @Field("id") String id,
                                                   @Field("note") String note);

    /**
     * chapterId and sentenceId are Strings beside the int format and resourceType. A null id is
     * left out rather than sent empty.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<Result>> saveReadPosition(@Url String path, @Field("token") String token, @Field("format") int format,
                                                  @Field("resourceType") int resourceType, @Field("resourceId") String resourceId,
                                                  @Field("issueId") String issueId, @Field("chapterId") String chapterId,
                                                  @Field("sentenceId") String sentenceId);

    /**
     * Identifies the user by an int userId rather than a token.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<CollectionInfo>> getAlbumByIssId(@Url String path, @Field("userId") int userId, @Field("resourceType") int resourceType,
                                                         @Field("resourceId") String resourceId, @Field("issueId") String issueId);

    /**
     * Every field here is a String, userId and resourceType included. The answer type ValidModel
     * comes from the resvalidatelib module.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<ValidModel>> validateResource(@Url String path, @Field("userId") String userId,
                                                      @Field("resourceType") String resourceType, @Field("resourceId") String resourceId,
                                                      @Field("issueId") String issueId, @Field("type") String type);

    // Reading list: seasons, rankings and score tasks (the rank server).
    @Headers(RetrofitManager.HEADER_DOMAIN_NAME_PREFIX + RetrofitManager.KEY_SERVER_RANK)
    @FormUrlEncoded
    @POST
    Observable<Response<ReadListData>> getRankData(@Url String path, @Field("instanceId") int instanceId, @Field("departId") int departId,
                                                   @Field("userId") int userId, @Field("token") String token);

    /**
     * This second getRankData drops departId, adds seasonId and productId, and moves token ahead
     * of them, so positional arguments differ between the two overloads. It carries the same rank
     * header as the call above.
     */
    @Headers(RetrofitManager.HEADER_DOMAIN_NAME_PREFIX + RetrofitManager.KEY_SERVER_RANK)
    @FormUrlEncoded
    @POST
    Observable<Response<ReadListData>> getRankData(@Url String path, @Field("instanceId") int instanceId, @Field("userId") int userId,
                                                   @Field("token") String token, @Field("seasonId") int seasonId, @Field("productId") int productId);

    @Headers(RetrofitManager.HEADER_DOMAIN_NAME_PREFIX + RetrofitManager.KEY_SERVER_RANK)
    @FormUrlEncoded
    @POST
    Observable<Response<Result>> startUserRead(@Url String path, @Field("userId") int userId, @Field("instanceId") int instanceId,
                                               @Field("seasonId") int seasonId, @Field("instanceType") int instanceType, @Field("token") String token);

    /**
     * seasonId is an int here but a String in getOtherDepartPerRank and getReadRankHistoryList.
     */
    @Headers(RetrofitManager.HEADER_DOMAIN_NAME_PREFIX + RetrofitManager.KEY_SERVER_RANK)
    @FormUrlEncoded
    @POST
    Observable<Response<SeasonRank>> getReadRankList(@Url String path, @Field("instanceId") int instanceId, @Field("instanceType") int instanceType,
                                                     @Field("seasonId") int seasonId, @Field("userId") int userId, @Field("rankType") int rankType,
                                                     @Field("page") int page, @Field("pageSize") int pageSize, @Field("token") String token);

    /**
     * token comes last here, after rankType, and seasonId and departId are Strings.
     */
    @Headers(RetrofitManager.HEADER_DOMAIN_NAME_PREFIX + RetrofitManager.KEY_SERVER_RANK)
    @FormUrlEncoded
    @POST
    Observable<Response<SeasonRank>> getOtherDepartPerRank(@Url String path, @Field("instanceId") int instanceId, @Field("instanceType") int instanceType,
                                                           @Field("page") int page, @Field("pageSize") int pageSize, @Field("userId") int userId,
                                                           @Field("seasonId") String seasonId, @Field("departId") String departId,
                                                           @Field("rankType") int rankType, @Field("token") String token);

    /**
     * Unlike the other rank-list calls, this one sends productId and no token.
     */
    @Headers(RetrofitManager.HEADER_DOMAIN_NAME_PREFIX + RetrofitManager.KEY_SERVER_RANK)
    @FormUrlEncoded
    @POST
    Observable<Response<SeasonRank>> getReadRankHistoryList(@Url String path, @Field("instanceId") int instanceId, @Field("instanceType") int instanceType,
                                                            @Field("page") int page, @Field("pageSize") int pageSize, @Field("userId") int userId,
                                                            @Field("rankType") int rankType, @Field("seasonId") String seasonId,
                                                            @Field("productId") int productId);

    @Headers(RetrofitManager.HEADER_DOMAIN_NAME_PREFIX + RetrofitManager.KEY_SERVER_RANK)
    @FormUrlEncoded
    @POST
    Observable<Response<List<TotalSeasonRank>>> getReadSeasonRankHistory(@Url String path, @Field("userId") int userId, @Field("instanceId") int instanceId,
                                                                         @Field("instanceType") int instanceType, @Field("token") String token);

    /**
     * Identifies the user by userId, organizationId and organizationUserId, along with client, all
     * ints, plus the token.
     */
    @Headers(RetrofitManager.HEADER_DOMAIN_NAME_PREFIX + RetrofitManager.KEY_SERVER_RANK)
    @FormUrlEncoded
    @POST
    Observable<Response<List<TaskScoreModel>>> getTaskScoreList(@Url String path, @Field("userId") int userId, @Field("organizationId") int organizationId,
                                                                @Field("organizationUserId") int organizationUserId, @Field("client") int client,
                                                                @Field("token") String token);

    @Headers(RetrofitManager.HEADER_DOMAIN_NAME_PREFIX + RetrofitManager.KEY_SERVER_RANK)
    @FormUrlEncoded
    @POST
    Observable<Response<Result>> claimTaskScore(@Url String path, @Field("userId") int userId, @Field("taskId") int taskId, @Field("token") String token);

    @Headers(RetrofitManager.HEADER_DOMAIN_NAME_PREFIX + RetrofitManager.KEY_SERVER_RANK)
    @FormUrlEncoded
    @POST
    Observable<Response<List<TaskGroup>>> getTaskScoreTip(@Url String path, @Field("organizationId") int organizationId, @Field("instanceId") int instanceId,
                                                          @Field("token") String token);

    // ---- audio and voice ----

    @FormUrlEncoded
    @POST
    Observable<Response<List<IssueInfo>>> getAudioIssueList(@Url String path, @Field("resourceId") String resourceId,
                                                            @Field("resourceType") int resourceType);

    /**
     * The count comes back as a Result inside BaseResponse, while the list call below uses the
     * Response envelope.
     */
    @FormUrlEncoded
    @POST
    Observable<BaseResponse<Result>> getBookanVoiceListNum(@Url String path, @Field("instanceId") int instanceId, @Field("token") String token);

    @FormUrlEncoded
    @POST
    Observable<Response<List<BookanVoiceModel>>> getBookanVoiceList(@Url String path, @Field("instanceId") int instanceId, @Field("page") int page,
                                                                    @Field("pageSize") int pageSize, @Field("token") String token);

    /**
     * The two getCollectionAudioList overloads differ only in order; the shorter one sends no
     * order field.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<BasePageInfo<AudioInfo>>> getCollectionAudioList(@Url String path, @Field("token") String token, @Field("albumId") int albumId,
                                                                        @Field("page") int page, @Field("pageSize") int pageSize, @Field("order") int order);

    @FormUrlEncoded
    @POST
    Observable<Response<BasePageInfo<AudioInfo>>> getCollectionAudioList(@Url String path, @Field("token") String token, @Field("albumId") int albumId,
                                                                        @Field("page") int page, @Field("pageSize") int pageSize);

    @FormUrlEncoded
    @POST
    Observable<Response<CollectionInfo>> getCollectionInfo(@Url String path, @Field("token") String token, @Field("albumId") int albumId);

    /**
     * tagIds is one caller-built string, and the page comes back in BasePageInfo like the album
     * lists.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<BasePageInfo<AudioInfo>>> getLatestMagazineVoices(@Url String path, @Field("token") String token, @Field("tagIds") String tagIds,
                                                                         @Field("page") int page, @Field("pageSize") int pageSize);
}
