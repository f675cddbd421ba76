package com.raldavan.model;

public class UserRoleModel {

    // "0" when nothing is bought
    public String total;
    // the old user's state: 2 may buy packages, 11 a VIP
    public int status;
    // 1 trial
    public int packagetype;
}
