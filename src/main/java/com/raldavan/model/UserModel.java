package com.raldavan.model;

/** The old login's user. */
public class UserModel {
    public int userid;
    public String username;
    public String phonenum;
    public String nick;
    public String age;
    public String email;
    public String level;
    public String assets;
    // 1 male, 2 female
    public int sex;
}
