/*
 * Shows a book detail screen with a toolbar, a cover, metadata fields and a content area below
 * them. Tapping the intro label or the catalog label replaces the fragment in that area. The intro
 * label shows a text view of introText; the catalog label shows a list built from catalogItems.
 * The layout id, the absence of a header view and the left back direction are reported to the base
 * class through the overridden hooks.
 */
package com.raldavan.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.teldadex.R;

import com.raldavan.base.BaseActivity;
import com.raldavan.base.BaseCatalogFragment;
import com.raldavan.base.BaseTextViewFragment;
import com.raldavan.model.CatalogItemModel;

import java.util.ArrayList;

/**
 * 图书详情Activity
 */
public class BookIntroActivity extends BaseActivity {

    @BindView(R.id.common_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.common_toolbar_title_tv)
    TextView mTvTitle;
    @BindView(R.id.bookintro_cover_iv)
    ImageView mBookintroCoverIv;
    @BindView(R.id.bookintro_title_tv)
    TextView mBookintroTitleTv;
    @BindView(R.id.bookintro_author_tv)
    TextView mBookintroAuthorTv;
    @BindView(R.id.bookintro_publisher_tv)
    TextView mBookintroPublisherTv;
    @BindView(R.id.bookintro_isbn_tv)
    TextView mBookintroIsbnTv;
    @BindView(R.id.bookintro_originalversion_tv)
    TextView mBookintroOriginalversionTv;
    @BindView(R.id.bookintro_textversion_tv)
    TextView mBookintroTextversionTv;
    @BindView(R.id.bookintro_joinshelf_tv)
    TextView mBookintroJoinshelfTv;
    @BindView(R.id.bookintro_intro_tv)
    TextView mBookintroIntroTv;
    @BindView(R.id.bookintro_catalog_tv)
    TextView mBookintroCatalogTv;
    @BindView(R.id.bookintro_content_container)
    FrameLayout mBookintroContentContainer;

    /**
     * Starts empty rather than null, so the catalog fragment always receives a list.
     */
    private ArrayList<CatalogItemModel> catalogItems = new ArrayList<>();
    private String introText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bookintro;
    }

    @Override
    protected void initData(Bundle extras) {

    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected BackDirection getBackDirection() {
        return BackDirection.LEFT;
    }

    @Override
    protected void initView() {
        // Blanks the toolbar's own title so only the separate title view mTvTitle shows text.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the up arrow. getSupportActionBar can return null, hence the check.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mTvTitle.setVisibility(View.VISIBLE);

    }

    @OnClick({R.id.bookintro_originalversion_tv, R.id.bookintro_textversion_tv, R.id.bookintro_joinshelf_tv, R.id.bookintro_intro_tv, R.id.bookintro_catalog_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bookintro_originalversion_tv:
                break;
            case R.id.bookintro_textversion_tv:
                break;
            case R.id.bookintro_joinshelf_tv:
                break;
            case R.id.bookintro_intro_tv:
                // replace removes whatever fragment the container held, so the intro and catalog
                // views alternate rather than stack. Each tap builds a new fragment instance.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.bookintro_content_container, BaseTextViewFragment.newInstance(introText))
                        .commit();
                break;
            case R.id.bookintro_catalog_tv:
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.bookintro_content_container, BaseCatalogFragment.newInstance(catalogItems))
                        .commit();
                break;
        }
    }

}
