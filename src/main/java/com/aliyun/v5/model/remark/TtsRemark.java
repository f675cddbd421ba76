/*
 * Immutable holder for the extra data of one listening log entry: an action code, a number of
 * seconds and three voice setting codes, all fixed by the constructor.
 */
package com.aliyun.v5.model.remark;

/**
 * 听书日志的附加信息：动作（1 播放 2 上一段 3 下一段 4 暂停）、秒数和语音设置
 */
public class TtsRemark {
    private final int action;
    private final int seconds;
    private final int voiceFrom;
    private final int voiceType;
    private final int voiceSpeed;

    public TtsRemark(int action, int seconds, int voiceFrom, int voiceType, int voiceSpeed) {
        this.action = action;
        this.seconds = seconds;
        this.voiceFrom = voiceFrom;
        this.voiceType = voiceType;
        this.voiceSpeed = voiceSpeed;
    }
}
