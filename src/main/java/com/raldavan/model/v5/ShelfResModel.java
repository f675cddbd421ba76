/*
 * One shelf cell, backed by either a server issue or a local download. issueInfo is read through a
 * getter, while downloadItemModel is a public field with only a setter.
 */
package com.raldavan.model.v5;

import com.raldavan.model.DownloadItemModel;
import com.raldavan.model.IssueInfo;

// One shelf cell: a server item or a local download.
public class ShelfResModel {

    private IssueInfo issueInfo;
    public DownloadItemModel downloadItemModel;

    public IssueInfo getIssueInfo() {
        return issueInfo;
    }

    public void setIssueInfo(IssueInfo issueInfo) {
        this.issueInfo = issueInfo;
    }

    public void setDownloadItemModel(DownloadItemModel downloadItemModel) {
        this.downloadItemModel = downloadItemModel;
    }
}
