package com.raldavan.model;

public class DepartMultiModel {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    // the department wheel shows each entry by its text
    @Override
    public String toString() {
        return name;
    }
}
