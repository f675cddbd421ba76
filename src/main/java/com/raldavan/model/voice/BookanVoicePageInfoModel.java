package com.raldavan.model.voice;

import java.util.ArrayList;
import java.util.List;

// Paging of the voice list handed to the player: current page (limit), total, page count, order,
// page labels; latest-magazine lists are paged by tag ids instead of by album.
public class BookanVoicePageInfoModel {
    private int limit;
    private int count;
    private int pageCount;
    private int order;
    private List<String> mPages = new ArrayList<>();
    private boolean magazineLatest;
    private String tagIds;

    public int getLimit() {
        return limit;
    }

    public BookanVoicePageInfoModel setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public int getCount() {
        return count;
    }

    public BookanVoicePageInfoModel setCount(int count) {
        this.count = count;
        return this;
    }

    public BookanVoicePageInfoModel setPageCount(int pageCount) {
        this.pageCount = pageCount;
        return this;
    }

    public BookanVoicePageInfoModel setOrder(int order) {
        this.order = order;
        return this;
    }

    public List<String> getmPages() {
        return mPages;
    }

    public BookanVoicePageInfoModel setmPages(List<String> mPages) {
        this.mPages = mPages;
        return this;
    }

    public boolean isMagazineLatest() {
        return magazineLatest;
    }

    public String getTagIds() {
        return tagIds;
    }
}
