/*
 * Supplies CommonActivity with the score-ranking string as title text and a fresh
 * ScoreRankFragment as the content fragment.
 */
package com.raldavan.activity;

import cn.com.teldadex.R;

import com.raldavan.base.BaseFragment;
import com.raldavan.fragment.ScoreRankFragment;

public class ScoreRankActivity extends CommonActivity {

  @Override
  public String getTitleText() {
    return getString(R.string.app_score_ranking);
  }

  @Override
  public BaseFragment createFragment() {
    return new ScoreRankFragment();
  }

}
