// Stand-in for the superadapter library (not served): the multi-layout contract SuperAdapter asks for.
package org.byteam.superadapter;

/**
 * Tells SuperAdapter how many view types there are, which type an item has and which layout a
 * type inflates.
 */
public interface IMulItemViewType<T> {

    int getViewTypeCount();

    int getItemViewType(int position, T t);

    int getLayoutId(int viewType);
}
