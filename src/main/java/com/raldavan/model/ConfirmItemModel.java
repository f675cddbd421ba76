package com.raldavan.model;

/** The purchase server's answer to a payment confirmation. */
public class ConfirmItemModel {
    public String orderno;
    // 1 paid
    public int orderstatus;
}
