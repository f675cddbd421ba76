/*
 * Builds a lazily loaded fragment whose every hook is empty: newInstance returns a fresh instance,
 * the layout id is 0 and the custom view is null, so it supplies no content of its own.
 */
package com.raldavan.voice.fragment;

import android.view.View;

import com.raldavan.base.BaseFragment;
import com.raldavan.base.BaseLazyFragment;

public class VoiceEmptyFragment extends BaseLazyFragment {

    public static BaseFragment newInstance() {
        VoiceEmptyFragment fragment = new VoiceEmptyFragment();
        return fragment;
    }

    @Override protected void setupViews() {

    }

    @Override protected void setupListeners() {

    }

    @Override protected void initData() {

    }

    @Override protected int getLayoutId() {
        return 0;
    }

    @Override protected View getCustomView() {
        return null;
    }

    @Override
    public void onLazyLoad() {

    }
}
