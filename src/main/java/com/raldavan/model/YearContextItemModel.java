package com.raldavan.model;

/** An issue of a magazine's year. */
public class YearContextItemModel {
    public int issueid;
    public String issuename;
    public String path;
    public int count;
    public int start;
    public int price0;
}
