package com.raldavan.model.voice;

// A followed anchor on the voice shelf.
public class AnchorInfo {

    private int record_id;

    public int getRecord_id() {
        return record_id;
    }
}
