package cn.com.teldadex.audio;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldavan.activity.AudioActivity;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.config.AppConfig2;
import com.raldavan.model.IssueInfo;
import com.raldavan.utils.JsonUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Set-up shared by the audio and voice tests. */
final class Players {
    /** The sources the players were given, in order. */
    static final List<DataSource> played = new ArrayList<>();

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A guest of the default organisation (17483). */
    static void guest() {
        AppConfig2.setInstance(RetrofitManager.getService().loginToOrgForId("api/orgInstanceInfo", "4", "17483").toBlocking().first().data);
    }

    /** Every source plays for 70 seconds and is ready at once. */
    static void fakeMedia() {
        played.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(70000, 0);
        });
    }

    /** A service the screens get when they bind it. */
    static <T extends Service> T bound(Class<T> cls) {
        T service = Robolectric.buildService(cls).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), cls), service.onBind(new Intent()));
        return service;
    }

    static IssueInfo audioIssue() {
        return JsonUtils.fromJson("{\"issueId\":\"800101\",\"resourceId\":\"8001\",\"resourceType\":5,"
                + "\"resourceName\":\"历史故事\",\"issueName\":\"第一集\"}", IssueInfo.class);
    }

    static AudioActivity openAudio() {
        return Robolectric.buildActivity(AudioActivity.class, new Intent(app(), AudioActivity.class)
                .putExtras(AudioActivity.createArguments(audioIssue()))).setup().get();
    }

    /** Lays a view out as a 1080 x 1920 screen would, so lists inside it make their rows. */
    static View laidOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        return view;
    }

    /** The first view under root showing this text. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
