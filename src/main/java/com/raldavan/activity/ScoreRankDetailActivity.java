/*
 * Screen that places ScoreRankDetailFragment inside the CommonActivity shell and gives it a fixed
 * season title.
 */
package com.raldavan.activity;

import com.raldavan.base.BaseFragment;
import com.raldavan.fragment.ScoreRankDetailFragment;

//积分榜（个人、周榜）
public class ScoreRankDetailActivity extends CommonActivity{
    @Override
    public BaseFragment createFragment() {
        return new ScoreRankDetailFragment();
    }

    @Override
    public String getTitleText() {
        return "S1赛季";
    }
}
