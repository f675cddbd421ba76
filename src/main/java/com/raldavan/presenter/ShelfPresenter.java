/*
 * Connects the shelf screens to the user-data service and to on-device download storage. It adds
 * and lists browse records, lists followed anchors, loads the audio shelf and deletes shelf
 * entries. Server calls go through the inherited request and requestAll helpers, with the current
 * user token, instance id and product id. Type 4 (downloaded content) is read instead from the
 * download database or the voice download manager on an io thread, and results are delivered on
 * the main thread. A static map shared by all instances links issue or resource ids to server
 * record ids: addToBrowse fills it, and deleteShelfItems reads it when an item has no record id
 * and may clear it. Results go to an optional ResultCallback, and each use of it is null-checked.
 */
package com.raldavan.presenter;

import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.BaseActivity;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.db.DownloadDatabase;
import com.raldavan.download.DownloadManager;
import com.raldavan.model.Category;
import com.raldavan.model.DownloadItemModel;
import com.raldavan.model.IssueInfo;
import com.raldavan.model.v5.AddDataModel;
import com.raldavan.model.v5.BasePageInfo;
import com.raldavan.model.v5.ShelfResModel;
import com.raldavan.model.v5.ShelfVoiceResModel;
import com.raldavan.model.voice.AnchorInfo;
import com.raldavan.model.voice.AudioInfo;
import com.raldavan.model.voice.CollectionInfo;
import com.raldavan.model.voice.DownloadBookanVoiceModel;
import com.raldavan.utils.CacheManager;
import com.raldavan.utils.JsonUtils;
import com.raldavan.utils.StringUtils;
import com.raldavan.voice.manager.VoiceDownloadHelper;
import com.raldavan.voice.manager.VoiceDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ShelfPresenter extends BasePresenter {
    /**
     * Static, so one map serves every presenter for the life of the process. Keys are issue or
     * resource ids and values are server record ids.
     */
    private final static SparseArray<Integer> recordIds = new SparseArray<>();

    public ShelfPresenter() {
        this(null);
    }

    public ShelfPresenter(BaseActivity activity) {
        super(activity);
    }

    /**
     * Overwrites any record id already stored for this resource id.
     */
    public static void putRecordId(int resourceId, int recordId) {
        recordIds.put(resourceId, recordId);
    }

    /**
     * Returns 0 when nothing is stored, and the delete path treats 0 as no record.
     */
    public static int getRecordId(int resourceId) {
        return recordIds.get(resourceId, 0);
    }

    public static void removeRecordId(int resourceId) {
        recordIds.remove(resourceId);
    }

    /**
     * Scans linearly for the first entry whose value equals recordId and removes only that entry.
     * If two resource ids map to the same record id, the second one stays.
     */
    public static void removeRecordIdByValue(int recordId) {
        for (int i = 0, len = recordIds.size(); i < len; i++) {
            Integer s = recordIds.valueAt(i);
            // The null check comes first because comparing s with an int unboxes it, and unboxing
            // null throws.
            if (s != null && s == recordId) {
                // Breaking right after removeAt also keeps the loop from reading with the old,
                // cached size after the array has shrunk.
                recordIds.removeAt(i);
                break;
            }
        }
    }

    /**
     * 添加到浏览记录
     *
     * @param action       操作标识，为1时保存返回的记录id
     * @param resourceType 资源类型
     * @param issueId      期刊id，资源类型为1或2时作为记录id的键
     * @param resourceId   资源id
     * @param callback     回调
     */
    public void addToBrowse(final int action, final int resourceType, final String issueId, final String resourceId, int businessId, final ResultCallback<String> callback) {
        // Posts the record to uc/browseAdd with the current user token, instance id and product
        // id. Failures are passed to onFailure and errors to onError2.
        request(RetrofitManager.getService().addUserData("uc/browseAdd",
                AppConfig2.getUserToken(),
                AppConfig2.getInstanceId(),
                AppConfig2.getProductId(),
                action,
                resourceType,
                issueId,
                resourceId, businessId), new ApiCallback<AddDataModel>() {

            @Override
            void onFailure(String msg) {
                if (callback != null) callback.onFailure(msg);
            }

            @Override
            void onError(String errorMsg) {
                if (callback != null) callback.onError2(errorMsg);
            }

            @Override
            void onNext(AddDataModel model) {
                // Only action 1 caches the returned record id, so a later delete can still find it
                // when the shelf item carries no record id of its own.
                if (action == 1) {
                    //添加
                    int rid;
                    // Types 1 and 2 are keyed by issueId and every other type by resourceId. The
                    // chosen string must parse as an int, or Integer.parseInt throws inside this
                    // callback. Example: type 2 with issueId "305" stores key 305 mapped to
                    // model.getRecord_id().
                    if (resourceType == 1 || resourceType == 2) {
                        rid = Integer.parseInt(issueId);
                    } else {
                        rid = Integer.parseInt(resourceId);
                    }
                    putRecordId(rid, model.getRecord_id());
                }

                // onFinish is called before onSuccess, and onSuccess receives the record token,
                // not the record id.
                if (callback != null) {
                    callback.onFinish();
                    callback.onSuccess(model.getRecord_token());
                }
            }
        });
    }

    /**
     * 加载书架
     */
    public void loadShelf(final int type, final int id, final ResultCallback<List<ShelfResModel>> callback) {
        // Type 4 means downloaded content, so id goes to the download database instead of the
        // server. On this path neither onStart2 nor onComplete is called.
        if (type == 4) {
            //从数据库加载
            Observable.fromCallable(new Callable<List<DownloadItemModel>>() {
                @Override
                public List<DownloadItemModel> call() throws Exception {
                    // Runs on an io thread because of the subscribeOn below, and the result is
                    // observed on the main thread.
                    return DownloadDatabase.getInstance().getDownloadItems(id);
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<DownloadItemModel>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // e.getMessage() can be null for some exceptions, so onError2 may receive
                    // null.
                    if (callback != null)
                        callback.onError2(e.getMessage());
                }

                @Override
                public void onNext(List<DownloadItemModel> items) {
                    if (callback != null) {
                        // Wraps each download row in its own ShelfResModel and keeps the database
                        // order. An empty table gives an empty list, not an error.
                        List<ShelfResModel> shelfs = new ArrayList<>();
                        for (DownloadItemModel item : items) {
                            ShelfResModel model = new ShelfResModel();
                            model.setDownloadItemModel(item);
                            shelfs.add(model);
                        }
                        callback.onSuccess(shelfs);
                    }
                }
            });
        } else {
            //从接口加载
            request(RetrofitManager.getService().getUserData(
                    "uc/browseList",
                    AppConfig2.getUserToken(),
                    AppConfig2.getInstanceId(),
                    AppConfig2.getProductId(),
                    type,
                    id,
                    1,//第几页
                    200 //每页的数据量
            ), new ApiCallback<BasePageInfo<IssueInfo>>() {

                // For any type other than 4, the list is page 1 of uc/browseList with a page size
                // of 200. No later page is requested, so at most 200 entries are shown.
                @Override
                void onStart() {
                    if (callback != null) callback.onStart2();
                }

                @Override
                void onError(String errorMsg) {
                    if (callback != null) callback.onError2(errorMsg);
                }

                @Override
                public void onFailure(String msg) {
                    if (callback != null) callback.onFailure(msg);
                }

                @Override
                public void onNext(BasePageInfo<IssueInfo> model) {
                    if (callback != null) {
                        // Each IssueInfo becomes one ShelfResModel, so the shelf list has the same
                        // length and order as the page.
                        List<IssueInfo> items = model.getList();
                        List<ShelfResModel> shelfs = new ArrayList<>();
                        for (IssueInfo item : items) {
                            ShelfResModel m = new ShelfResModel();
                            m.setIssueInfo(item);
                            shelfs.add(m);
                        }
                        callback.onSuccess(shelfs);
                    }
                }
            });
        }
    }

    /**
     * 加载关注的主播
     */
    public void loadFollowedAnchors(final int type, final int id, final ResultCallback<List<AnchorInfo>> callback) {
        // Uses the same endpoint and paging (page 1, 200 entries) as loadShelf, but calls
        // getUserFollowData, which yields AnchorInfo entries. The page list is handed to onSuccess
        // as is, without wrapping.
        request(RetrofitManager.getService().getUserFollowData(
                "uc/browseList",
                AppConfig2.getUserToken(),
                AppConfig2.getInstanceId(),
                AppConfig2.getProductId(),
                type,
                id,
                1,//第几页
                200 //每页的数据量
        ), new ApiCallback<BasePageInfo<AnchorInfo>>() {

            @Override
            void onStart() {
                if (callback != null) callback.onStart2();
            }

            @Override
            void onError(String errorMsg) {
                if (callback != null) callback.onError2(errorMsg);
            }

            @Override
            public void onFailure(String msg) {
                if (callback != null) callback.onFailure(msg);
            }

            @Override
            public void onNext(BasePageInfo<AnchorInfo> model) {
                if (callback != null) {
                    callback.onSuccess(model.getList());
                }
            }
        });
    }

    /**
     * Builds one Observable per supported resource type, in the order of resType, and each one
     * subscribes on the io scheduler. productId fills the slot where loadShelf passes its type,
     * and loadVoiceShelf passes its own type here. resourceType fills the slot of loadShelf's id.
     */
    public ArrayList<Observable<?>> buildRequests(int productId, Integer[] resType) {
        ArrayList<Observable<?>> requests = new ArrayList<>();
        for (int resourceType : resType) {
            // Types 1, 2 and 3 use the issue-style call and types 5, 8, 9, 10, 97 and 99 use the
            // voice call. Any other type adds nothing, so {1, 5, 4} gives two requests and an
            // empty array gives an empty list.
            if (resourceType == 1 || resourceType == 2 || resourceType == 3) {
                requests.add(RetrofitManager.getService().
                        getUserData("uc/browseList",
                                AppConfig2.getUserToken(),
                                AppConfig2.getInstanceId(),
                                AppConfig2.getProductId(),
                                productId,
                                resourceType,
                                1,
                                200
                        ).subscribeOn(Schedulers.io()));
            }
            // These are separate ifs, not else-if, but the two sets share no value, so each type
            // adds at most one request.
            if (resourceType == 5 || resourceType == 10 || resourceType == 8 || resourceType == 9
                    || resourceType == 99 || resourceType == 97) {
                //有声资源
                requests.add(RetrofitManager.getService().
                        getUserVoiceData("uc/browseList",
                                AppConfig2.getUserToken(),
                                AppConfig2.getInstanceId(),
                                AppConfig2.getProductId(),
                                productId,
                                resourceType,
                                1,
                                200
                        ).subscribeOn(Schedulers.io()));

            }
        }
        return requests;
    }

    /**
     * 加载有声书架
     */
    public void loadVoiceShelf(final int type, final Integer[] resType, final ResultCallback<Object> callback) {
        // Type 4 builds the audio shelf from local downloads as a map from album type to that
        // type's resource list. Because of this, ResultCallback<Object> receives either that map
        // or whatever the server requests emit.
        if (type == 4) {
            //下载的内容，从本地获取
            Observable.fromCallable(new Callable<List<DownloadBookanVoiceModel>>() {
                @Override
                public List<DownloadBookanVoiceModel> call() throws Exception {
                    return VoiceDownloadManager.getInstance().getDownloadList();
                }
            })
                    .map(new Func1<List<DownloadBookanVoiceModel>, Map<Integer, ArrayList<ShelfVoiceResModel>>>() {
                        @Override
                        public Map<Integer, ArrayList<ShelfVoiceResModel>> call(List<DownloadBookanVoiceModel> models) {
                            // The map is a HashMap, so the order of its album-type keys is not
                            // defined.
                            Map<Integer, ArrayList<ShelfVoiceResModel>> data = new HashMap<>();
                            for (DownloadBookanVoiceModel downloadBookanVoiceModel : models) {
                                // A group list is created the first time an album type is seen.
                                ArrayList<ShelfVoiceResModel> resourceModels = data.get(downloadBookanVoiceModel.getAlbum_type());
                                if (resourceModels == null) {
                                    resourceModels = new ArrayList<>();
                                    data.put(downloadBookanVoiceModel.getAlbum_type(), resourceModels);
                                }
                                // Several downloads can share a resource id, and this linear scan
                                // keeps only the first one per resource id within each album type.
                                // Example: (album 5, resource 10), (album 5, resource 10) and
                                // (album 8, resource 11) give {5: [resource 10], 8: [resource
                                // 11]}.
                                boolean isExits = false;
                                for (ShelfVoiceResModel item : resourceModels) {
                                    if (item.getResourceId() == downloadBookanVoiceModel.getResource_id()) {
                                        isExits = true;
                                        break;
                                    }
                                }
                                if (!isExits) {
                                    //不存在，才添加
                                    ShelfVoiceResModel resModel = new ShelfVoiceResModel();
                                    resModel.setDownloadBookanVoiceModel(downloadBookanVoiceModel);
                                    resourceModels.add(resModel);
                                }
                            }
                            return data;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Map<Integer, ArrayList<ShelfVoiceResModel>>>() {
                // onComplete follows onSuccess once the single map has been emitted.
                @Override
                public void onCompleted() {
                    if (callback != null) callback.onComplete();
                }

                @Override
                public void onError(Throwable e) {
                    if (callback != null)
                        callback.onError2(e.getMessage());
                }

                @Override
                public void onNext(Map<Integer, ArrayList<ShelfVoiceResModel>> resourceModels) {
                    if (callback != null) callback.onSuccess(resourceModels);
                }

                // onStart runs on the calling thread as soon as subscribe is called, before the io
                // work starts, so onStart2 comes before any result.
                @Override
                public void onStart() {
                    if (callback != null) callback.onStart2();
                }
            });
        } else {
            //其他，从线上获取
            requestAll(buildRequests(type, resType), new ApiCallback<Object>() {
                // Other types go to the server through requestAll with the requests from
                // buildRequests. Each emitted value reaches onSuccess unchanged as an Object, so
                // callers must check its type. onComplete is tied to the ApiCallback's onSuccess.
                @Override
                void onStart() {
                    if (callback != null)
                        callback.onStart2();
                }

                @Override
                void onSuccess() {
                    if (callback != null)
                        callback.onComplete();
                }

                @Override
                void onError(String errorMsg) {
                    if (callback != null)
                        callback.onError2(errorMsg);
                }

                @Override
                void onFailure(String msg) {
                    if (callback != null)
                        callback.onFailure(msg);
                }

                @Override
                void onNext(Object object) {
                    if (callback != null)
                        callback.onSuccess(object);
                }
            });
        }
    }

    /**
     * Callback used by every method here. onStart2, onComplete, onFinish and onSuccess are
     * optional no-op hooks, while onFailure and onError2 must be implemented. Which hooks fire
     * depends on the method: addToBrowse calls onFinish and then onSuccess, while deleteShelfItems
     * calls only onFinish on success.
     */
    public abstract static class ResultCallback<T> {
        public void onStart2() {
        }

        public void onComplete() {
        }

        public void onFinish() {
        }

        public void onSuccess(T result) {
        }

        public abstract void onFailure(String msg);

        public abstract void onError2(String errorMsg);
    }

    /**
     * 删除书架资源
     *
     * @param deleteType 删除类型，4：删除下载的内容；为1时同时移除内存中的记录id
     * @param items      资源列表，可包含不同类型的资源
     * @param callback   回调
     */
    public <T> void deleteShelfItems(int deleteType, final List<T> items, final ResultCallback<?> callback) {
        // A null or empty list returns at once without any callback, so a caller waiting for
        // onFinish or onError2 hears nothing.
        if (items == null || items.size() == 0) {
            return;
        }

        // type is what is sent to the server as the delete type, and requestType decides the local
        // behaviour. Both hold deleteType.
        int type = deleteType;
        final int requestType = deleteType;
        //如果是下载，执行下载内容的删除
        if (requestType == 4) {
            // Type 4 deletes downloaded files, database rows and caches locally on an io thread
            // and never calls the server. Items that are neither ShelfVoiceResModel nor
            // ShelfResModel are skipped.
            Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    for (Object object : items) {
                        if (object instanceof ShelfVoiceResModel) {
                            ShelfVoiceResModel shelfVoiceResModel = (ShelfVoiceResModel) object;
                            // Fetches every voice download for this resource type and id, passing
                            // true as the flag, and deletes each one through the download helper.
                            List<DownloadBookanVoiceModel> list = VoiceDownloadManager.getInstance().getDownloads(shelfVoiceResModel.getResourceType(), shelfVoiceResModel.getResourceId(), true);
                            for (DownloadBookanVoiceModel item : list) {
                                VoiceDownloadHelper.getInstance().delete(item);
                            }
                        } else if (object instanceof ShelfResModel) {
                            // The ShelfResModel must carry a downloadItemModel with a non-null
                            // read type. Otherwise the call throws, the remaining items are not
                            // processed, and the exception reaches onError2.
                            DownloadItemModel items = ((ShelfResModel) object).downloadItemModel;
                            // Read types are compared ignoring case. Any read type other than
                            // image, epub or paper leaves the item untouched.
                            if (items.getReadType().equalsIgnoreCase("image")) {
                                DownloadManager.getInstance().deleteImage(StringUtils.parseId(items.getItem().getIssueId()));
                                DownloadDatabase.getInstance().delete(items.getItem(), "image");
                            } else if (items.getReadType().equalsIgnoreCase("epub")) {
                                // For epub the database row is removed first and then the cached
                                // epub data. DownloadManager is not called for this read type.
                                DownloadDatabase.getInstance().delete(items.getItem(), "epub");
                                AppConfig2.removeEpubCache(items.getItem());
                            } else if (items.getReadType().equalsIgnoreCase("paper")) {
                                DownloadManager.getInstance().deletePaper(StringUtils.parseId(items.getItem().getIssueId()));
                                DownloadDatabase.getInstance().delete(items.getItem(), "paper");
                                //删除解压后的文章
                                //查找数据磁盘缓存
                                String name = "{username}_{issueid}_catalogInfo";
                                // Builds the disk-cache key of the issue catalogue. Example:
                                // organization user id 7, user id 42 and issue id 1001 give
                                // 7_42_1001_catalogInfo.
                                name = name.replace("{username}", AppConfig2.getOrganizationUserId() + "_" + AppConfig2.getUserId());
                                name = name.replace("{issueid}", items.item.getIssueId());

                                String columnInfo = CacheManager.get(new File(AppContext.getPaperDir())).getAsString(name);
                                // Without a cached catalogue there are no article caches to find,
                                // so the loop moves to the next item. The paper files and row are
                                // already gone by this point.
                                if (StringUtils.isEmpty(columnInfo)) continue;
                                // The cached catalogue is JSON for a list of Category, and each
                                // category value is used as an article id in the cache keys.
                                List<Category> categories = (List<Category>) JsonUtils.fromJson(columnInfo, new TypeToken<List<Category>>() {
                                }.getType());
                                if (categories != null && categories.size() > 0) {
                                    for (Category category : categories) {
                                        //查找数据磁盘缓存
                                        String articlename = "{username}_{articleid}_aritclecontent";
                                        // Article keys use the same user prefix as the catalogue
                                        // key, for example 7_42_88_aritclecontent. Only article
                                        // entries are removed; the catalogue entry itself stays in
                                        // the cache.
                                        articlename = articlename.replace("{username}", AppConfig2.getOrganizationUserId() + "_" + AppConfig2.getUserId());
                                        articlename = articlename.replace("{articleid}", category.getCategory());
                                        CacheManager.get(new File(AppContext.getPaperDir())).remove(articlename);
                                    }
                                }
                            }
                        }
                    }
                    // true is emitted only after every item has been handled, and the subscriber
                    // turns it into onFinish.
                    return true;
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
                @Override
                public void onCompleted() {

                }

                // onStart2 fires when subscribe is called, before the io work begins.
                @Override
                public void onStart() {
                    if (callback != null)
                        callback.onStart2();
                }

                @Override
                public void onError(Throwable e) {
                    if (callback != null)
                        callback.onError2(e.getMessage());
                }

                @Override
                public void onNext(Object object) {
                    if (callback != null)
                        callback.onFinish();
                }
            });
            // This return keeps the local delete from falling through to the server delete below.
            return;
        }

        // The server path joins the record ids of all items into one comma-separated string and
        // deletes them in a single call.
        StringBuilder builder = new StringBuilder();
        int rid = 0;
        String recordId = "0";
        // resourceType is overwritten by each item that sets it, so only the last such item's type
        // is sent. AnchorInfo and unknown items leave it unchanged, and it stays 0 when no item
        // sets it.
        int resourceType = 0;
        for (T item : items) {
            if (item instanceof ShelfResModel) {
                IssueInfo issueInfo = ((ShelfResModel) item).getIssueInfo();

                // A record id carried by the item wins, and only an empty or "0" id falls back to
                // the static map.
                recordId = issueInfo.getRecord_id();
                resourceType = issueInfo.getResourceType();

                //当前收藏的id为空时，从内存中取值
                if (TextUtils.isEmpty(recordId) || recordId.equals("0")) {
                    // In the fallback, types 1 and 2 are keyed by resourceId and other types by
                    // issueId, and that id must parse as an int. A missing key yields 0, so the
                    // item is left out of the list.
                    switch (issueInfo.getResourceType()) {
                        case 1:
                        case 2:
                            //期刊、专题刊
                            rid = getRecordId(Integer.parseInt(issueInfo.getResourceId()));
                            break;
                        default:
                            rid = getRecordId(Integer.parseInt(issueInfo.getIssueId()));
                            break;
                    }
                    recordId = String.valueOf(rid);
                }

                //移除记录
                if (requestType == 1) {
                    // With deleteType 1 the map entry is removed here, before the server answers,
                    // whether or not the record id came from the map.
                    switch (issueInfo.getResourceType()) {
                        case 1:
                        case 2:
                            //期刊、专题
                            removeRecordId(Integer.parseInt(issueInfo.getResourceId()));
                            break;
                        default:
                            removeRecordId(Integer.parseInt(issueInfo.getIssueId()));
                            break;
                    }
                }
            } else if (item instanceof ShelfVoiceResModel) {
                // Audio shelf entries use their CollectionInfo: the album type is converted to a
                // resource type, and the collection id is the map key.
                ShelfVoiceResModel shelfVoiceResModel = (ShelfVoiceResModel) item;
                CollectionInfo collectionInfo = shelfVoiceResModel.getCollectionInfo();

                recordId = collectionInfo.getRecord_id();
                resourceType = AppConfig2.albumTypeConverter(collectionInfo.getAlbum_type());

                //当前收藏的id为空时，从内存中取值
                if (TextUtils.isEmpty(recordId) || recordId.equals("0")) {
                    rid = getRecordId(collectionInfo.getId());
                    recordId = String.valueOf(rid);
                }

                //移除记录
                if (requestType == 1) {
                    removeRecordId(collectionInfo.getId());
                }
            } else if (item instanceof IssueInfo) {
                // A bare IssueInfo follows the same rules as a ShelfResModel that wraps one.
                IssueInfo issueInfo = (IssueInfo) item;

                recordId = issueInfo.getRecord_id();
                resourceType = issueInfo.getResourceType();

                //当前收藏的id为空时，从内存中取值
                if (TextUtils.isEmpty(recordId) || recordId.equals("0")) {
                    switch (issueInfo.getResourceType()) {
                        case 1:
                        case 2:
                            //期刊、专题刊
                            rid = getRecordId(Integer.parseInt(issueInfo.getResourceId()));
                            break;
                        default:
                            rid = getRecordId(Integer.parseInt(issueInfo.getIssueId()));
                            break;
                    }
                    recordId = String.valueOf(rid);
                }

                //移除记录
                if (requestType == 1) {
                    switch (issueInfo.getResourceType()) {
                        case 1:
                        case 2:
                            //期刊、专题
                            removeRecordId(Integer.parseInt(issueInfo.getResourceId()));
                            break;
                        default:
                            removeRecordId(Integer.parseInt(issueInfo.getIssueId()));
                            break;
                    }
                }
            } else if (item instanceof CollectionInfo) {
                // A bare CollectionInfo follows the same rules as a ShelfVoiceResModel.
                CollectionInfo collectionInfo = (CollectionInfo) item;

                recordId = collectionInfo.getRecord_id();
                resourceType = AppConfig2.albumTypeConverter(collectionInfo.getAlbum_type());

                //当前收藏的id为空时，从内存中取值
                if (TextUtils.isEmpty(recordId) || recordId.equals("0")) {
                    rid = getRecordId(collectionInfo.getId());
                    recordId = String.valueOf(rid);
                }

                //移除记录
                if (requestType == 1) {
                    removeRecordId(collectionInfo.getId());
                }
            } else if (item instanceof AudioInfo) {
                AudioInfo audioInfo = (AudioInfo) item;

                // An AudioInfo always takes its record id from the map, keyed by the album id in
                // its extra data, so it is left out unless the map holds that album.
                recordId = String.valueOf(getRecordId(audioInfo.getExtra().getAlbum_id()));
                resourceType = AppConfig2.albumTypeConverter(audioInfo.getAlbum_type());

                //移除记录
                if (requestType == 1) {
                    removeRecordId(audioInfo.getExtra().getAlbum_id());
                }
            } else if (item instanceof AnchorInfo) {
                AnchorInfo anchorInfo = (AnchorInfo) item;

                // Anchors use their own record id, with no map fallback and no map removal.
                recordId = String.valueOf(anchorInfo.getRecord_id());
            } else {
                // Unknown item types give "0" and are skipped below.
                recordId = "0";
            }

            // Empty and "0" ids are dropped here, so they never reach the server.
            if (!TextUtils.isEmpty(recordId) && !recordId.equals("0")) {
                builder.append(recordId);
                builder.append(",");
            }

        }

        if (builder.length() > 0) {
            // Drops the trailing comma. Example: ids "12", "0" and "15" build "12,15," and send
            // "12,15". If every id was dropped, an empty string is still sent.
            recordId = builder.substring(0, builder.length() - 1);
        } else {
            recordId = "";
        }

        //删除服务器资源
        request(RetrofitManager.getService().removeUserData(
                "uc/browseDel",
                AppConfig2.getUserToken(),
                AppConfig2.getInstanceId(),
                AppConfig2.getProductId(),
                recordId,
                resourceType,
                type
        ), new ApiCallback<String>() {
            @Override
            void onStart() {
                if (callback != null)
                    callback.onStart2();
            }

            @Override
            void onError(String errorMsg) {
                if (callback != null)
                    callback.onError2(errorMsg);
            }

            @Override
            void onFailure(String msg) {
                if (callback != null)
                    callback.onFailure(msg);
            }

            @Override
            void onNext(String model) {
                // A successful server delete is reported only through onFinish, and the response
                // string is not used.
                if (callback != null)
                    callback.onFinish();
            }
        });
    }
}
