/*
 * Reuses ReadingListRankCommonFragment, hiding its score entry once the parent has built its
 * views.
 */
package com.raldavan.fragment;

public class ReadingListDayFragment extends ReadingListRankCommonFragment {

    @Override
    protected void setupViews() {
        super.setupViews();
        super.hideScoreEntry();
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }
}
