package com.raldavan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.com.teldadex.R;

import com.raldavan.config.AppContext;

/** The login screen's tabs: person, organisation, unit (in this order). */
public class LoginPagerAdapter extends FragmentPagerAdapter {
    private static final int[] TITLES = {R.string.login_tab_person, R.string.login_tab_org, R.string.login_tab_owner};
    private final Fragment[] fragments;

    public LoginPagerAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.fragments = fragments;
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
        return AppContext.context.getString(TITLES[position]);
    }
}
