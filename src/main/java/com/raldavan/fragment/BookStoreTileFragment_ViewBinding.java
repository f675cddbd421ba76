/*
 * Fills the fragment's three view fields from the inflated view by id, failing at once if one is
 * missing or has another type, and unbind clears them.
 */
package com.raldavan.fragment;

import android.support.annotation.ai;
import android.support.annotation.h;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public class BookStoreTileFragment_ViewBinding implements Unbinder {
    private BookStoreTileFragment target;

    @ai
    public BookStoreTileFragment_ViewBinding(BookStoreTileFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_bookstore_tile, "field 'mRecyclerView'", RecyclerView.class);
        target.mErrorContainer = Utils.findRequiredViewAsType(source, R.id.base_shelf_error_container, "field 'mErrorContainer'", LinearLayout.class);
        target.mErrorLayout = Utils.findRequiredViewAsType(source, R.id.base_shelf_takeview, "field 'mErrorLayout'", RelativeLayout.class);
    }

    @Override
    @h
    public void unbind() {
        BookStoreTileFragment target = this.target;
        // A second unbind throws, because the first one has already dropped the target reference.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mRecyclerView = null;
        target.mErrorContainer = null;
        target.mErrorLayout = null;
    }
}
