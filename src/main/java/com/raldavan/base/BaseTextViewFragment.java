/*
 * Shows a block of text from the arguments bundle in a JustifyTextView. Create it through
 * newInstance, because initData reads the "content" argument and getArguments is null otherwise.
 */
package com.raldavan.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.raldavan.utils.StringUtils;
import com.raldavan.widget.JustifyTextView;

public class BaseTextViewFragment extends BaseFragment {
    @BindView(R.id.base_textview)
    JustifyTextView mBaseTextview;

    /**
     * Stores the text under the key "content", the same key initData reads back.
     */
    public static BaseTextViewFragment newInstance(@NonNull String content) {
        Bundle bundle = new Bundle();
        BaseTextViewFragment baseTextViewFragment = new BaseTextViewFragment();
        bundle.putString("content", content);
        baseTextViewFragment.setArguments(bundle);
        return baseTextViewFragment;
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected void setupListeners() {

    }

    @Override
    protected void initData() {
        String content = getArguments().getString("content");
        // Null or empty content, as judged by StringUtils.isEmpty, falls back to a placeholder
        // meaning no introduction yet.
        if (!StringUtils.isEmpty(content)) {
            mBaseTextview.setText(content);
        } else {
            mBaseTextview.setText("暂无简介");
        }
    }

    @Override

    public void onReady() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_textview_fragment;
    }

    @Override
    protected View getCustomView() {
        return null;
    }
}
