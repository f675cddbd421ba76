package com.raldavan.model;

// One row of the playback speed list: its label and its speed factor.
public class SettingSpeedModel {

    private String name;
    private float type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getType() {
        return type;
    }

    public void setType(float type) {
        this.type = type;
    }
}
