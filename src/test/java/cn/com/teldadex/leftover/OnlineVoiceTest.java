package cn.com.teldadex.leftover;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import cn.com.teldadex.AppTest;
import cn.com.teldadex.tts.SpeakerService;

import com.blankj.utilcode.util.PathUtils;
import com.raldavan.activity.EpubReaderActivity;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.config.AppConfig2;
import com.raldavan.model.IssueInfo;
import com.raldavan.service.TTSService;
import com.raldavan.utils.JsonUtils;
import com.raldavan.utils.PrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reads a book aloud with server speech and checks that the spoken paragraphs reach the end and
 * are cached on external storage. A person session and the instance's TTS list are loaded first,
 * then the TTS and speaker services are bound in place of real ones. The reader is opened on book
 * 700101 and pointed at its first category before speaking starts. The cached speech files are
 * checked afterwards.
 */
public class OnlineVoiceTest extends AppTest {

    @Test
    public void onlineVoiceReadsTheBookAloud() throws Exception {
        // loginType 1 is set along with a person's session, the same pair that Guest.signIn sets.
        AppConfig2.loginType = 1;
        AppConfig2.setInstance(RetrofitManager.getService().loginToPerson("uc/login", "13800000002", "reader02", "android", 1)
                .toBlocking().first().data);
        // The TTS list is fetched for the instance id just stored by the login.
        AppConfig2.setTTSList(RetrofitManager.getService().getTTSListConfig("tts/ttsconfigs", AppConfig2.getInstanceId())
                .toBlocking().first().data.getList());
        // voicefrom is set to 2 before the reader is built.
        PrefsUtils.putInt("voicefrom", 2);
        // External storage is reported as mounted; the speech cache checked below lies under the
        // external app cache path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every media source lasts 100 ms and is ready at once, so each paragraph's speech ends
        // quickly.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TTSService.class),
                Robolectric.setupService(TTSService.class).onBind(null));
        Intent speaker = new Intent(app, SpeakerService.class);
        // SpeakerService is bound only for this exact intent, giving the binder of a service set
        // up with the same intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(speaker, speaker.getComponent(),
                Robolectric.setupService(SpeakerService.class).onBind(speaker));

        IssueInfo book = JsonUtils.fromJson(server.data.find("issues", "issueId", "700101").toString(), IssueInfo.class);
        ActivityController<EpubReaderActivity> controller = Robolectric.buildActivity(EpubReaderActivity.class,
                new Intent().putExtras(EpubReaderActivity.createBundle(book))).setup();
        EpubReaderActivity reader = controller.get();
        // The reader loads in steps, so the wait covers its fragment, controller, model and
        // categories before any of them is used.
        waitUntil(() -> reader.readerFragment != null && reader.readerFragment.getReaderControler() != null
                && reader.readerFragment.getReaderControler().Model != null && reader.categories.size() > 0);
        // The book must lay out more than one page so that page turning is covered.
        waitUntil(() -> reader.readerFragment.getReaderControler().BookTextView.pagePosition().Total > 1);
        // Jumps to the first category's page 0 and resets the paragraph position, so speaking
        // starts at the beginning.
        reader.gotoCategoryPage(reader.categories.get(0), 0);
        reader.resetParagraphPosition();
        reader.ttsPlayBtn();
        // the server's speech of each paragraph played to its end, the pages turning with it
        waitUntil(() -> reader.paragraphIndex >= reader.paragraphsNumber && reader.pageIndex == reader.pageCount);
        // The speech cache directory under the external app cache path.
        File[] speech = new File(PathUtils.getExternalAppCachePath(), "ttsCache").listFiles();
        // At least 12 speech files must have been written.
        assertTrue(speech.length >= 12);
        // The first byte of the first listed file is checked to be 0xFF.
        assertEquals((byte) 0xFF, Files.readAllBytes(speech[0].toPath())[0]);
        // Destroying the reader ends speaking before the next test.
        controller.destroy();
    }
}
