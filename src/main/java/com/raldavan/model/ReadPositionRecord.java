package com.raldavan.model;

/** The page of an issue to open the image reader at (set from the catalog and on each page turn). */
public class ReadPositionRecord {
    public String issueid;
    public int page;
}
