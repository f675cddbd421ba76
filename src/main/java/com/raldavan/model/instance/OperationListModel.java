package com.raldavan.model.instance;

/** One right of an organisation instance, e.g. right "departneed" with value 1. */
public class OperationListModel {
    private String right;
    private int value;

    public String getRight() {
        return right;
    }

    public int getValue() {
        return value;
    }
}
