/*
 * Wraps one colour value, kept as the string received.
 */
package com.raldavan.model;

public class SkinColorModel {

    private String color;

    public String getColor() {
        return color;
    }
}
