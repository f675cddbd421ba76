/*
 * Binds the views of a ScoreTipsFragment to its annotated fields and clears them again. The
 * constructor looks up the swipe layout and content layout by id in the given root; unbind sets
 * both fields to null and drops the fragment reference.
 */
package com.raldavan.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public class ScoreTipsFragment_ViewBinding implements Unbinder {
    private ScoreTipsFragment target;

    @UiThread
    public ScoreTipsFragment_ViewBinding(ScoreTipsFragment target, View source) {
        this.target = target;

        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_task_score_tips, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'mContentLayout'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ScoreTipsFragment target = this.target;
        // Calling unbind twice throws, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSwipeRefreshLayout = null;
        target.mContentLayout = null;
    }
}
