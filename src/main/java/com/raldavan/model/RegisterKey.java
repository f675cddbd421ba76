package com.raldavan.model;

public class RegisterKey {

    // the pending registration, completed by uc/registerStep2
    private String to;

    public String getTo() {
        return to;
    }
}
