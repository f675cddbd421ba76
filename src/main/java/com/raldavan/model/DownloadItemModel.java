/*
 * Tracks one download: the issue, its percent progress, the reading format and, for audio, the
 * okgo Progress state. The Progress travels inside the Parcel by Java serialization. Two entries
 * are equal when their issues match by IssueInfo.equals and their readType strings match, so the
 * same issue downloaded in two formats counts as two downloads.
 */
package com.raldavan.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lzy.okgo.model.Progress;

public class DownloadItemModel implements Parcelable {

    public IssueInfo item;
    // percent, 100 = done
    public int progress;
    // "image", "epub", "paper", "audio" or "voice"
    public String readType;
    // the okgo task state of an audio download
    public Progress okgoProgress;

    public DownloadItemModel() {
    }

    protected DownloadItemModel(Parcel in) {
        item = in.readParcelable(IssueInfo.class.getClassLoader());
        progress = in.readInt();
        readType = in.readString();
        // readSerializable returns whatever writeSerializable stored, null included; the cast
        // expects a Progress or null.
        okgoProgress = (Progress) in.readSerializable();
    }

    public IssueInfo getItem() {
        return item;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getReadType() {
        return readType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DownloadItemModel)) {
            return false;
        }
        DownloadItemModel other = (DownloadItemModel) o;
        return (item == null ? other.item == null : item.equals(other.item))
                && TextUtils.equals(readType, other.readType);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, with 0 for null, so equal entries
        // hash alike; a null item with a null readType hashes to 0.
        return (item == null ? 0 : item.hashCode()) * 31 + (readType == null ? 0 : readType.hashCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(item, flags);
        dest.writeInt(progress);
        dest.writeString(readType);
        dest.writeSerializable(okgoProgress);
    }

    public static final Creator<DownloadItemModel> CREATOR = new Creator<DownloadItemModel>() {
        @Override
        public DownloadItemModel createFromParcel(Parcel in) {
            return new DownloadItemModel(in);
        }

        @Override
        public DownloadItemModel[] newArray(int size) {
            return new DownloadItemModel[size];
        }
    };
}
