package com.raldavan.model.v5;

// Answer of a shelf record add: the record's id and token.
public class AddDataModel {

    private int record_id;
    private String record_token;

    public int getRecord_id() {
        return record_id;
    }

    public String getRecord_token() {
        return record_token;
    }
}
