package com.raldavan.model;

/** An activity (campaign) the organisation runs, shown as a web page on the home screen's activities tab. */
public class ActivityStatusModel {
    private String activity_url;

    public String getActivity_url() {
        return activity_url;
    }
}
