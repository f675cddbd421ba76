/*
 * Describes one audio track by id, title, duration, update time, album and announcer types, and
 * nested extra and refer info, and can cross intents as a Parcelable. Identity is the id alone:
 * equals and hashCode ignore every other field, so two copies with different titles count as the
 * same track in sets and list lookups.
 */
package com.raldavan.model.voice;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioInfo implements Parcelable {

    private int id;
    // may hold HTML
    private String title;
    // seconds
    private int duration;
    private String updated_at;
    private int album_type;
    private int announcer_type;
    private BaseExtraInfo extra;
    private ReferInfo refer;

    public AudioInfo() {
    }

    protected AudioInfo(Parcel in) {
        id = in.readInt();
        title = in.readString();
        duration = in.readInt();
        updated_at = in.readString();
        album_type = in.readInt();
        announcer_type = in.readInt();
        // Nested Parcelables are read with their own class loaders, in the same order
        // writeToParcel writes them; either may be null and is restored as null.
        extra = in.readParcelable(BaseExtraInfo.class.getClassLoader());
        refer = in.readParcelable(ReferInfo.class.getClassLoader());
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getDuration() {
        return duration;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public int getAlbum_type() {
        return album_type;
    }

    public void setAlbum_type(int album_type) {
        this.album_type = album_type;
    }

    public int getAnnouncer_type() {
        return announcer_type;
    }

    public BaseExtraInfo getExtra() {
        return extra;
    }

    public void setExtra(BaseExtraInfo extra) {
        this.extra = extra;
    }

    public ReferInfo getRefer() {
        return refer;
    }

    public void setRefer(ReferInfo refer) {
        this.refer = refer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because only ids are compared, an updated copy of a track matches the stale one, for
        // example in List.indexOf or contains.
        return o instanceof AudioInfo && id == ((AudioInfo) o).id;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with equals.
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeInt(duration);
        dest.writeString(updated_at);
        dest.writeInt(album_type);
        dest.writeInt(announcer_type);
        dest.writeParcelable(extra, flags);
        dest.writeParcelable(refer, flags);
    }

    public static final Creator<AudioInfo> CREATOR = new Creator<AudioInfo>() {
        @Override
        public AudioInfo createFromParcel(Parcel in) {
            return new AudioInfo(in);
        }

        @Override
        public AudioInfo[] newArray(int size) {
            return new AudioInfo[size];
        }
    };
}
