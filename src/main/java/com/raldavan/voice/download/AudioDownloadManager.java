/*
 * Starts and checks downloads of voice album units through OkDownload. The tag comes from the
 * unit's audio address, so getTag, getFile, download and isDownloaded all agree on the same task,
 * database row and file, and two units with the same address share them. download stores the unit
 * as JSON and its album id on the row, which the download lists read back later.
 */
package com.raldavan.voice.download;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.raldavan.config.AppContext;
import com.raldavan.event.EventAudioDownload;
import com.raldavan.model.voice.AudioInfo;
import com.raldavan.utils.JsonUtils;
import com.raldavan.utils.Md5Utils;
import com.raldavan.voice.util.AudioUrlHelper;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * Downloads of voice album units: one okgo task per unit, tagged with the MD5 of its audio URL,
 * saved under {@code <storage>/.bookan/voice/<tag>.mp3}; progress goes out as EventAudioDownload.
 */
public class AudioDownloadManager {
    private static final AudioDownloadManager INSTANCE = new AudioDownloadManager();

    public static AudioDownloadManager getInstance() {
        return INSTANCE;
    }

    public static String getTag(AudioInfo audio) {
        // The address is built from the album id and the unit id, so a unit without extra uses
        // album id 0 in both the address and the tag.
        return Md5Utils.md5(AudioUrlHelper.getUrl(audio));
    }

    public static File getFile(AudioInfo audio) {
        // The path is recomputed from the tag on every call rather than stored, so the player and
        // isDownloaded find the file from the unit alone.
        return new File(AppContext.getStoragePath() + "/.bookan/voice", getTag(audio) + ".mp3");
    }

    public void download(AudioInfo audio) {
        String tag = getTag(audio);
        File file = getFile(audio);
        // extra1 carries the unit as JSON and extra2 its album id as text (0 without extra);
        // save() writes the row before start(), so it exists while the task runs.
        OkDownload.request(tag, OkGo.<File>get(AudioUrlHelper.getUrl(audio))).folder(file.getParent()).fileName(file.getName())
                .extra1(JsonUtils.toJson(audio)).extra2(String.valueOf(audio.getExtra() == null ? 0 : audio.getExtra().getAlbum_id()))
                .save().register(new DownloadListener(tag) {
                    @Override
                    public void onStart(Progress progress) {
                        EventBus.getDefault().post(new EventAudioDownload(progress));
                    }

                    @Override
                    public void onProgress(Progress progress) {
                        EventBus.getDefault().post(new EventAudioDownload(progress));
                    }

                    @Override
                    public void onError(Progress progress) {
                        EventBus.getDefault().post(new EventAudioDownload(progress));
                    }

                    @Override
                    public void onFinish(File file, Progress progress) {
                        EventBus.getDefault().post(new EventAudioDownload(progress));
                    }

                    // Removal posts no EventAudioDownload.
                    @Override
                    public void onRemove(Progress progress) {
                    }
                }).start();
    }

    public boolean isDownloaded(AudioInfo audio) {
        if (audio == null) {
            return false;
        }
        Progress row = DownloadManager.getInstance().get(getTag(audio));
        // True only when the row says FINISH and the file is still on disk; if the file was
        // deleted outside the task, this is false and the player streams instead.
        return row != null && row.status == Progress.FINISH && getFile(audio).exists();
    }
}
