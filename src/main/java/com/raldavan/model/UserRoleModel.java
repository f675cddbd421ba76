package com.raldavan.model;

public class UserRoleModel {

    // "0" when nothing is bought
    public String total;
}
