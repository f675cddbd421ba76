package com.raldavan.service.push;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.com.teldadex.R;

import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.model.IssueInfo;
import com.raldavan.model.MessageModel;
import com.raldavan.model.XGTextMessageModel;
import com.raldavan.model.instance.Response;
import com.raldavan.utils.Logger;
import com.raldavan.utils.MessageStore;
import com.raldavan.utils.NotificationHelper;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.util.NotificationAdapter;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 信鸽推送消息接收服务
 */

public class PushService extends IntentService {
    /**
     * Incremented before each notification and wrapped back to 1 at 2147483646, so it never passes
     * Integer.MAX_VALUE. After 2147483646 the next id is 1.
     */
    private static int notificationId = 2;

    public static int pendingCount = 0;

    private boolean destroyed;

    public PushService() {
        super("PushService");
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // On Android O and later a foreground notification is posted at once under id 1; later
        // startForeground calls reuse that id.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            startForeground(1, NotificationAdapter.getInstance(PushService.this) );
        }
        Logger.e("PushService onCreate");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Logger.e("PushService onHandleIntent");
        if (intent != null) {
            XGTextMessageModel data = intent.getParcelableExtra("xg_push_textmessage");
            if(data != null){
                fetchMessagesAndNotify(data);
            }
        }
    }

    /**
     * The message list is refreshed before notifying so the badge and the local store match the
     * server. A notification is shown whatever the outcome: success, empty list or failure.
     */
    private void fetchMessagesAndNotify(final XGTextMessageModel data){
        RetrofitManager.getService().getMessageList("uc/messageList", 4, AppConfig2.getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<List<MessageModel>>>() {
                    @Override
                    protected void onSuccess(Response<List<MessageModel>> model) {
                        // Status 1 marks an unread message, and the badge is set to their count.
                        // The unread flag is only set to true here, never cleared.
                        if(model.isSuccess() && model.data != null && model.data.size() != 0){
                            List<MessageModel> unReadMessages = new ArrayList<MessageModel>();
                            for(MessageModel messageModel : model.data){
                                if(messageModel.status == 1){
                                    AppConfig2.setHasUnreadMessage(true);
                                    unReadMessages.add(messageModel);
                                }
                            }
                            AppContext.setBadgeCount(unReadMessages.size());
                            //fresh messages local
                            MessageStore.saveMessages(model.data);
                            showNotification(data);
                        }else{
                            // An empty or unsuccessful reply clears the local store.
                            MessageStore.saveMessages(null);
                            showNotification(data);
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        MessageStore.saveMessages(null);
                        showNotification(data);
                    }

                    @Override
                    protected void onError(String msg) {
                        onFailure(msg);
                    }
                });
    }


    /**
     * 显示通知信息
     * @param data
     */
    private void showNotification(final XGTextMessageModel data) {
        if (notificationId >= 2147483646) notificationId = 1;
        else notificationId++;
        int id = 0;
        String customJson = data.getCustomContent();
        IssueInfo issueInfo = new IssueInfo();
        String resources = "";
        String resourceId = "";
        int resourceType = 0;
        String url = "";
        // Missing or null fields keep their defaults. "resource" is itself a JSON string and is
        // parsed in a second step. If the outer parse fails, fields read before the failure keep
        // their values.
        if(customJson != null && customJson.length() != 0){
            try {
                /**
                 *
                 {
                 "url": "",
                 "id": "",
                 "resource":"{
                 “resourceType”:"资源类型",
                 “resourceId”:"资源id"
                 }"
                 }
                 */
                JSONObject jsonObject = new JSONObject(customJson);
                if(!jsonObject.isNull("resource")){
                    resources = jsonObject.getString("resource");
                    Logger.e("Message resource get custom value:%s",resources);
                }
                if(!jsonObject.isNull("url")){
                    url = jsonObject.getString("url");
                }
                if(!jsonObject.isNull("id")){
                    id = jsonObject.getInt("id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(!TextUtils.isEmpty(resources)){
                try {
                    JSONObject resObj = new JSONObject(resources);
                    if(!resObj.isNull("resourceType")){
                        resourceType = resObj.getInt("resourceType");
                    }
                    if(!resObj.isNull("resourceId")){
                        resourceId = resObj.getString("resourceId");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A resourceType of 0 or an empty resourceId means no resource lookup below.
            issueInfo.setResourceId(resourceId);
            issueInfo.setResourceType(resourceType);
        }

        // A fetched resource gives a reader notification. Otherwise a url gives a link
        // notification. Otherwise the notification opens the message list.
        if(issueInfo != null && issueInfo.getResourceType() != 0
                && !TextUtils.isEmpty(issueInfo.getResourceId())){
            // id is reassigned above, so a final copy is needed for the anonymous callback.
            final int fid = id;
            final int nid = notificationId;
            //当前存在可获取的资源数据
            RetrofitManager.getService().getIssueInfo("resource/resourcesById",issueInfo.getResourceType(), issueInfo.getResourceId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriber<Response<IssueInfo>>() {
                        @Override
                        protected void onSuccess(Response<IssueInfo> data0) {
                            // No notification is shown when the lookup fails or is unsuccessful.
                            // Here data is the push message and data0 is the lookup result.
                            if(data0.isSuccess()){
                                IssueInfo issueInfo = data0.data;
                                Logger.e("Message issueinfo: "+issueInfo.toString());
                                showIssueNotification(AppContext.context , data, issueInfo,fid,nid);
                            }
                        }

                        @Override
                        protected void onFailure(String msg) {

                        }
                    });
        }else if(!TextUtils.isEmpty(url)){
            String titleStr = data.getTitle();
            String msgStr = data.getContent();
            Intent intent2 = new Intent(AppContext.context, NotificationClickReceiver.class);
            intent2.putExtra("url",url);
            intent2.putExtra("id",id); //附加属性
            // Each notification has its own request code, so its PendingIntent keeps its own extras.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(AppContext.context,notificationId, intent2,PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationHelper notificationHelper = new NotificationHelper(AppContext.context,notificationId);
            // Reusing id 1 replaces the foreground notification posted in onCreate.
            if (!destroyed) startForeground(1,notificationHelper.build());
            notificationHelper.show(pendingIntent, R.drawable.logo,"您有一条新通知",titleStr,msgStr,true,true,true);
        }else{
            Intent intent3 = new Intent(AppContext.context, NotificationClickReceiver.class);
            intent3.putExtra("id",id); //附加属性
            PendingIntent pendingIntent = PendingIntent.getBroadcast(AppContext.context,notificationId, intent3,PendingIntent.FLAG_UPDATE_CURRENT);
            String titleStr = data.getTitle();
            String msgStr = data.getContent();
            NotificationHelper notificationHelper = new NotificationHelper(AppContext.context,notificationId);
            if (!destroyed) startForeground(1,notificationHelper.build());
            notificationHelper.show(pendingIntent, R.drawable.logo,"您有一条新通知",titleStr,msgStr,true,true,true);
        }

    }

    /**
     * IssueInfo travels as a Parcelable extra so the receiver can choose the reader without
     * another lookup.
     */
    private void showIssueNotification(Context context, XGTextMessageModel message, IssueInfo issueInfo, int id, int notifyId) {
        Intent intent2 = new Intent(context, NotificationClickReceiver.class);
        intent2.putExtra("IssueInfo",issueInfo);
        intent2.putExtra("id",id); //附加属性
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifyId, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        String titleStr = message.getTitle();
        String msgStr = message.getContent();
        NotificationHelper notificationHelper = new NotificationHelper(context,notifyId);
        if (!destroyed) startForeground(1, notificationHelper.build());
        notificationHelper.show(pendingIntent, R.drawable.logo, "您有一条新通知", titleStr, msgStr, true, true, true);
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
