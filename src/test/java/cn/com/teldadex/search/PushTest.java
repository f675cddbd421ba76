/*
 * Drives push messages from PushMessageReceiver through PushService into posted notifications,
 * then through NotificationClickReceiver into what each one opens. push gives the receiver an
 * intent with a title, content and a custom JSON string, runs the PushService it started, and
 * waits for a notification with that title. tap replays the notification's saved content intent
 * into the click receiver and returns the next activity started. The badge test first registers a
 * launcher that handles both the home intent and the badge action.
 */
package cn.com.teldadex.search;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.raldavan.activity.MagazineReaderActivity;
import com.raldavan.activity.MessageListActivity;
import com.raldavan.model.IssueInfo;
import com.raldavan.service.push.NotificationClickReceiver;
import com.raldavan.service.push.PushMessageReceiver;
import com.raldavan.service.push.PushService;
import com.raldavan.utils.MessageStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.com.teldadex.AppTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Pushes a message through the push receiver and PushService; returns its notification. */
    private Notification push(final String title, String custom) throws Exception {
        new PushMessageReceiver().onReceive(app, new Intent().putExtra("title", title).putExtra("content", "内容").putExtra("custom", custom));
        Intent service;
        // Started services other than PushService are skipped until PushService's intent comes up.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(PushService.class.getName()));
        Robolectric.buildIntentService(PushService.class, service).create().handleIntent();
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A one-element array lets the lambda store its match; when several notifications carry
        // the title, the last one listed is kept.
        final Notification[] posted = new Notification[1];
        waitUntil(() -> {
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                    posted[0] = n;
                }
            }
            return posted[0] != null;
        });
        return posted[0];
    }

    private Intent tap(Notification notification) {
        // Takes the intent saved inside the content PendingIntent and hands it straight to the
        // click receiver, as a tap would.
        new NotificationClickReceiver().onReceive(app, shadowOf(notification.contentIntent).getSavedIntent());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pushedMessageNotifiesAndItsTapOpensTheIssueTheUrlOrTheMessages() throws Exception {
        // The custom field's resource is itself a JSON string, escaped twice; resourceType 1 with
        // resourceId 5001 must open issue 500124 in the magazine reader.
        Notification issue = push("新刊", "{\"id\":2,\"resource\":\"{\\\"resourceType\\\":1,\\\"resourceId\\\":\\\"5001\\\"}\"}");
        Notification link = push("活动", "{\"id\":1,\"url\":\"http://www.readerhub.example/event\"}");
        Notification plain = push("通知", "");

        Intent reader = tap(issue);
        assertEquals(MagazineReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("500124", ((IssueInfo) reader.getParcelableExtra(MagazineReaderActivity.EXTRA_ISSUE_INFO)).getIssueId());
        // Opening the issue marks the stored message at index 1 as read (status 0), and the read
        // reaches the server.
        assertEquals(0, MessageStore.getMessages().get(1).status);
        waitUntil(() -> server.data.list("messageReads").size() == 1);

        // A url in the custom data becomes the started intent's data; an empty custom opens the
        // message list.
        assertEquals("http://www.readerhub.example/event", tap(link).getDataString());
        assertEquals(MessageListActivity.class.getName(), tap(plain).getComponent().getClassName());
    }

    @Test
    public void aPushRaisesTheLauncherBadge() throws Exception {
        // The device's launcher shows badges: it is the home screen and takes the badge broadcast.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.Launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        // Registering the launcher for both intents lets the badge code find a home screen that
        // also takes the badge broadcast.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);

        push("通知", "");
        // Keeps the last badge broadcast sent; it must carry a count of 2 and the app's package
        // name.
        Intent badge = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            badge = "android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction()) ? sent : badge;
        }
        assertEquals(2, badge.getIntExtra("badge_count", 0));
        assertEquals(app.getPackageName(), badge.getStringExtra("badge_count_package_name"));
    }
}
