package com.raldavan.model;

/** One behaviour record of the old screens: page, action, value and time. */
public class LogModel {
    public int page;
    public String action;
    public String value;
    public long time;

    @Override
    public String toString() {
        return time + "\t" + page + "\t" + action + "\t" + value;
    }
}
