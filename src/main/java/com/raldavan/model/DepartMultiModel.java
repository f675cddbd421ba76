package com.raldavan.model;

public class DepartMultiModel {

    private int id;
    private String name;
    // 0 for a top department
    private int parentId;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }

    // the department wheel shows each entry by its text
    @Override
    public String toString() {
        return name;
    }
}
