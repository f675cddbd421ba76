/*
 * Carries two tag lists: free-text custom tags and CktagBean items, where CktagBean declares no
 * fields.
 */
package com.raldavan.model;

import java.util.List;

public class UserTagModel {

    private List<String> custom;
    private List<CktagBean> cktag;

    public List<String> getCustom() {
        return custom;
    }

    public List<CktagBean> getCktag() {
        return cktag;
    }

    public static class CktagBean {
    }
}
