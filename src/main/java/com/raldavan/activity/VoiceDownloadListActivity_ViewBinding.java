/*
 * Binds VoiceDownloadListActivity's annotated view fields to their views by id, and nulls them
 * again in unbind.
 */
package com.raldavan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public class VoiceDownloadListActivity_ViewBinding implements Unbinder {
    private VoiceDownloadListActivity target;

    @UiThread
    public VoiceDownloadListActivity_ViewBinding(VoiceDownloadListActivity target) {
        // With no source view given, the lookup searches the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public VoiceDownloadListActivity_ViewBinding(VoiceDownloadListActivity target, View source) {
        this.target = target;

        // Each lookup requires the view to exist and have the declared type; the field name string
        // labels any failure.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'mToolbar'", Toolbar.class);
        target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.common_toolbar_title_tv, "field 'mToolbarTitle'", TextView.class);
        target.downloadListRv = Utils.findRequiredViewAsType(source, R.id.rv_voice_list, "field 'downloadListRv'", RecyclerView.class);
        target.downloadTv = Utils.findRequiredViewAsType(source, R.id.tv_voice_download, "field 'downloadTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VoiceDownloadListActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mToolbarTitle = null;
        target.downloadListRv = null;
        target.downloadTv = null;
    }
}
