// Stand-in for the recycler adapter library lib.recycler.adapter (not served): a tap on a row.
package lib.recycler.adapter;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int viewType, int position);
}
