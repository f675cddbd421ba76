/*
 * Two fixed tab layouts for the old home. Each is three parallel arrays, where one index gives a
 * tab's title, icon and fragment class.
 */
package com.raldavan.app;

import cn.com.teldadex.R;

import com.raldavan.fragment.BoughtFragment;
import com.raldavan.fragment.MagazineStoreFragment;
import com.raldavan.fragment.TrolleyFragment;

/** The old home's tabs: A bought, store (index 1), trolley; B (compact) bought, trolley. */
public final class TabConfig {
    private TabConfig() {
    }

    /**
     * The three arrays of a layout must keep the same length and order, since they are read by the
     * same index.
     */
    public static final String[] TITLES_A = {"已购", "书城", "购物车"};
    public static final int[] ICONS_A = {R.drawable.ic_tab_bought, R.drawable.ic_tab_store, R.drawable.ic_tab_trolley};
    @SuppressWarnings("rawtypes")
    public static final Class[] CLASSES_A = {BoughtFragment.class, MagazineStoreFragment.class, TrolleyFragment.class};

    /**
     * Layout B has no store, so the trolley moves from index 2 to index 1.
     */
    public static final String[] TITLES_B = {"已购", "购物车"};
    public static final int[] ICONS_B = {R.drawable.ic_tab_bought, R.drawable.ic_tab_trolley};
    @SuppressWarnings("rawtypes")
    public static final Class[] CLASSES_B = {BoughtFragment.class, TrolleyFragment.class};
}
