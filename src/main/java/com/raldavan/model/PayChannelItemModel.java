package com.raldavan.model;

/** A pay channel the purchase server offers with its packages. */
public class PayChannelItemModel {
    public int paychannel;
    public String name;
    public String url;
}
