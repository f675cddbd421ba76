/*
 * Describes one collected album: its id, name, cover, album type, record id as text, and nested
 * extra and refer info. It is read-only apart from parcelling, and ShelfVoiceResModel reads its id
 * and album type when no download is set.
 */
package com.raldavan.model.voice;

import android.os.Parcel;
import android.os.Parcelable;

public class CollectionInfo implements Parcelable {

    private int id;
    private String name;
    private String cover;
    private int album_type;
    /**
     * Text here, while UserResIdsModel holds record_id as an int.
     */
    private String record_id;
    private BaseExtraInfo extra;
    private ReferInfo refer;

    public CollectionInfo() {
    }

    /**
     * Restores the fields in the order writeToParcel writes them. The nested extra and refer are
     * read with their own class loaders and come back null if they were written as null.
     */
    protected CollectionInfo(Parcel in) {
        id = in.readInt();
        name = in.readString();
        cover = in.readString();
        album_type = in.readInt();
        record_id = in.readString();
        extra = in.readParcelable(BaseExtraInfo.class.getClassLoader());
        refer = in.readParcelable(ReferInfo.class.getClassLoader());
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public int getAlbum_type() {
        return album_type;
    }

    public String getRecord_id() {
        return record_id;
    }

    public BaseExtraInfo getExtra() {
        return extra;
    }

    public ReferInfo getRefer() {
        return refer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeInt(album_type);
        dest.writeString(record_id);
        dest.writeParcelable(extra, flags);
        dest.writeParcelable(refer, flags);
    }

    public static final Creator<CollectionInfo> CREATOR = new Creator<CollectionInfo>() {
        @Override
        public CollectionInfo createFromParcel(Parcel in) {
            return new CollectionInfo(in);
        }

        @Override
        public CollectionInfo[] newArray(int size) {
            return new CollectionInfo[size];
        }
    };
}
