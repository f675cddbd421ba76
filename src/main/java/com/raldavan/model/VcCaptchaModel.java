package com.raldavan.model;

// An image captcha: its id and the PNG (base64) to show.
public class VcCaptchaModel {

    private String uniqid;
    private String image;

    public String getUniqid() {
        return uniqid;
    }

    public String getImage() {
        return image;
    }
}
