/*
 * Hosts three child pages — collection, recent reads and downloads — in a ViewPager linked to a
 * TabLayout, built on the first lazy load. refreshData handles a pending jump flag, caches the
 * organisation's contact details and refreshes the visible child. Menu handling and item selection
 * are forwarded to the child on the current tab. EventBus registration spans onStart to onStop.
 */
package com.raldavan.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.raldavan.adapter.FragmentPagerAdapter;
import com.raldavan.activity.HomeActivity;
import com.raldavan.activity.ResetOrgActivity;
import com.raldavan.base.BaseFragment;
import com.raldavan.base.BaseLazyFragment;
import com.raldavan.config.AppConfig2;
import com.raldavan.model.instance.OrgInfoModel;
import com.raldavan.widget.DownloadConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookShelfFragment extends BaseLazyFragment  {

    public static BookShelfFragment newInstance() {
        BookShelfFragment fragment = new BookShelfFragment();
        return fragment;
    }

    @BindView(R.id.bookshelf_pager_tabs)
    TabLayout mTablayout;
    @BindView(R.id.bookshelf_pager)
    ViewPager mViewPager;

    /**
     * Indexed by tab position; refreshData and onInvisible cast entries to BaseFragment and
     * DownloadFragment, so the order set in initView matters.
     */
    private Fragment[] fragments;

    @Override
    protected void initData() {

    }

    @Override
    protected void setupViews() {
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    protected int getLayoutId() {
        // Enables this fragment's options menu while the layout id is being requested, before any
        // view exists.
        setHasOptionsMenu(true);
        return R.layout.fragment_bookshelf;
    }

    @Override
    public void onLazyLoad() {
        initView();
    }

    public void initView() {

        fragments = new Fragment[3];
        fragments[0] = CollectionFragment.newInstance();
        fragments[1] = RecentReadFragment.newInstance();
        fragments[2] = DownloadFragment.newInstance();



        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager(), fragments);
        // A limit of 3 keeps all three pages attached, so switching tabs never recreates a child.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(adapter);
        mTablayout.setupWithViewPager(mViewPager);
        // On a switch the old tab's menu is turned off in onTabUnselected using currentTabIndex
        // before onTabSelected overwrites it with the new position.
        mTablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
                currentTabIndex = tab.getPosition();
                fragments[currentTabIndex].setHasOptionsMenu(true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                fragments[currentTabIndex].setHasOptionsMenu(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mViewPager.setCurrentItem(0);


    }



    @Override
    public void onVisible() {

        refreshData();
    }

    private  int currentTabIndex;

    @Override
    public void refreshData() {
        super.refreshData();
        // a pending flag selects which tab to open: 1024 = downloads, 2048 = first tab
        if (AppConfig2.getShelfJumpFlag() == 1024)
        {
            mViewPager.setCurrentItem(2);
            AppConfig2.setShelfJumpFlag(0);
        }else
        if (AppConfig2.getShelfJumpFlag() == 2048)
        {
            AppConfig2.setShelfJumpFlag(0);
            mViewPager.setCurrentItem(0);
        }
        // Contact name and phone fall back to empty strings when no organisation info is stored;
        // both feed the two dialog messages.
        OrgInfoModel orgInfo = AppConfig2.getOrgInfo();

        contactName =  orgInfo!=null?orgInfo.getContactMan():"";
        phone = orgInfo!=null?orgInfo.getPhone():"";
        // Before onLazyLoad has run there are no children, so only the flag handling and contact
        // caching happen.
        if (mViewPager == null || fragments == null||fragments.length ==0)
            return;
        int index = mViewPager.getCurrentItem();
        // Refreshes only the child on the visible page; all three must extend BaseFragment for
        // this cast to hold.
        BaseFragment baseFragment = (BaseFragment) fragments[index];
        baseFragment.refreshData();
        orgChanged = false;
    }

    private boolean orgChanged;


    private String contactName, phone;

    private DownloadConfirmDialog scanDialog, expiresDialog;


    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onResetOrg(ResetOrgActivity.ResetOrgEvent event) {
        orgChanged = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onInvisible() {

        // Index 2 is the DownloadFragment page, whose edit mode is left whenever the shelf becomes
        // invisible.
        if (currentTabIndex == 2)
        {
            ((DownloadFragment)fragments[currentTabIndex]).exitEditMode();
        }
        if (scanDialog!=null)
        {
            scanDialog.dismiss();
        }
        if (expiresDialog!=null)
        {
            expiresDialog.dismiss();
        }
    }

    @Override
    protected View getCustomView() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_recentread, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Forwards to the child on the current tab; an exception from that child is logged and the
     * method returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        try {

            result = fragments[currentTabIndex].onOptionsItemSelected(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }



    public void refreshHomeActivity() {
        if ((HomeActivity) getActivity() != null) {
            ((HomeActivity) getActivity()).refreshHome();
        }
    }

    /**
     * Dismisses any previous scan dialog before building a new one from R.string.right_scan with
     * the cached contact name and phone.
     */
    private void showScanDialog() {
        if (scanDialog!=null)
            scanDialog.dismiss();
        scanDialog = new DownloadConfirmDialog(getActivity(), String.format(getString(R.string.right_scan),contactName,phone));
        scanDialog.show();
    }

    /**
     * Same pattern as showScanDialog, using the R.string.expires_notice text.
     */
    private void showExpiresDialog() {
        if (expiresDialog!=null)
            expiresDialog.dismiss();
        expiresDialog = new DownloadConfirmDialog(getActivity(), String.format(getString(R.string.expires_notice),contactName,phone));
        expiresDialog.show();
    }
}
