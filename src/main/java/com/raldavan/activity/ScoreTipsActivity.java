/*
 * Supplies CommonActivity with the score-tips string as title text and a new ScoreTipsFragment
 * each time createFragment is called.
 */
package com.raldavan.activity;

import cn.com.teldadex.R;

import com.raldavan.base.BaseFragment;
import com.raldavan.fragment.ScoreTipsFragment;

public class ScoreTipsActivity extends CommonActivity {

    @Override
    public String getTitleText() {
        return getString(R.string.app_score_tips);
    }

    @Override
    public BaseFragment createFragment() {
        return new ScoreTipsFragment();
    }

}
