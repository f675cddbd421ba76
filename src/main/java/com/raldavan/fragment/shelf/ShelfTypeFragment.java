/*
 * Hosts the bookshelf's tabbed pager by building an array of tab titles and a matching array of
 * page fragments, giving the pages to a ShelfPagerAdapter on the ViewPager and linking the
 * SlidingScaleTabLayout to it. Both arrays are filled together in setupPager and indexed by the
 * same pager position, so title i labels page i. Each tab selection is reported through the
 * logging helper, with an event code and tab id chosen from the selected page and its title. The
 * fragment registers with EventBus in initView and unregisters in onDestroyView, and in between
 * passes home tab changes and loss of visibility to the current page.
 */
package com.raldavan.fragment.shelf;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.aliyun.v5.AliLogHelper;
import com.aliyun.v5.model.remark.ClickTabRemark;
import com.flyco.tablayout.SlidingScaleTabLayout;
import com.raldavan.adapter.ShelfPagerAdapter;
import com.raldavan.base.BaseFragment2;
import com.raldavan.config.AppHelper;
import com.raldavan.config.FusionField;
import com.raldavan.event.HomeTabChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tablayout.TabSelectListener;

/**
 * 书架选项卡（收藏/阅读记录/关注/下载）
 */
public class ShelfTypeFragment extends BaseFragment2 {

    @BindView(R.id.bookshelf_pager_tabs)
    SlidingScaleTabLayout mTablayout;
    @BindView(R.id.bookshelf_pager)
    ViewPager mViewPager;

    /**
     * Tab labels; index i labels pageFragments[i], and titles are later compared with string
     * resources to tell which tab is selected.
     */
    private String[] tabTitles;
    /**
     * Pages shown by the pager, rebuilt on each setupPager call; null until then, which
     * onInvisible checks for.
     */
    private BaseFragment2[] pageFragments;

    public static ShelfTypeFragment newInstance() {
        return new ShelfTypeFragment();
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
    protected void initView() {
        // Must be balanced by the unregister in onDestroyView; onHomeTabChange can arrive at any
        // time between the two.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void setupTabs() {
        // All tab setup is delegated to setupPager.
        setupPager();
    }

    @Override
    public void setupPager() {
        super.setupPager();
        // With the voice anchor library shown, a follow page of type 3 is inserted as the third
        // tab; otherwise there are only three tabs. The download page keeps type 4 in both cases,
        // so page index and type number differ.
        if (FusionField.showVoiceAnchorLibrary()) {
            tabTitles = new String[]{AppHelper.appContext.getString(R.string.str_shelf_collection),
                    AppHelper.appContext.getString(R.string.str_shelf_record),
                    AppHelper.appContext.getString(R.string.str_shelf_follow),
                    AppHelper.appContext.getString(R.string.str_shelf_download)};
            pageFragments = new BaseFragment2[]{
                    BaseSubShelfFragment.newInstance(1),
                    BaseSubShelfFragment.newInstance(2),
                    VoiceAnchorFollowFragment.newInstance(3),
                    BaseSubShelfFragment.newInstance(4)
            };
        } else {
            tabTitles = new String[]{AppHelper.appContext.getString(R.string.str_shelf_collection),
                    AppHelper.appContext.getString(R.string.str_shelf_record),
                    AppHelper.appContext.getString(R.string.str_shelf_download)};
            pageFragments = new BaseFragment2[]{
                    BaseSubShelfFragment.newInstance(1),
                    BaseSubShelfFragment.newInstance(2),
                    BaseSubShelfFragment.newInstance(4)
            };
        }

        ShelfPagerAdapter pagerAdapter = new ShelfPagerAdapter(getChildFragmentManager(), pageFragments);
        // Setting the limit to the page count asks the pager to keep every page alive rather than
        // recreating distant ones while swiping.
        mViewPager.setOffscreenPageLimit(pageFragments.length);
        mViewPager.setAdapter(pagerAdapter);
        // The tab layout takes its labels from tabTitles, so the two arrays must stay the same
        // length.
        mTablayout.setViewPager(mViewPager, tabTitles);
        mTablayout.setOnTabSelectListener(new TabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                try {
                    BaseFragment2 baseFragment2 = pageFragments[position];
                    // Defaults used when the page supplies nothing: tabId 1 and tabType 0.
                    int tabId = 1, tabType = 0;
                    if (baseFragment2 instanceof BaseSubShelfFragment) {
                        BaseSubShelfFragment baseSubShelfFragment = (BaseSubShelfFragment) baseFragment2;
                        // Shelf pages report their own current type as the tab id, while the
                        // follow page uses the fixed id 19.
                        tabId = baseSubShelfFragment.getCurrentTabType();
                    } else if (baseFragment2 instanceof VoiceAnchorFollowFragment) {
                        tabId = 19;
                    }
                    // The tab is identified by comparing its title with the string resources
                    // rather than by position, because positions shift between layouts: position 2
                    // is the follow tab with four tabs but the download tab with three.
                    String currentTabName = tabTitles[position];
                    if (currentTabName.equals(AppHelper.appContext.getString(R.string.str_shelf_collection))) {
                        tabType = 0;
                        AliLogHelper.getInstance().logClickShelfTab(6520, tabId, new ClickTabRemark(tabType, tabTitles[position]));
                    } else if (currentTabName.equals(AppHelper.appContext.getString(R.string.str_shelf_record))) {
                        tabType = 1;
                        AliLogHelper.getInstance().logClickShelfTab(6519, tabId, new ClickTabRemark(tabType, tabTitles[position]));
                    } else if (currentTabName.equals(AppHelper.appContext.getString(R.string.str_shelf_follow))) {
                        tabType = 2;
                        AliLogHelper.getInstance().logClickShelfTab(6544, tabId, new ClickTabRemark(tabType, tabTitles[position]));
                    } else if (currentTabName.equals(AppHelper.appContext.getString(R.string.str_shelf_download))) {
                        tabType = 3;
                        AliLogHelper.getInstance().logClickShelfTab(6521, tabId, new ClickTabRemark(tabType, tabTitles[position]));
                    } else {
                        // A title that matches none of the resources falls back to the collection
                        // code and type.
                        tabType = 0;
                        AliLogHelper.getInstance().logClickShelfTab(6520, tabId, new ClickTabRemark(tabType, tabTitles[position]));
                    }
                } catch (Exception e) {
                    // Any exception here, such as an out-of-range position, is caught and printed
                    // so that tab switching continues.
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    @Override
    protected void onFirstVisible() {
    }

    @Override
    public void onVisible() {
    }

    @Override
    public void onInvisible() {
        // Loss of visibility is passed only to the page being shown; the null check covers a call
        // that arrives before setupPager has built the array.
        if (pageFragments != null && pageFragments[mViewPager.getCurrentItem()] != null) {
            pageFragments[mViewPager.getCurrentItem()].onInvisible();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeTabChange(final HomeTabChangeEvent tabChangeEvent) {
        // Views that are not yet bound or already unbound make the event a no-op.
        if (mViewPager == null) {
            return;
        }
        // When the follow tab is current, this container's own onFragmentResume runs. Any other
        // page gets its own onFragmentResume, wrapped so that an exception from it is printed
        // instead of being thrown back to EventBus.
        if (tabTitles[mViewPager.getCurrentItem()].equals(AppHelper.appContext.getString(R.string.str_shelf_follow))) {
            onFragmentResume();
        } else {
            try {
                pageFragments[mViewPager.getCurrentItem()].onFragmentResume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register in initView so that events stop reaching a fragment whose views are
        // gone.
        EventBus.getDefault().unregister(this);
    }

}
