package com.raldavan.model.instance;

/** The signed-in person. */
public class UserInfoModel {
    private int userId;
    private String userName;
    private String nickname;
    private String mobile;
    private String avatar;
    private String birthday;
    private int departId;
    private int subscribeFlag;
    /** Set in the old user info; until then none, and male (the old screens' 1). */
    private String email = "";
    private int sex = 1;

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getDepartId() {
        return departId;
    }

    public void setDepartId(int departId) {
        this.departId = departId;
    }

    public String getEmail() {
        return email;
    }

    public int getSex() {
        return sex;
    }

    /** 0 until the user has been through the subscription recommendation once. */
    public int getSubscribeFlag() {
        return subscribeFlag;
    }
}
