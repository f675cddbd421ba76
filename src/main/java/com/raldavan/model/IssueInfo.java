/*
 * Describes one issue of a resource (magazine, paper, book, article or audio): its identity,
 * titles, format versions, page and chapter counts, list and shelf flags, audio file data and
 * local download state. It is Parcelable, writing 31 fields in a fixed order that the protected
 * constructor reads back in the same order. Two instances are equal when issueId and resourceId
 * both match, whatever their flags or progress, and DownloadItemModel's equality builds on this.
 */
package com.raldavan.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class IssueInfo implements Parcelable {

    /**
     * Both ids are strings and together form the identity used by equals and hashCode; either may
     * be null, and TextUtils.equals treats a null as equal only to another null.
     */
    private String issueId;
    private String resourceId;
    // 1 magazine, 2 paper, 3 book, 4 article, 5 audio
    private int resourceType;
    private String resourceName;
    private String issueName;
    private String issueNo;
    private String resourceCode;
    private String owner;
    private String text;
    // comma-separated tag ids
    private String tag;
    // page count; for audio the file size in KB
    private int count;
    private int start;
    // page-image version ("0" = none); for audio the full cover URL
    private String jpg;
    private String webp;
    // epub version ("0" = none)
    private String html;
    private String pdf;
    private String txt;
    // number of free epub chapters
    private int htmlToll;
    private int isNew;
    private int isSellWell;
    private int isSubscribe;
    private int isChecked;
    private int isShelfChecked;
    private long time;
    private String record_id;
    // audio file URL
    private String file;
    // audio duration in seconds
    private int show;
    private int sort;
    // play position in ms
    private int playPosition;
    private int isDownload;
    private boolean downloadFinish;

    public IssueInfo() {
    }

    /**
     * The field order must match writeToParcel one for one; reading the 31 values in another order
     * would, say, put a page count into an int flag without any error.
     */
    protected IssueInfo(Parcel in) {
        issueId = in.readString();
        resourceId = in.readString();
        resourceType = in.readInt();
        resourceName = in.readString();
        issueName = in.readString();
        issueNo = in.readString();
        resourceCode = in.readString();
        owner = in.readString();
        text = in.readString();
        tag = in.readString();
        count = in.readInt();
        start = in.readInt();
        jpg = in.readString();
        webp = in.readString();
        html = in.readString();
        pdf = in.readString();
        txt = in.readString();
        htmlToll = in.readInt();
        isNew = in.readInt();
        isSellWell = in.readInt();
        isSubscribe = in.readInt();
        isChecked = in.readInt();
        isShelfChecked = in.readInt();
        time = in.readLong();
        record_id = in.readString();
        file = in.readString();
        show = in.readInt();
        sort = in.readInt();
        playPosition = in.readInt();
        isDownload = in.readInt();
        downloadFinish = in.readByte() != 0;
    }

    public String getIssueId() {
        return issueId;
    }

    public String getResourceId() {
        return resourceId;
    }

    /**
     * Changing resourceId changes equals and hashCode, so an instance altered while held in a
     * HashSet or used as a HashMap key can no longer be found there.
     */
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getIssueName() {
        return issueName;
    }

    public String getIssueNo() {
        return issueNo;
    }

    public String getResourceCode() {
        return resourceCode;
    }

    public String getOwner() {
        return owner;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTag() {
        return tag;
    }

    public int getCount() {
        return count;
    }

    public int getStart() {
        return start;
    }

    public String getJpg() {
        return jpg;
    }

    public void setJpg(String jpg) {
        this.jpg = jpg;
    }

    public String getWebp() {
        return webp;
    }

    public String getHtml() {
        return html;
    }

    public String getPdf() {
        return pdf;
    }

    public String getTxt() {
        return txt;
    }

    public int getHtmlToll() {
        return htmlToll;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public int getIsSellWell() {
        return isSellWell;
    }

    public void setIsSellWell(int isSellWell) {
        this.isSellWell = isSellWell;
    }

    public int getIsSubscribe() {
        return isSubscribe;
    }

    public void setIsSubscribe(int isSubscribe) {
        this.isSubscribe = isSubscribe;
    }

    public int getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(int isChecked) {
        this.isChecked = isChecked;
    }

    public int getIsShelfChecked() {
        return isShelfChecked;
    }

    public void setIsShelfChecked(int isShelfChecked) {
        this.isShelfChecked = isShelfChecked;
    }

    public long getTime() {
        return time;
    }

    public String getRecord_id() {
        return record_id;
    }

    public String getFile() {
        return file;
    }

    public int getShow() {
        return show;
    }

    public int getSort() {
        return sort;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public int getIsDownload() {
        return isDownload;
    }

    public void setIsDownload(int isDownload) {
        this.isDownload = isDownload;
    }

    public boolean isDownloadFinish() {
        return downloadFinish;
    }

    public void setDownloadFinish(boolean downloadFinish) {
        this.downloadFinish = downloadFinish;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IssueInfo)) {
            return false;
        }
        IssueInfo other = (IssueInfo) o;
        // Only the two ids decide equality: the same issue with isDownload 0 in one object and 1
        // in another still compares equal, so a list or set lookup finds it whatever its state.
        return TextUtils.equals(issueId, other.issueId) && TextUtils.equals(resourceId, other.resourceId);
    }

    @Override
    public int hashCode() {
        // Mixes the same two ids that equals checks, with null counting as 0; for issueId "a" and
        // a null resourceId the hash is 97 * 31 = 3007.
        return (issueId == null ? 0 : issueId.hashCode()) * 31 + (resourceId == null ? 0 : resourceId.hashCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the exact order the Parcel constructor reads; a new field has to go in at the
        // same position in both methods.
        dest.writeString(issueId);
        dest.writeString(resourceId);
        dest.writeInt(resourceType);
        dest.writeString(resourceName);
        dest.writeString(issueName);
        dest.writeString(issueNo);
        dest.writeString(resourceCode);
        dest.writeString(owner);
        dest.writeString(text);
        dest.writeString(tag);
        dest.writeInt(count);
        dest.writeInt(start);
        dest.writeString(jpg);
        dest.writeString(webp);
        dest.writeString(html);
        dest.writeString(pdf);
        dest.writeString(txt);
        dest.writeInt(htmlToll);
        dest.writeInt(isNew);
        dest.writeInt(isSellWell);
        dest.writeInt(isSubscribe);
        dest.writeInt(isChecked);
        dest.writeInt(isShelfChecked);
        dest.writeLong(time);
        dest.writeString(record_id);
        dest.writeString(file);
        dest.writeInt(show);
        dest.writeInt(sort);
        dest.writeInt(playPosition);
        dest.writeInt(isDownload);
        // The flag goes out as byte 1 or 0, and the Parcel constructor reads any nonzero byte back
        // as true.
        dest.writeByte((byte) (downloadFinish ? 1 : 0));
    }

    public static final Creator<IssueInfo> CREATOR = new Creator<IssueInfo>() {
        @Override
        public IssueInfo createFromParcel(Parcel in) {
            return new IssueInfo(in);
        }

        @Override
        public IssueInfo[] newArray(int size) {
            return new IssueInfo[size];
        }
    };
}
