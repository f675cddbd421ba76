/*
 * Builds a two-tab pager for the score ranking. initData creates the page fragments and tab
 * titles, wraps them in a TabPagerAdapter on the child fragment manager and links the TabLayout to
 * the ViewPager. Both tabs hold separate ScoreRankPersonFragment instances, titled personal and
 * weekly.
 */
package com.raldavan.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;

import com.common.adapter.TabPagerAdapter;

import cn.com.teldadex.R;

import com.raldavan.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ScoreRankDetailFragment extends BaseFragment{

    @BindView(R.id.tl_rank_detail)
    TabLayout mTablayout;
    @BindView(R.id.vp_rank_detail)
    ViewPager mViewPager;

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private TabPagerAdapter pagerAdapter;

    @Override
    protected void initData() {
        // Both lists are fields, so clearing first keeps them at two entries if initData runs
        // again.
        fragments.clear();
        fragments.add(new ScoreRankPersonFragment());
        fragments.add(new ScoreRankPersonFragment());
        titles.clear();
        titles.add("个人");
        titles.add("周榜");
        // The child fragment manager ties the pages to this fragment's lifecycle rather than the
        // activity's.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles);
        // The limit equals the page count, 2, so both pages stay created while switching tabs.
        mViewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        mViewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds tabs from the adapter's titles, so it must run after
        // setAdapter.
        mTablayout.setupWithViewPager(mViewPager);

        // Fixed mode with fill gravity splits the width evenly between the two tabs.
        mTablayout.setTabMode(TabLayout.MODE_FIXED);
        mTablayout.setTabGravity(TabLayout.GRAVITY_FILL);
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
          return R.layout.fragment_score_rank_detail;
       }

       @Override
       protected View getCustomView() {
           return null;
       }
}
