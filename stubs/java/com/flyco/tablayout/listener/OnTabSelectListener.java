// Stand-in for the FlycoTabLayout library (not served): the tab click callbacks.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {

    /** A tab other than the current one was clicked. */
    void onTabSelect(int position);

    /** The current tab was clicked again; nothing to do unless a caller wants it. */
    default void onTabReselect(int position) {
    }
}
