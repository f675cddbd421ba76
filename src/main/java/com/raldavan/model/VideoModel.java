/*
 * Describes one video and can cross intents and processes as a Parcelable. The Parcel constructor
 * reads the five strings in the order writeToParcel writes them (id, name, cover, url, intro), and
 * CREATOR links the two for the framework.
 */
package com.raldavan.model;

import android.os.Parcel;
import android.os.Parcelable;

/** One video of the video library: name, cover, the address it plays from and its introduction. */
public class VideoModel implements Parcelable {
    private String id;
    private String name;
    private String cover;
    private String url;
    private String intro;

    public VideoModel() {
    }

    /**
     * The read order must match writeToParcel exactly; a field added to one side only, or at a
     * different position, shifts every later value into the wrong field.
     */
    protected VideoModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        cover = in.readString();
        url = in.readString();
        intro = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }

    public String getIntro() {
        return intro;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeString(url);
        dest.writeString(intro);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoModel> CREATOR = new Creator<VideoModel>() {
        @Override
        public VideoModel createFromParcel(Parcel in) {
            return new VideoModel(in);
        }

        @Override
        public VideoModel[] newArray(int size) {
            return new VideoModel[size];
        }
    };
}
