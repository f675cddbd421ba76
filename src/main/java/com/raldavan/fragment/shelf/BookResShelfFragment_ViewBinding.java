/*
 * Butter Knife binding for BookResShelfFragment: it fills the error container, error layout, list,
 * operator bar and select label, and sends clicks on the select, cancel and delete views to the
 * single method bottomClick. bottomClick must therefore tell them apart by the view passed in.
 * DebouncingOnClickListener ignores rapid repeat clicks, and the three clickable views are kept so
 * unbind() can take their listeners off.
 */
package com.raldavan.fragment.shelf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public class BookResShelfFragment_ViewBinding implements Unbinder {
    private BookResShelfFragment target;

    /**
     * Kept only so unbind() can remove the listeners; each listener captures target, so listeners
     * left attached would keep the fragment reachable from its views.
     */
    private View selectView;
    private View cancelView;
    private View deleteView;

    @UiThread
    public BookResShelfFragment_ViewBinding(final BookResShelfFragment target, View source) {
        this.target = target;

        target.mErrorContainer = Utils.findRequiredViewAsType(source, R.id.base_shelf_error_container, "field 'mErrorContainer'", LinearLayout.class);
        target.mErrorLayout = Utils.findRequiredViewAsType(source, R.id.base_shelf_takeview, "field 'mErrorLayout'", RelativeLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.base_shelf_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
        target.mOperatorContainer = Utils.findRequiredViewAsType(source, R.id.base_shelf_operator_container, "field 'mOperatorContainer'", RelativeLayout.class);
        View view;
        // The select view is both a field and a click source; the description string names both
        // for the error thrown when the view is missing.
        view = Utils.findRequiredView(source, R.id.base_shelf_operator_select, "field 'mOperatorSelect' and method 'bottomClick'");
        target.mOperatorSelect = Utils.castView(view, R.id.base_shelf_operator_select, "field 'mOperatorSelect'", TextView.class);
        selectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.bottomClick(v);
            }
        });
        // Cancel and delete are looked up only for their clicks and are not stored in the
        // fragment.
        cancelView = Utils.findRequiredView(source, R.id.base_shelf_operator_cancel, "method 'bottomClick'");
        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.bottomClick(v);
            }
        });
        deleteView = Utils.findRequiredView(source, R.id.base_shelf_operator_delete, "method 'bottomClick'");
        deleteView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.bottomClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BookResShelfFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mErrorContainer = null;
        target.mErrorLayout = null;
        target.mRecyclerView = null;
        target.mOperatorContainer = null;
        target.mOperatorSelect = null;

        // Reached only on the first unbind(), so these views are still set when their listeners
        // are removed.
        selectView.setOnClickListener(null);
        selectView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
        deleteView.setOnClickListener(null);
        deleteView = null;
    }
}
