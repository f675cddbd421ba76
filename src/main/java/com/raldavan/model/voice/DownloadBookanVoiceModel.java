package com.raldavan.model.voice;

// A downloaded voice item as its download row keeps it (the row's extra1).
public class DownloadBookanVoiceModel {

    private int album_type;
    private int resource_id;
    private int resource_type;
    // the download row's tag
    private String tag;

    public int getAlbum_type() {
        return album_type;
    }

    public int getResource_id() {
        return resource_id;
    }

    public int getResource_type() {
        return resource_type;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
