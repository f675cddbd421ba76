/*
 * Carries one message's id, read status, title, body text and date string. The protected
 * constructor reads the five fields in the order writeToParcel writes them, and CREATOR rebuilds
 * instances from a Parcel.
 */
package com.raldavan.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A message to the reader; status 1 while unread, 0 once read. */
public class MessageModel implements Parcelable {
    public int id;
    public int status;
    public String title;
    public String context;
    /**
     * Kept as the string received; nothing here parses it or applies a time zone.
     */
    public String datetime;

    public MessageModel() {
    }

    protected MessageModel(Parcel in) {
        id = in.readInt();
        status = in.readInt();
        title = in.readString();
        context = in.readString();
        datetime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(status);
        dest.writeString(title);
        dest.writeString(context);
        dest.writeString(datetime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MessageModel> CREATOR = new Creator<MessageModel>() {
        @Override
        public MessageModel createFromParcel(Parcel in) {
            return new MessageModel(in);
        }

        @Override
        public MessageModel[] newArray(int size) {
            return new MessageModel[size];
        }
    };
}
