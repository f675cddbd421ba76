package com.raldavan.model;

public class SkinModel {

    private int id;
    // URL of the skin package
    private String file;

    public int getId() {
        return id;
    }

    public String getFile() {
        return file;
    }
}
