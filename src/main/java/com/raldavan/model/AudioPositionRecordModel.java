package com.raldavan.model;

// Where the listener got to in one audio issue; position in ms, -1 = heard to the end.
public class AudioPositionRecordModel {
    public String issueId;
    public String resourceId;
    public long position;
}
