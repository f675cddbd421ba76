/*
 * Connects VoiceAnchorFollowFragment's four view fields (list, error container, error layout and
 * refresh layout) to views found by id in the inflated layout, and nulls them on unbind.
 */
package com.raldavan.fragment.shelf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public class VoiceAnchorFollowFragment_ViewBinding implements Unbinder {
    private VoiceAnchorFollowFragment target;

    @UiThread
    public VoiceAnchorFollowFragment_ViewBinding(VoiceAnchorFollowFragment target, View source) {
        this.target = target;

        // Each lookup throws, naming the field, when the id is absent or the view has another
        // class, so base_shelf_voice_layout must contain all four ids with these types.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rlv_voice_shelf, "field 'mRecyclerView'", RecyclerView.class);
        target.mErrorContainer = Utils.findRequiredViewAsType(source, R.id.base_shelf_error_container, "field 'mErrorContainer'", LinearLayout.class);
        target.mErrorLayout = Utils.findRequiredViewAsType(source, R.id.base_shelf_takeview, "field 'mErrorLayout'", RelativeLayout.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VoiceAnchorFollowFragment target = this.target;
        // Unbinding twice fails, since the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields drops the fragment's references to the destroyed view hierarchy.
        target.mRecyclerView = null;
        target.mErrorContainer = null;
        target.mErrorLayout = null;
        target.swipeRefreshLayout = null;
    }
}
