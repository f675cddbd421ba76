/*
 * Seven immutable values set once in the constructor and serialized as the remark of
 * AliLogHelper's album download log. They sit alongside the log's own resource fields, which hold
 * the album, resource and issue ids.
 */
package com.aliyun.v5.model.remark;

/**
 * 资源日志的附加信息：音频所出自的资源和专辑
 */
public class ResBaseRemark {
    private final int resourceType;
    private final String resourceId;
    private final String issueId;
    private final int articleId;
    private final int announcerType;
    private final int source;
    private final int albumType;

    public ResBaseRemark(int resourceType, String resourceId, String issueId, int articleId, int announcerType, int source, int albumType) {
        this.resourceType = resourceType;
        this.resourceId = resourceId;
        this.issueId = issueId;
        this.articleId = articleId;
        this.announcerType = announcerType;
        this.source = source;
        this.albumType = albumType;
    }
}
