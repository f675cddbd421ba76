/*
 * Binds the views of a ScoreTaskFragment to its annotated fields and clears them again. The
 * constructor looks up each required view by id in the given root and assigns it to the fragment;
 * unbind sets those fields to null and drops the fragment reference.
 */
package com.raldavan.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public class ScoreTaskFragment_ViewBinding implements Unbinder {
    private ScoreTaskFragment target;

    @UiThread
    public ScoreTaskFragment_ViewBinding(ScoreTaskFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when an id is missing or of the wrong type, and the quoted
        // field name is used in that error.
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_task_score, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mErrorContainer = Utils.findRequiredViewAsType(source, R.id.base_shelf_error_container, "field 'mErrorContainer'", LinearLayout.class);
        target.mErrorLayout = Utils.findRequiredViewAsType(source, R.id.base_shelf_takeview, "field 'mErrorLayout'", RelativeLayout.class);
        target.mTaskExpandableListView = Utils.findRequiredViewAsType(source, R.id.elv_task_list, "field 'mTaskExpandableListView'", ExpandableListView.class);
        target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTextView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ScoreTaskFragment target = this.target;
        // A second call to unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSwipeRefreshLayout = null;
        target.mErrorContainer = null;
        target.mErrorLayout = null;
        target.mTaskExpandableListView = null;
        target.mTitleTextView = null;
    }
}
