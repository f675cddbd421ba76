/*
 * Holds a list of ADV2 ads, read through its getter.
 */
package com.raldavan.model;

import java.util.List;

public class ADsV2 {

    private List<ADV2> ads;

    public List<ADV2> getAds() {
        return ads;
    }
}
