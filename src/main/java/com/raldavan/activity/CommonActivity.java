/*
 * Base for screens made of a toolbar and a single fragment. Subclasses supply the fragment through
 * createFragment and the title through getTitleText. initView sets up the toolbar with an up
 * arrow, and the fragment is added only when the container is still empty.
 */
package com.raldavan.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.raldavan.base.BaseActivity;
import com.raldavan.base.BaseFragment;

/**
 * A screen made of the toolbar with its title and one fragment; subclasses give both.
 */
public abstract class CommonActivity extends BaseActivity {
    Toolbar mToolbar;
    TextView mToolbarTitle;

    /**
     * Called only when the container holds no fragment, so it may not be called at all after the
     * activity is recreated.
     */
    public abstract BaseFragment createFragment();

    public abstract String getTitleText();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common;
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
        mToolbar.setTitle("");
        mToolbarTitle.setText(getTitleText());
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // After recreation, such as a rotation, the FragmentManager restores the earlier fragment
        // into the container; adding again would stack a second copy on top.
        if (getSupportFragmentManager().findFragmentById(R.id.common_fragment_container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.common_fragment_container, createFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen instead of navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
