package com.raldavan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.com.teldadex.R;

/** The login screen's tabs: person, organisation, unit (in this order). */
public class LoginPagerAdapter extends FragmentPagerAdapter {
    private static final int[] TITLES = {R.string.login_tab_person, R.string.login_tab_org, R.string.login_tab_owner};

    public LoginPagerAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm, fragments, TITLES);
    }
}
