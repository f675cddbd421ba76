/*
 * Takes the shared rank fragment's setup and visibility handling unchanged and adds nothing of its
 * own.
 */
package com.raldavan.fragment;

public class ReadingListSeasonFragment extends ReadingListRankCommonFragment {

	@Override
	protected void setupViews() {
		super.setupViews();
	}

	@Override
	public void onVisible() {
		super.onVisible();
	}
}
