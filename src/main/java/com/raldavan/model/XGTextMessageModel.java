/*
 * Holds one pushed text message as three final strings, set either by the public constructor or
 * from a Parcel. writeToParcel writes title, content and customContent, and the Parcel constructor
 * reads them back in that order, which CREATOR uses to rebuild the message after it passes through
 * an intent.
 */
package com.raldavan.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A pushed text message: title, content and the custom content, a JSON text
 * {"url": ..., "id": message id, "resource": "{\"resourceType\": ..., \"resourceId\": ...}"}.
 */
public class XGTextMessageModel implements Parcelable {
    private final String title;
    private final String content;
    private final String customContent;

    public XGTextMessageModel(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    /**
     * Because the fields are final, this constructor is the path CREATOR uses to restore a
     * parcelled message. Its read order must mirror writeToParcel.
     */
    protected XGTextMessageModel(Parcel in) {
        title = in.readString();
        content = in.readString();
        customContent = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(customContent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<XGTextMessageModel> CREATOR = new Creator<XGTextMessageModel>() {
        @Override
        public XGTextMessageModel createFromParcel(Parcel in) {
            return new XGTextMessageModel(in);
        }

        @Override
        public XGTextMessageModel[] newArray(int size) {
            return new XGTextMessageModel[size];
        }
    };
}
