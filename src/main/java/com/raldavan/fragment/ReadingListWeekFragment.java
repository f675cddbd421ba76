/*
 * Runs the shared rank fragment setup and then hides its score-ranking entry.
 */
package com.raldavan.fragment;

public class ReadingListWeekFragment  extends ReadingListRankCommonFragment {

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
