/*
 * A shelf page that puts a tab strip over a ViewPager of four child resource fragments and wraps
 * them in a swipe-to-refresh view. initView reads the shelf type from the arguments and hooks the
 * refresh gesture. initData builds the child pages. Refreshing, lazy loading and hiding are all
 * forwarded to whichever child is on screen, so they depend on initData having filled resFragments
 * first. During a refresh, the child reports start, success or failure through a callback, and the
 * callback switches the spinner on or off.
 */
package com.raldavan.fragment.shelf;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.flyco.tablayout.SlidingScaleTabLayout;
import com.raldavan.adapter.FragmentArrayPagerAdapter;
import com.raldavan.base.BaseNavLazyFragment;

/**
 *
 * 书架
 */

public class BaseShelfFragment<T> extends BaseNavLazyFragment {
    /**
     * Shelf kinds passed to newInstance and stored in the arguments under "type".
     * BookShelfFragment uses these constants to build its tabs.
     */
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;
    public static final int TYPE_THIRD = 3;
    public static final int TYPE_FOURTH = 4;

    /*
               * 分类
               */
    @BindView(R.id.bookshelf_res_tabs)
    SlidingScaleTabLayout mTablayout;
    /**
     * Tab order matches resFragments index by index, so "听书" at index 3 is the voice page.
     */
    private static final String[] tabTitles = {"期刊", "图书", "报纸", "听书"};

    /*
           * 资源数据
           */
    @BindView(R.id.bookshelf_res_viewpager)
    ViewPager resViewPager;
    /**
     * Stays null until initData runs. lazyLoad, refresh and onHide index into it directly and
     * would throw if called before that.
     */
    private AbsBaseResShelfFragment[] resFragments;
    private int type;


    @BindView(R.id.srl_refresh)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The type travels in the Bundle, so it is read back in initView when the fragment's views are
     * set up.
     */
    public static BaseNavLazyFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        BaseShelfFragment<AbsBaseResShelfFragment> fragment = new BaseShelfFragment<>();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void lazyLoad() {
        resFragments[resViewPager.getCurrentItem()].lazyLoad();

    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shelf_base;
    }

    @Override
    protected void initView() {
        // Depends on the fragment having been created through newInstance. Without arguments,
        // getArguments returns null and this call throws.
        type = getArguments().getInt("type");

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    @Override
    protected View createView() {
        return null;
    }

    @Override
    protected void bindEvents() {

    }

    /**
     * 初始化分页控件
     */
    @Override
    protected void initData() {

        // The argument runs from 0 to 3, matching each page's position in the pager.
        resFragments = new AbsBaseResShelfFragment[]{
                BookResShelfFragment.newInstance(0),
                BookResShelfFragment.newInstance(1),
                BookResShelfFragment.newInstance(2),
                VoiceResShelfFragment.newInstance(3),

        };

        FragmentArrayPagerAdapter adapter = new FragmentArrayPagerAdapter(getChildFragmentManager(), resFragments);
        resViewPager.setAdapter(adapter);
        mTablayout.setViewPager(resViewPager, tabTitles);
    }

    protected void refresh() {
        // Only the current child refreshes, using this page's type. Its callback decides when the
        // spinner starts and stops.
        resFragments[resViewPager.getCurrentItem()].refreshData(type, new AbsBaseResShelfFragment.RefreshCallback() {
            @Override
            public void onRefreshStart() {
                // When the user pulls to refresh, the layout is usually already showing its
                // spinner, so it is only switched on if it is not yet visible.
                if (!swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(true);
                }
            }

            @Override
            public void onRefreshSuccess() {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onRefreshFailure() {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

    }

    @Override
    public void onHide() {
        resFragments[resViewPager.getCurrentItem()].onHide();
    }

    @Override
    public void onShow() {
        if (resViewPager != null) {
            // Only the voice page at index 3 lets the base onShow run. On the other pages the call
            // does nothing, and before binding (a null pager) it is skipped.
            if (resViewPager.getCurrentItem() == 3) {
                super.onShow();
            }
        }
    }


}
