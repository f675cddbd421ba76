/*
 * Shows a book's catalog entries as a list of their titles. newInstance packs the entries into the
 * fragment's arguments under "catalog". initData is called by the base class once the layout is
 * inflated and bound. It unpacks that list and fills a ListView through a one-line ArrayAdapter.
 */
package com.raldavan.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.teldadex.R;

import com.raldavan.model.CatalogItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalog tab of a book's page: the titles of its catalog entries, one a row.
 */
public class BaseCatalogFragment extends BaseFragment {

    public static BaseCatalogFragment newInstance(ArrayList<CatalogItemModel> items) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("catalog", items);
        BaseCatalogFragment fragment = new BaseCatalogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_catalog_fragment;
    }

    @Override
    protected View getCustomView() {
        // Returning null makes the base class's error and empty pages cover the fragment's own
        // layout.
        return null;
    }

    @Override
    protected void setupViews() {
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    protected void initData() {
        List<String> titles = new ArrayList<>();
        // Only each entry's title is kept, and rows follow the entries' order.
        for (CatalogItemModel item : getArguments().<CatalogItemModel>getParcelableArrayList("catalog")) {
            titles.add(item.title);
        }
        ListView list = (ListView) rootView.findViewById(R.id.base_catalog_list);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        // With zero entries the list hides its rows and shows the base_catalog_empty view instead.
        list.setEmptyView(rootView.findViewById(R.id.base_catalog_empty));
    }
}
