package com.raldavan.model;

/** The page of an issue to open the image reader at (set from the catalog). */
public class ReadPositionRecord {
    public String issueid;
    public int page;
}
