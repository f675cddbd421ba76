package com.raldavan.model;

// Result of a request that answers no data of its own; the voice-count request fills totalNum.
public class Result {

    private int totalNum;

    public int getTotalNum() {
        return totalNum;
    }
}
