package com.raldavan.service.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.raldavan.activity.EpubReaderActivity;
import com.raldavan.activity.MagazineReaderActivity;
import com.raldavan.activity.MagazineReaderLandscapeActivity;
import com.raldavan.activity.MessageListActivity;
import com.raldavan.activity.PaperReaderSimpleActivity;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.UrlFactory;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.model.IssueInfo;
import com.raldavan.model.MessageModel;
import com.raldavan.model.Result;
import com.raldavan.model.instance.Response;
import com.raldavan.utils.MessageStore;
import com.raldavan.utils.network.NetworkUtils;

import java.util.List;

import rx.schedulers.Schedulers;

/**
 * 消息通知点击操作
 */

public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent carries no target, so nothing is updated or opened.
        if(intent == null){
            return;
        }
        IssueInfo issueInfo = intent.getParcelableExtra("IssueInfo");
        String url = intent.getStringExtra("url");
        // Without an "id" extra this is 0, so only a stored message whose id is 0 is marked read.
        int id = intent.getIntExtra("id",0);

        List<MessageModel> list = MessageStore.getMessages();
        if(list != null && list.size()>0){
            //更新本地消息
            int count = 0;
            // The clicked message becomes status 0, and every other message still at status 1
            // counts as unread. With three unread messages and one of them clicked, the count is
            // 2.
            for(MessageModel message :list){
                if(id == message.id){
                    message.status = 0;
                }else if(id != message.id && message.status == 1){
                    count++;
                }
            }
            AppContext.setBadgeCount(count); //设置桌面角标数
            if(count > 0){
                AppConfig2.setHasUnreadMessage(true);
            }else{
                AppConfig2.setHasUnreadMessage(false);
            }
            // Saved after the loop so the stored statuses agree with the badge just set.
            MessageStore.saveMessages(list);
            markMessageRead(String.valueOf(id));
        }
        // Target priority is IssueInfo first, then url, then the message list.
        if(issueInfo != null){
            Intent i = buildTargetIntent(context, issueInfo);
            // The start comes from a receiver context, not an activity, so a new task is required.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }else if(!TextUtils.isEmpty(url)){
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }else{
            Intent i = new Intent(context, MessageListActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    private void markMessageRead(String messageIds){
        RetrofitManager.getService().syncReadMessageV2("uc/messageRead",AppConfig2.getUserId(), 4,messageIds)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new ApiSubscriber<Response<Result>>() {
            @Override
            protected void onSuccess(Response<Result> data) {
            }
            @Override
            protected void onFailure(String msg) {

            }
        });
    }

    /**
     * Type 2 opens the paper reader. A local item opens the EPUB reader only while the network is
     * up. Anything else opens the magazine reader, in landscape only when the device is landscape
     * and the setting allows it. Returns null only for a null issueInfo, which onReceive never
     * passes.
     */
    private Intent buildTargetIntent(Context context, IssueInfo issueInfo){
        Intent target = null;
        if (issueInfo == null) {
            target = null;
        } else if (issueInfo.getResourceType() == 2) {
            Bundle paperBundle = PaperReaderSimpleActivity.createBundle(issueInfo);
            paperBundle.putInt("clean_badge",1113);
            target = new Intent(context, PaperReaderSimpleActivity.class);
            target.putExtras(paperBundle);
        } else if (UrlFactory.isHtmlResource(issueInfo) && NetworkUtils.isNetworkAvailable(context)) {
            Bundle epubBundle = EpubReaderActivity.createBundle(issueInfo);
            epubBundle.putInt("clean_badge",1113);
            target = new Intent(context, EpubReaderActivity.class);
            target.putExtras(epubBundle);
        } else {
            int oritention = context.getResources().getConfiguration().orientation;
            if (oritention == Configuration.ORIENTATION_LANDSCAPE && AppConfig2.isLandscapeEnabled()) {
                Bundle bundleLand = MagazineReaderLandscapeActivity.createBundle(issueInfo);
                bundleLand.putInt("clean_badge",1113);
                target = new Intent(context, MagazineReaderLandscapeActivity.class);
                target.putExtras(bundleLand);
            } else {
                Bundle bundle = MagazineReaderActivity.createBundle(issueInfo);
                bundle.putInt("clean_badge",1113);
                target = new Intent(context, MagazineReaderActivity.class);
                target.putExtras(bundle);
            }
        }
        return target;
    }


}
