/*
 * Holds one voice item: its id, title, publish time, length, audio URL, text, the resource and
 * issue it belongs to, and that issue's IssueInfo. It passes through an Android Parcel: the
 * protected constructor reads fields in exactly the order writeToParcel writes them, and CREATOR
 * rebuilds instances from that constructor. Two items are equal when their ids match, whatever
 * else differs.
 */
package com.raldavan.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BookanVoiceModel implements Parcelable {

    private int id;
    // may hold HTML
    private String name;
    // publish time, epoch seconds
    private long online;
    // seconds
    private int duration;
    // audio file URL
    private String file;
    private String text;
    private int resourceId;
    private int resourceType;
    private int issueId;
    private IssueInfo issueInfo;

    public BookanVoiceModel() {
    }

    protected BookanVoiceModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        online = in.readLong();
        duration = in.readInt();
        file = in.readString();
        text = in.readString();
        resourceId = in.readInt();
        resourceType = in.readInt();
        issueId = in.readInt();
        // IssueInfo's class loader lets readParcelable find IssueInfo.CREATOR; a null written by
        // writeParcelable comes back as null.
        issueInfo = in.readParcelable(IssueInfo.class.getClassLoader());
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getOnline() {
        return online;
    }

    public int getDuration() {
        return duration;
    }

    public String getFile() {
        return file;
    }

    public String getText() {
        return text;
    }

    public int getResourceId() {
        return resourceId;
    }

    public int getResourceType() {
        return resourceType;
    }

    public int getIssueId() {
        return issueId;
    }

    public IssueInfo getIssueInfo() {
        return issueInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Equality rests on id alone, so two entries with the same id but different names or files
        // count as one item in sets and list lookups; hashCode returns the id to keep that
        // contract.
        return o instanceof BookanVoiceModel && id == ((BookanVoiceModel) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor's read order; changing one side alone
        // shifts every later read onto the wrong bytes.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeLong(online);
        dest.writeInt(duration);
        dest.writeString(file);
        dest.writeString(text);
        dest.writeInt(resourceId);
        dest.writeInt(resourceType);
        dest.writeInt(issueId);
        dest.writeParcelable(issueInfo, flags);
    }

    public static final Creator<BookanVoiceModel> CREATOR = new Creator<BookanVoiceModel>() {
        @Override
        public BookanVoiceModel createFromParcel(Parcel in) {
            return new BookanVoiceModel(in);
        }

        @Override
        public BookanVoiceModel[] newArray(int size) {
            return new BookanVoiceModel[size];
        }
    };
}
