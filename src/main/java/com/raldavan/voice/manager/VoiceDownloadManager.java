package com.raldavan.voice.manager;

import com.lzy.okgo.model.Progress;
import com.raldavan.model.voice.DownloadBookanVoiceModel;
import com.raldavan.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/** The voice items in the download table: rows whose extra1 holds a voice item with a resource id. */
public class VoiceDownloadManager {
    private static final VoiceDownloadManager INSTANCE = new VoiceDownloadManager();

    public static VoiceDownloadManager getInstance() {
        return INSTANCE;
    }

    public List<DownloadBookanVoiceModel> getDownloadList() {
        return getDownloads(0, 0, true);
    }

    /** The items of one resource (all when resourceId is 0), finished ones only when all is false. */
    public List<DownloadBookanVoiceModel> getDownloads(int resourceType, int resourceId, boolean all) {
        List<DownloadBookanVoiceModel> models = new ArrayList<>();
        for (Progress row : com.lzy.okgo.db.DownloadManager.getInstance().getAll()) {
            DownloadBookanVoiceModel model = row.extra1 == null ? null : JsonUtils.fromJson(String.valueOf(row.extra1), DownloadBookanVoiceModel.class);
            if (model == null || model.getResource_id() == 0 || (!all && row.status != Progress.FINISH)) {
                continue;
            }
            if (resourceId == 0 || (model.getResource_id() == resourceId && model.getResource_type() == resourceType)) {
                model.setTag(row.tag);
                models.add(model);
            }
        }
        return models;
    }
}
