/*
 * Extra data for a cover-click log, serialized by AliLogHelper into the record's remark string. It
 * holds the album type fixed at construction, an optional library type and name, and a list of
 * category levels built with chained setters.
 */
package com.aliyun.v5.model.remark;

import java.util.ArrayList;

/**
 * 点击资源封面日志的附加信息：专辑类型、所在书库和分类路径
 */
public class ClickResRemark {
    private final int albumType;
    private int libraryType;
    private String libraryName;
    private ArrayList<CateInfo> cateList;

    public ClickResRemark(int albumType) {
        this.albumType = albumType;
    }

    public void setLibraryType(int libraryType) {
        this.libraryType = libraryType;
    }

    public void setLibraryName(String libraryName) {
        this.libraryName = libraryName;
    }

    /**
     * The list reference is stored as given, so changes made to it before logging show up in the
     * record.
     */
    public void setCateList(ArrayList<CateInfo> cateList) {
        this.cateList = cateList;
    }

    /**
     * 分类路径中的一级
     */
    public static class CateInfo {
        private int level;
        private int cate;
        private String name;

        public CateInfo setLevel(int level) {
            this.level = level;
            return this;
        }

        public CateInfo setCate(int cate) {
            this.cate = cate;
            return this;
        }

        public CateInfo setName(String name) {
            this.name = name;
            return this;
        }
    }
}
