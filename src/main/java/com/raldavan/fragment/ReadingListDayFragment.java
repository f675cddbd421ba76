package com.raldavan.fragment;

public class ReadingListDayFragment extends ReadingListRankCommonFragment {

    @Override
    protected void initViewsAndAction() {
        super.initViewsAndAction();
        super.hideScoreEntry();
    }

    @Override
    public void loadData() {
        super.loadData();
    }
}
