// Stand-in for the superadapter library (not served): the row click callback of SuperAdapter.
package org.byteam.superadapter;

import android.view.View;

public interface OnItemClickListener {

    /**
     * @param itemView the row's root view
     * @param viewType the row's view type
     * @param position the row's adapter position
     */
    void onItemClick(View itemView, int viewType, int position);
}
