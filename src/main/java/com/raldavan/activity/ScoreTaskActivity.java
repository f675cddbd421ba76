package com.raldavan.activity;

import cn.com.teldadex.R;

import com.raldavan.base.BaseFragment;
import com.raldavan.fragment.ScoreTaskFragment;

/**
 * The score tasks: what earns reading points, and the points to claim.
 */
public class ScoreTaskActivity extends CommonActivity {

    @Override
    public String getTitleText() {
        return getString(R.string.app_task_score);
    }

    @Override
    public BaseFragment createFragment() {
        return new ScoreTaskFragment();
    }
}
