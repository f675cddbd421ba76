/*
 * Page fragment used for both score ranking tabs. It only supplies the fragment_ranked_person
 * layout and loads no data, sets up no views and adds no listeners.
 */
package com.raldavan.fragment;

import android.view.View;

import cn.com.teldadex.R;

import com.raldavan.base.BaseFragment;

public class ScoreRankPersonFragment extends BaseFragment {

    @Override
    protected void initData() {
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected void setupListeners() {

    }

    @Override

    public void onReady() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ranked_person;
    }

    @Override
    protected View getCustomView() {
        return null;
    }
}
