/*
 * Butter Knife binding that sets MagazineCatalogActivity's one list view from the layout and
 * clears it again in unbind().
 */
package com.raldavan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public class MagazineCatalogActivity_ViewBinding implements Unbinder {
  private MagazineCatalogActivity target;

  /**
   * Searches from the window's decor view, so the content view must already be set.
   */
  @UiThread
  public MagazineCatalogActivity_ViewBinding(MagazineCatalogActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MagazineCatalogActivity_ViewBinding(MagazineCatalogActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.activity_menu_listview, "field 'mListView'", ListView.class);
  }

  /**
   * Clearing target first makes a second unbind throw instead of nulling twice.
   */
  @Override
  @CallSuper
  public void unbind() {
    MagazineCatalogActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
