/*
 * Immutable user and organisation ids, sent as the remark of a reading heartbeat log.
 */
package com.aliyun.v5.model.remark;

/**
 * 阅读心跳日志的附加信息
 */
public class ResReadHeartRemark {
    private final int userId;
    private final int orgId;

    public ResReadHeartRemark(int userId, int orgId) {
        this.userId = userId;
        this.orgId = orgId;
    }
}
