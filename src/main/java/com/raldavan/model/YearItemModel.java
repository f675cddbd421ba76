package com.raldavan.model;

/** A year of a magazine and the number of its issues that year. */
public class YearItemModel {
    public int year;
    public int count;
}
