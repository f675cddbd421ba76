// Stand-in for the superadapter library (not served): IMulItemViewType with the type count left open.
package org.byteam.superadapter;

/**
 * For callers that only say which type an item has and which layout a type uses; the count is
 * not needed by RecyclerView, so it is reported as 1.
 */
public abstract class SimpleMulItemViewType<T> implements IMulItemViewType<T> {

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
