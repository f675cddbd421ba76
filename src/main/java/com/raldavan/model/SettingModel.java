/*
 * Holds a row's label, an int type and a checked flag; all three have setters, so a list can
 * update its rows in place.
 */
package com.raldavan.model;

// One row of a settings list (sleep timer, download choice, ...).
public class SettingModel {

    private String name;
    private int type;
    private boolean check;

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

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
