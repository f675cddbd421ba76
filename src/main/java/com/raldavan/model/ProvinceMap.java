package com.raldavan.model;

// A province that has newspapers.
public class ProvinceMap {

    private String name;

    public String getName() {
        return name;
    }
}
