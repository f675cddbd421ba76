/*
 * Binds the activity's list view from its layout and clears the field again on unbind. The
 * one-argument constructor binds against the window's decor view.
 */
package com.raldavan.activity;

import android.view.View;
import android.widget.ListView;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public class EpubCatalogActivity_ViewBinding implements Unbinder {
    private EpubCatalogActivity target;

    @UiThread
    public EpubCatalogActivity_ViewBinding(EpubCatalogActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EpubCatalogActivity_ViewBinding(EpubCatalogActivity target, View source) {
        this.target = target;

        // Throws if the layout has no activity_menu_listview of type ListView.
        target.mListView = Utils.findRequiredViewAsType(source, R.id.activity_menu_listview, "field 'mListView'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EpubCatalogActivity target = this.target;
        // A second unbind call fails instead of running silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListView = null;
    }
}
