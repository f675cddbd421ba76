/*
 * Connects BookIntroActivity's fields to views in its layout and routes clicks on five labels to
 * the activity's onClick. For each clickable label, it looks the view up, casts it into the field,
 * keeps a private reference and sets a debouncing listener. Fields without clicks are found and
 * type-checked in one call. unbind nulls every field, then uses the kept references to detach the
 * listeners before dropping them. The target field is the only guard, so once it is null a further
 * unbind throws.
 */
package com.raldavan.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public class BookIntroActivity_ViewBinding implements Unbinder {
  private BookIntroActivity target;

  /**
   * Kept so unbind can remove the click listeners it set, because the activity's matching fields
   * are nulled first.
   */
  private View originalVersionView;
  private View textVersionView;
  private View joinShelfView;
  private View introView;
  private View catalogView;

  @UiThread
  public BookIntroActivity_ViewBinding(BookIntroActivity target) {
    // The one-argument form searches from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookIntroActivity_ViewBinding(final BookIntroActivity target, View source) {
    this.target = target;

    target.mBookintroCoverIv = Utils.findRequiredViewAsType(source, R.id.bookintro_cover_iv, "field 'mBookintroCoverIv'", ImageView.class);
    target.mBookintroTitleTv = Utils.findRequiredViewAsType(source, R.id.bookintro_title_tv, "field 'mBookintroTitleTv'", TextView.class);
    target.mBookintroAuthorTv = Utils.findRequiredViewAsType(source, R.id.bookintro_author_tv, "field 'mBookintroAuthorTv'", TextView.class);
    target.mBookintroPublisherTv = Utils.findRequiredViewAsType(source, R.id.bookintro_publisher_tv, "field 'mBookintroPublisherTv'", TextView.class);
    target.mBookintroIsbnTv = Utils.findRequiredViewAsType(source, R.id.bookintro_isbn_tv, "field 'mBookintroIsbnTv'", TextView.class);
    // Fetched untyped first because the same view serves both the field and the click listener.
    // The failure message names both, so a missing id points at the field and the method.
    View view = Utils.findRequiredView(source, R.id.bookintro_originalversion_tv, "field 'mBookintroOriginalversionTv' and method 'onClick'");
    // castView throws if the view found is not a TextView.
    target.mBookintroOriginalversionTv = Utils.castView(view, R.id.bookintro_originalversion_tv, "field 'mBookintroOriginalversionTv'", TextView.class);
    originalVersionView = view;
    // A debouncing listener ignores clicks that arrive in quick succession, so a double tap does
    // not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All five labels share onClick, which tells them apart by view id.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bookintro_textversion_tv, "field 'mBookintroTextversionTv' and method 'onClick'");
    target.mBookintroTextversionTv = Utils.castView(view, R.id.bookintro_textversion_tv, "field 'mBookintroTextversionTv'", TextView.class);
    textVersionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bookintro_joinshelf_tv, "field 'mBookintroJoinshelfTv' and method 'onClick'");
    target.mBookintroJoinshelfTv = Utils.castView(view, R.id.bookintro_joinshelf_tv, "field 'mBookintroJoinshelfTv'", TextView.class);
    joinShelfView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bookintro_intro_tv, "field 'mBookintroIntroTv' and method 'onClick'");
    target.mBookintroIntroTv = Utils.castView(view, R.id.bookintro_intro_tv, "field 'mBookintroIntroTv'", TextView.class);
    introView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bookintro_catalog_tv, "field 'mBookintroCatalogTv' and method 'onClick'");
    target.mBookintroCatalogTv = Utils.castView(view, R.id.bookintro_catalog_tv, "field 'mBookintroCatalogTv'", TextView.class);
    catalogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The content container and the toolbar views have no click handler, so a single typed lookup
    // is enough.
    target.mBookintroContentContainer = Utils.findRequiredViewAsType(source, R.id.bookintro_content_container, "field 'mBookintroContentContainer'", FrameLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.common_toolbar_title_tv, "field 'mTvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookIntroActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBookintroCoverIv = null;
    target.mBookintroTitleTv = null;
    target.mBookintroAuthorTv = null;
    target.mBookintroPublisherTv = null;
    target.mBookintroIsbnTv = null;
    target.mBookintroOriginalversionTv = null;
    target.mBookintroTextversionTv = null;
    target.mBookintroJoinshelfTv = null;
    target.mBookintroIntroTv = null;
    target.mBookintroCatalogTv = null;
    target.mBookintroContentContainer = null;
    target.mToolbar = null;
    target.mTvTitle = null;

    // Clearing the listeners releases the anonymous classes, which capture the activity as target,
    // so the views stop referencing it.
    originalVersionView.setOnClickListener(null);
    originalVersionView = null;
    textVersionView.setOnClickListener(null);
    textVersionView = null;
    joinShelfView.setOnClickListener(null);
    joinShelfView = null;
    introView.setOnClickListener(null);
    introView = null;
    catalogView.setOnClickListener(null);
    catalogView = null;
  }
}
