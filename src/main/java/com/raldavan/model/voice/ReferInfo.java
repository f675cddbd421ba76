/*
 * Points an audio item back to its source through a resource type, resource id, issue id and
 * article id. The four values are parcelled so the object can travel nested inside AudioInfo and
 * CollectionInfo.
 */
package com.raldavan.model.voice;

import android.os.Parcel;
import android.os.Parcelable;

public class ReferInfo implements Parcelable {

    private int resource_type;
    /**
     * resource_id and issue_id are strings here, unlike the int ids in AudioInfo and
     * CollectionInfo.
     */
    private String resource_id;
    private String issue_id;
    // 0 = the audio belongs to no article
    private int article_id;

    public ReferInfo() {
    }

    /**
     * Reads int, string, string, int in writeToParcel's order; a mismatch on either side misreads
     * every field after it.
     */
    protected ReferInfo(Parcel in) {
        resource_type = in.readInt();
        resource_id = in.readString();
        issue_id = in.readString();
        article_id = in.readInt();
    }

    public int getResource_type() {
        return resource_type;
    }

    public String getResource_id() {
        return resource_id;
    }

    public String getIssue_id() {
        return issue_id;
    }

    public int getArticle_id() {
        return article_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resource_type);
        dest.writeString(resource_id);
        dest.writeString(issue_id);
        dest.writeInt(article_id);
    }

    public static final Creator<ReferInfo> CREATOR = new Creator<ReferInfo>() {
        @Override
        public ReferInfo createFromParcel(Parcel in) {
            return new ReferInfo(in);
        }

        @Override
        public ReferInfo[] newArray(int size) {
            return new ReferInfo[size];
        }
    };
}
