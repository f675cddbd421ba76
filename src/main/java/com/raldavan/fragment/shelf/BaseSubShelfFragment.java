/*
 * Shows one kind of shelf, chosen by the "type" argument, as a row of tabs over a ViewPager, with
 * one child page for each resource library that FusionField reports as enabled. lazyLoad builds
 * tabTitles and subFragments as parallel arrays in a fixed order. The pager's current index picks
 * the child that receives visibility callbacks and pull-to-refresh reloads. A refresh calls that
 * child's loadData with shelfType and drives the spinner from its listener. Tab titles double as
 * keys for the resource codes used in click logging and getCurrentTabType.
 */
package com.raldavan.fragment.shelf;

import android.os.Bundle;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.aliyun.v5.AliLogHelper;
import com.aliyun.v5.model.remark.ClickTabRemark;
import com.flyco.tablayout.SlidingScaleTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.raldavan.adapter.ShelfPagerAdapter;
import com.raldavan.base.BaseFragment2;
import com.raldavan.config.AppHelper;
import com.raldavan.config.FusionField;

import java.util.LinkedHashSet;
import java.util.Set;

public class BaseSubShelfFragment<T> extends BaseFragment2 {

    /**
     * 要加载的数据类型
     */
    private int shelfType;

    /**
     * 收藏资源
     */
    public static final int TYPE_COLLECTION = 1;

    /**
     * 最近阅读
     */
    public static final int TYPE_RECORD = 2;

    /**
     * 关注
     */
    public static final int TYPE_FOLLOW = 3;

    /**
     * 已下载
     */
    public static final int TYPE_DOWNLOAD = 4;

    /**
     * Parallel to subFragments: tabTitles[i] labels subFragments[i]. Both stay null until lazyLoad
     * runs, which the visibility and refresh methods check for.
     */
    private String[] tabTitles;
    private BaseShelfFragment[] subFragments;

    @BindView(R.id.srl_refresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.bookshelf_res_viewpager)
    ViewPager resViewPager;
    @BindView(R.id.bookshelf_res_tabs)
    SlidingScaleTabLayout mTablayout;

    /**
     * 根据书架类型创建实例
     */
    public static BaseFragment2 newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        BaseSubShelfFragment fragment = new BaseSubShelfFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shelf_base;
    }

    @Override
    protected View createView() {
        return null;
    }

    @Override
    protected void initView() {
        // getArguments() is non-null only when the fragment was built through newInstance.
        shelfType = getArguments().getInt("type");
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshCurrentPage();
            }
        });
    }

    @Override
    protected void lazyLoad() {
        // LinkedHashSet keeps insertion order, so titles and fragments come out in the same
        // magazine, book, paper, listen order and stay aligned by index.
        final Set<String> listTabTitles = new LinkedHashSet<>();
        final Set<BaseShelfFragment> listSubFragments = new LinkedHashSet<>();

        if (FusionField.showMagazineLibrary()) {
            // 杂志 tab
            listTabTitles.add(AppHelper.appContext.getString(R.string.bookstore_type_magazine));
            listSubFragments.add(BookResShelfFragment.newInstance(0));
        }

        if (FusionField.showBookLibrary()) {
            // 图书 tab
            listTabTitles.add(AppHelper.appContext.getString(R.string.bookstore_type_book));
            listSubFragments.add(BookResShelfFragment.newInstance(1));
        }

        if (FusionField.showPaperLibrary()) {
            // 报纸 tab
            listTabTitles.add(AppHelper.appContext.getString(R.string.bookstore_type_paper));
            listSubFragments.add(BookResShelfFragment.newInstance(2));
        }

        if (FusionField.showListenerLibrary()) {
            // 听书
            listTabTitles.add(AppHelper.appContext.getString(R.string.bookstore_type_listen));
            listSubFragments.add(VoiceResShelfFragment.newInstance(3));
        }

        tabTitles = listTabTitles.toArray(new String[0]);
        subFragments = listSubFragments.toArray(new BaseShelfFragment[0]);

        // 如果tab 为 0，说明没有开启任何资源库，不构建页面
        if (tabTitles.length == 0) {
            return;
        }

        // 构建 viewPager
        ShelfPagerAdapter pagerAdapter = new ShelfPagerAdapter(getChildFragmentManager(), subFragments);
        resViewPager.setAdapter(pagerAdapter);
        mTablayout.setViewPager(resViewPager, tabTitles);

        mTablayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void a(int position) {

            }

            @Override
            public void b(int position) {
                try {
                    // The defaults equal the collection case, so a shelfType outside 1 to 4 is
                    // logged as a collection.
                    int battlefieldId = 6520;
                    String detail = "";
                    int remark = 0;
                    switch (shelfType) {
                        case TYPE_COLLECTION:
                            battlefieldId = 6520;
                            remark = 0;
                            detail = AppHelper.appContext.getString(R.string.str_shelf_collection);
                            break;

                        case TYPE_RECORD:
                            battlefieldId = 6519;
                            remark = 1;
                            detail = AppHelper.appContext.getString(R.string.str_shelf_record);
                            break;

                        case TYPE_FOLLOW:
                            battlefieldId = 6544;
                            remark = 2;
                            detail = AppHelper.appContext.getString(R.string.str_shelf_follow);
                            break;

                        case TYPE_DOWNLOAD:
                            battlefieldId = 6521;
                            remark = 3;
                            detail = AppHelper.appContext.getString(R.string.str_shelf_download);
                            break;
                    }

                    int resType;
                    // Same title-to-code table as getCurrentTabType: listen gives 19, book 3,
                    // paper 2, and magazine or any other title gives 1.
                    String tabTitle = tabTitles[position];
                    if (tabTitle.equals(AppHelper.appContext.getString(R.string.bookstore_type_magazine))) {
                        resType = 1;
                    } else if (tabTitle.equals(AppHelper.appContext.getString(R.string.bookstore_type_book))) {
                        resType = 3;
                    } else if (tabTitle.equals(AppHelper.appContext.getString(R.string.bookstore_type_paper))) {
                        resType = 2;
                    } else if (tabTitle.equals(AppHelper.appContext.getString(R.string.bookstore_type_listen))) {
                        resType = 19;
                    } else {
                        resType = 1;
                    }

                    AliLogHelper.getInstance().logClickShelfTab(battlefieldId, resType, new ClickTabRemark(remark, detail));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onFirstVisible() {

    }

    @Override
    public void onVisible() {
        // Nothing to forward before lazyLoad has run or when no library is enabled.
        if (subFragments == null || subFragments.length == 0) {
            return;
        }

        // Only the page the pager currently shows is told; the other children get no callback.
        final int index = resViewPager.getCurrentItem();
        subFragments[index].onVisible();
    }

    @Override
    public void onFragmentResume() {
        // The base class's resume handling runs only while the listen tab is selected and is
        // skipped on every other tab.
        if (resViewPager == null || tabTitles == null || tabTitles.length == 0) {
            return;
        }
        final String tabTitle = tabTitles[resViewPager.getCurrentItem()];
        if (tabTitle.equals(AppHelper.appContext.getString(R.string.bookstore_type_listen))) {
            super.onFragmentResume();
        }
    }

    @Override
    public void onInvisible() {
        if (subFragments == null || subFragments.length == 0) {
            return;
        }

        final int index = resViewPager.getCurrentItem();
        subFragments[index].onInvisible();
    }

    /**
     * 获取当前tab选中的资源类型
     */
    public int getCurrentTabType() {
        final String tabTitle = tabTitles[mTablayout.getCurrentTab()];
        // The default of 1 covers a title that matches none of the four libraries.
        int type = 1;
        if (tabTitle.equals(AppHelper.appContext.getString(R.string.bookstore_type_magazine))) {
            type = 1;
        } else if (tabTitle.equals(AppHelper.appContext.getString(R.string.bookstore_type_book))) {
            type = 3;
        } else if (tabTitle.equals(AppHelper.appContext.getString(R.string.bookstore_type_paper))) {
            type = 2;
        } else if (tabTitle.equals(AppHelper.appContext.getString(R.string.bookstore_type_listen))) {
            type = 19;
        }
        return type;
    }

    /**
     * 刷新内容
     */
    protected void refreshCurrentPage() {
        // With no pages, the spinner started by the swipe gesture is stopped at once, or it would
        // keep spinning.
        if (subFragments == null || subFragments.length == 0) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        final int index = resViewPager.getCurrentItem();
        // The current child reloads data for this shelf type; onPrepare shows the spinner and
        // onFinish and onSuccess hide it, each guarded by the layout's own h() check.
        subFragments[index].loadData(shelfType, new BaseShelfFragment.ShelfLoadListener() {
            @Override
            public void onPrepare() {
                if (!swipeRefreshLayout.h()) {
                    swipeRefreshLayout.setRefreshing(true);
                }
            }

            @Override
            public void onFinish() {
                if (swipeRefreshLayout.h()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess() {
                if (swipeRefreshLayout.h()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }
}
