/*
 * The top-level "my bookshelf" page: a tab strip over a pager with four child pages, three
 * BaseShelfFragment instances and a VoiceAnchorFollowFragment. The fragment registers with
 * EventBus when its view is set up and unregisters when the view is destroyed. While registered,
 * each home tab change event re-shows the current page. initData builds the pager, and lazyLoad
 * forwards to the child page on screen.
 */
package com.raldavan.fragment.shelf;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.flyco.tablayout.SlidingScaleTabLayout;
import com.raldavan.adapter.FragmentArrayPagerAdapter;
import com.raldavan.base.BaseNavLazyFragment;
import com.raldavan.event.HomeTabChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的书架
 *
 */
public class BookShelfFragment extends BaseNavLazyFragment {
    /*
     * tab
     */
    @BindView(R.id.bookshelf_pager_tabs)
    SlidingScaleTabLayout mTablayout;
    @BindView(R.id.bookshelf_pager)
    ViewPager mViewPager;

    /**
     * These titles line up index by index with the childFragments array built in setupPager.
     */
    private static final String[] tabTitles = {"订阅收藏", "最近浏览", "我的关注", "我的下载"};
    /**
     * Filled in setupPager. lazyLoad checks it for null, but onHomeTabChange depends on the try
     * block instead.
     */
    private BaseNavLazyFragment[] childFragments;

    public static BookShelfFragment newInstance() {
        return new BookShelfFragment();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bookshelf;
    }

    @Override
    protected View createView() {
        return null;
    }

    @Override
    protected void bindEvents() {

    }

    @Override
    protected void initView() {
        // This registration is paired with the unregister in onDestroyView, so events only arrive
        // while the views exist.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void lazyLoad() {

        // Guards against a lazy load arriving before setupPager has built the children.
        if (childFragments != null && childFragments[mViewPager.getCurrentItem()] != null)
            childFragments[mViewPager.getCurrentItem()].lazyLoad();
    }

    @Override
    protected void initData() {
        setupPager();
    }

    @Override
    public void onHide() {

    }

    @Override
    public void setupPager() {
        super.setupPager();
        // The third tab uses VoiceAnchorFollowFragment and the other three use BaseShelfFragment.
        // Each gets the TYPE constant for its position.
        childFragments = new BaseNavLazyFragment[]{
                BaseShelfFragment.newInstance(BaseShelfFragment.TYPE_FIRST),
                BaseShelfFragment.newInstance(BaseShelfFragment.TYPE_SECOND),
                VoiceAnchorFollowFragment.newInstance(BaseShelfFragment.TYPE_THIRD),
                BaseShelfFragment.newInstance(BaseShelfFragment.TYPE_FOURTH),
        };

        FragmentArrayPagerAdapter adapter = new FragmentArrayPagerAdapter(getChildFragmentManager(), childFragments);
        // A limit equal to the page count (4) keeps every child page alive while the user swipes
        // between tabs.
        mViewPager.setOffscreenPageLimit(childFragments.length);
        mViewPager.setAdapter(adapter);
        mTablayout.setViewPager(mViewPager, tabTitles);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeTabChange(HomeTabChangeEvent event) {

        if (mViewPager == null) {
            return;
        }
        // On the follow tab (index 2), this fragment's own onShow runs. Any other tab forwards
        // onShow to its child, and the try block swallows failures such as childFragments still
        // being null.
        if (mViewPager.getCurrentItem() == 2) {
            onShow();
        } else {
            try {
                childFragments[mViewPager.getCurrentItem()].onShow();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


}
