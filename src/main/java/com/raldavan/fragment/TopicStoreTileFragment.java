/*
 * A lazily loaded fragment that inflates the shared store tile layout and turns on its options
 * menu. When initData runs it reads the instance base record from AppConfig2 and passes it to
 * checkTopic, while refreshData only re-reads the record.
 */
package com.raldavan.fragment;

import android.view.View;

import cn.com.teldadex.R;

import com.raldavan.base.BaseLazyFragment;
import com.raldavan.config.AppConfig2;
import com.raldavan.model.InstanceInfo;

public class TopicStoreTileFragment extends BaseLazyFragment{


    private InstanceInfo.InstanceInfoBean.BaseBean baseBean;

    @Override
    public void onLazyLoad() {

    }

    public static TopicStoreTileFragment newInstance() {
        return new TopicStoreTileFragment();
    }

    @Override
    protected int getLayoutId() {
        setHasOptionsMenu(true);
        return R.layout.fragment_store_tile_common;
    }


    @Override
    protected void setupViews() {
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    protected void initData() {
        // The record is read before checkTopic because checkTopic calls getTopic on it straight
        // away, so a null record would throw there.
        baseBean = AppConfig2.getInstanceBase();
        checkTopic();

    }

    @Override
    public void refreshData() {
        baseBean = AppConfig2.getInstanceBase();
    }

    @Override
    public void onInvisible() {

    }

    @Override
    protected View getCustomView() {
        return null;
    }

    private void checkTopic() {
        if (baseBean.getTopic() == 0) {
        }
    }
}
