package com.raldavan.tasks;

import com.aliyun.v5.AliLogHelper;
import com.aliyun.v5.model.remark.ResReadHeartRemark;
import com.raldavan.config.AppConfig2;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

/**
 * The listening heartbeat: while an issue plays, one record of it goes to the cloud log each
 * minute, as the readers do for reading.
 */
public class PlayRecordService {
    private static final long INTERVAL_SECONDS = 60;
    /** Read type of a listening record (the EPUB reader logs 3). */
    private static final int READ_TYPE_LISTEN = 5;

    public static Observable<Long> getPositionObservable() {
        return Observable.interval(INTERVAL_SECONDS, INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    public static Action1<Long> createPositionAction(final String resourceId, final int resourceType, final String issueId) {
        return new Action1<Long>() {
            @Override
            public void call(Long tick) {
                AliLogHelper.getInstance().logReadHeart(resourceType, resourceId, issueId, String.valueOf((tick + 1) * INTERVAL_SECONDS),
                        READ_TYPE_LISTEN, new ResReadHeartRemark(AppConfig2.getUserId(), AppConfig2.getInstanceId()));
            }
        };
    }
}
