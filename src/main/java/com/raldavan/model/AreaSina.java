package com.raldavan.model;

// Where the device is, as the IP location service answers it.
public class AreaSina {

    private String province;

    public String getProvince() {
        return province;
    }
}
