/*
 * Holds a collected album or a downloaded voice resource. getResourceId and getResourceType read
 * from whichever one is set, preferring the download.
 */
package com.raldavan.model.v5;

import com.raldavan.model.voice.CollectionInfo;
import com.raldavan.model.voice.DownloadBookanVoiceModel;

// One voice shelf cell: a collected album or a downloaded voice resource.
public class ShelfVoiceResModel {

    private CollectionInfo collectionInfo;
    private DownloadBookanVoiceModel downloadBookanVoiceModel;

    public CollectionInfo getCollectionInfo() {
        return collectionInfo;
    }

    public void setCollectionInfo(CollectionInfo collectionInfo) {
        this.collectionInfo = collectionInfo;
    }

    public void setDownloadBookanVoiceModel(DownloadBookanVoiceModel downloadBookanVoiceModel) {
        this.downloadBookanVoiceModel = downloadBookanVoiceModel;
    }

    public int getResourceId() {
        // Prefers the download's id and falls back to collectionInfo only when no download is set,
        // so if neither is set this throws NullPointerException.
        return downloadBookanVoiceModel != null ? downloadBookanVoiceModel.getResource_id() : collectionInfo.getId();
    }

    public int getResourceType() {
        // Uses the same preference as getResourceId; for a collected album, the album type is
        // returned as the resource type.
        return downloadBookanVoiceModel != null ? downloadBookanVoiceModel.getResource_type() : collectionInfo.getAlbum_type();
    }
}
