/*
 * Serves a caller-supplied list of fragments as pages and titles each page with the library at the
 * same index.
 */
package com.raldavan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.raldavan.model.instance.LibraryListModel;

import java.util.List;

/**
 * The store's library pages; page i is titled with library i's name.
 */
public class LibraryPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;
    private final List<LibraryListModel> libraries;

    public LibraryPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<LibraryListModel> libraries) {
        super(fm);
        this.fragments = fragments;
        this.libraries = libraries;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The page count follows fragments, not libraries. With three fragments and two libraries,
        // page 2 gets an empty title instead of an out-of-range error.
        return position < libraries.size() ? libraries.get(position).getName() : "";
    }
}
