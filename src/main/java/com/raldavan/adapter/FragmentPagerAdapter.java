package com.raldavan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.com.teldadex.R;

import com.raldavan.config.AppContext;

/** The shelf's tabs: collection, recent reads, downloads (in this order); also pages of fixed titles for others. */
public class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    private static final int[] TITLES = {R.string.str_shelf_collection, R.string.str_shelf_record, R.string.str_shelf_download};
    private final Fragment[] fragments;
    private final int[] titles;

    public FragmentPagerAdapter(FragmentManager fm, Fragment[] fragments) {
        this(fm, fragments, TITLES);
    }

    /** Pages whose titles are these string resources, one per fragment. */
    protected FragmentPagerAdapter(FragmentManager fm, Fragment[] fragments, int[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return AppContext.context.getString(titles[position]);
    }
}
