package com.raldavan.model;

// How long a sent SMS code stays valid, in seconds.
public class ExpireTime {

    private int expireTime;

    public int getExpireTime() {
        return expireTime;
    }
}
