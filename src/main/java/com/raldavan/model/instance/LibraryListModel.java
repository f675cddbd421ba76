package com.raldavan.model.instance;

/** One library (store tab) of an organisation instance. */
public class LibraryListModel {
    private int id;
    private String name;
    private int type;
    private int sort;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSort() {
        return sort;
    }
}
