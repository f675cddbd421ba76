/*
 * Seven immutable values fixed by the constructor and serialized as the remark string of
 * AliLogHelper.logRead. They sit next to the record's own resource ids, position and read type.
 */
package com.aliyun.v5.model.remark;

/**
 * 阅读日志的附加信息：读者、机构、章节、阅读设置和本次阅读的秒数
 */
public class ResReadRemark {
    private final int userId;
    private final int orgId;
    private final String chapterId;
    private final String chapterName;
    private final int fontSize;
    private final int bgColor;
    private final int readTime;

    public ResReadRemark(int userId, int orgId, String chapterId, String chapterName, int fontSize, int bgColor, int readTime) {
        this.userId = userId;
        this.orgId = orgId;
        this.chapterId = chapterId;
        this.chapterName = chapterName;
        this.fontSize = fontSize;
        this.bgColor = bgColor;
        this.readTime = readTime;
    }
}
