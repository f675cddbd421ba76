/*
 * Builds the home tabs from the current AppConfig2 session and rebuilds them in onNewIntent
 * whenever AppConfig2.getInstance() returns a different object. It also opens a scanned issue in
 * the reader its type calls for. Up-button style, tab visibility and drawer lock all follow one
 * editMode flag, which page changes, refreshHome and the back key re-apply. EventBus subscriptions
 * last from onStart to onStop, so a sticky task event waits until the screen is started.
 */
package com.raldavan.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.R;

import com.common.adapter.TabPagerAdapter;
import com.raldavan.api.UrlFactory;
import com.raldavan.base.BaseActivity;
import com.raldavan.base.BaseFragment;
import com.raldavan.config.AppConfig2;
import com.raldavan.event.HomeTabChangeEvent;
import com.raldavan.event.TaskRefreshEvent;
import com.raldavan.fragment.ActivityContainerFragmentV2;
import com.raldavan.fragment.BookShelfFragment;
import com.raldavan.fragment.BookStoreContainerFragment;
import com.raldavan.fragment.ReadingListContainerFragment;
import com.raldavan.fragment.MyFragment;
import com.raldavan.model.IssueInfo;
import com.raldavan.model.instance.InstanceModel;
import com.raldavan.utils.network.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: a toolbar, a drawer and one page per tab (shelf, store, then the reading list and
 * the activities when the session has them).
 */
public class HomeActivity extends BaseActivity {
    private static final String EXTRA_SCAN_ISSUE = "scanIssue";
    /**
     * Window for the double back press: a second press within 2000 ms of the hint exits.
     */
    private static final long EXIT_INTERVAL_MS = 2000;

    public ViewPager mViewPager;
    public RadioButton mReadingOneRb;
    public RadioButton mReadingGroupRb;
    private DrawerLayout drawerLayout;
    private TabLayout tabLayout;
    private TextView titleView;
    private RadioGroup readingGroup;
    private final List<Fragment> pages = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    /**
     * Kept so that a page change can re-apply the same mode through setEditMode.
     */
    private boolean editMode;
    /**
     * Starts at 0, so the first back press outside the drawer and edit mode always shows the hint
     * instead of exiting.
     */
    private long lastBackTime;
    private IssueInfo scanIssue;
    /** The session the pages were built for. */
    private InstanceModel session;

    /** The extras that make the home screen open a scanned issue. */
    public static Bundle createBundle(IssueInfo issue) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_SCAN_ISSUE, issue);
        return bundle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData(Bundle extras) {
        scanIssue = extras.getParcelable(EXTRA_SCAN_ISSUE);
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected BackDirection getBackDirection() {
        return BackDirection.LEFT;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        titleView = findViewById(R.id.common_toolbar_title_tv);
        drawerLayout = findViewById(R.id.drawer_layout);
        tabLayout = findViewById(R.id.home_tabs);
        mViewPager = findViewById(R.id.home_viewpager);
        readingGroup = findViewById(R.id.rg_reading);
        mReadingOneRb = findViewById(R.id.rb_reading_one);
        mReadingGroupRb = findViewById(R.id.rb_reading_group);
        // Sets the drawer-arrow up indicator and unlocks the drawer before any page exists.
        setEditMode(false);
        // Linked before any adapter is set; the tabs are filled from each adapter buildPages
        // installs.
        tabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The reading radio group belongs only to the reading list page and is hidden on
                // every other tab.
                readingGroup.setVisibility(pages.get(position) instanceof ReadingListContainerFragment ? View.VISIBLE : View.GONE);
                // Re-applies the current mode, so a tab change keeps the tabs, indicator and
                // drawer lock consistent with editMode.
                setEditMode(editMode);
                invalidateOptionsMenu();
                EventBus.getDefault().post(new HomeTabChangeEvent());
            }
        });
        buildPages();
        // A scanned issue from the launch extras opens its reader once the pages are built behind
        // it.
        if (scanIssue != null) {
            startReader(scanIssue);
        }
    }

    /** The title, the tabs and the drawer of the current session; the pages of an earlier one go. */
    private void buildPages() {
        // Stored so onNewIntent can tell a new session from this one by object identity.
        session = AppConfig2.getInstance();
        // The pager is detached first, so it holds no adapter pointing at fragments that are about
        // to be removed.
        mViewPager.setAdapter(null);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every fragment goes, including the drawer's, and commitNow applies this at once. Without
        // it, FragmentPagerAdapter would find the old pages by their tags and reattach them
        // instead of the new ones.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            transaction.remove(fragment);
        }
        transaction.commitNow();
        pages.clear();
        titles.clear();
        setToolbarTitle(AppConfig2.getInstanceName());
        addPage(BookShelfFragment.newInstance(), R.string.tab_shelf);
        addPage(new BookStoreContainerFragment(), R.string.tab_store);
        // The reading list tab appears only when rankState is at least 3; shelf and store are
        // always the first two tabs.
        if (AppConfig2.rankState >= 3) {
            ReadingListContainerFragment readingList = ReadingListContainerFragment.newInstance();
            readingList.setHasOptionsMenu(true);
            addPage(readingList, R.string.tab_reading_list);
        }
        // A null or empty activity list leaves the activities tab out.
        if (AppConfig2.activityList != null && !AppConfig2.activityList.isEmpty()) {
            ActivityContainerFragmentV2 activities = ActivityContainerFragmentV2.newInstance();
            activities.setHasOptionsMenu(true);
            addPage(activities, R.string.tab_activities);
        }
        // A limit equal to the page count keeps every tab's fragment alive; e.g. with four tabs
        // all four stay created while one is shown.
        mViewPager.setOffscreenPageLimit(pages.size());
        mViewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), pages, titles));
        // Hidden because the first page after a rebuild is the shelf, not the reading list.
        readingGroup.setVisibility(View.GONE);
        // Replaces the drawer content with a fresh fragment, since the loop above removed the old
        // one.
        getSupportFragmentManager().beginTransaction().replace(R.id.home_drawer, new MyFragment()).commit();
    }

    /**
     * Home is single-task: a login, a change of organisation or a scanned issue handed to the running
     * home screen arrives here; a new session rebuilds its pages.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The same session object means the existing pages still fit, and only the scanned issue
        // below is handled.
        if (AppConfig2.getInstance() != session) {
            buildPages();
        }
        // The issue is read from the new intent itself; a null extra opens nothing.
        IssueInfo issue = intent.getParcelableExtra(EXTRA_SCAN_ISSUE);
        if (issue != null) {
            startReader(issue);
        }
    }

    /** Opens the scanned issue in its reader: paper, EPUB (online), or the page reader. */
    private void startReader(IssueInfo issue) {
        // Checked in order: resource type 2 opens the paper reader; an HTML resource opens the
        // EPUB reader, but only while online. Otherwise the landscape page reader is used when the
        // device is in landscape and AppConfig2 allows it, and the portrait page reader in every
        // other case.
        if (issue.getResourceType() == 2) {
            openActivity(PaperReaderSimpleActivity.class, PaperReaderSimpleActivity.createBundle(issue));
        } else if (UrlFactory.isHtmlResource(issue) && NetworkUtils.isConnected(this)) {
            openActivity(EpubReaderActivity.class, EpubReaderActivity.createBundle(issue));
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && AppConfig2.isLandscapeEnabled()) {
            openActivity(MagazineReaderLandscapeActivity.class, MagazineReaderLandscapeActivity.createBundle(issue));
        } else {
            openActivity(MagazineReaderActivity.class, MagazineReaderActivity.createBundle(issue));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here also delivers a sticky TaskRefreshEvent posted while the screen was
        // stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop so no event reaches a stopped screen.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /** A reading task of the score screen sends the user here to read: show the store. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onTaskRefresh(TaskRefreshEvent event) {
        // Removing the sticky event stops it from being delivered again at the next onStart.
        EventBus.getDefault().removeStickyEvent(event);
        // The loop does not stop at the first match, so with several store pages the last one
        // would be selected; buildPages adds one, at index 1.
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i) instanceof BookStoreContainerFragment) {
                mViewPager.setCurrentItem(i);
            }
        }
    }

    /**
     * Titles are resolved now and appended in step with pages, keeping both lists the same length
     * for TabPagerAdapter.
     */
    private void addPage(Fragment page, int title) {
        pages.add(page);
        titles.add(getString(title));
    }

    public int getCurrentTabIndex() {
        return mViewPager.getCurrentItem();
    }

    public void setToolbarTitle(String title) {
        titleView.setText(title);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Shelf edit mode: hides the tabs and shows the up arrow that leaves it; outside it the toolbar's
     * button is handed to the shown page (the store opens the drawer, the reading list its season).
     */
    public void setEditMode(boolean edit) {
        editMode = edit;
        tabLayout.setVisibility(edit ? View.GONE : View.VISIBLE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up button stays enabled in both modes. A null indicator falls back to the
            // theme's plain up arrow for leaving edit mode, while normal mode shows the
            // drawer-arrow icon.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(edit ? null : new DrawerArrowDrawable(actionBar.getThemedContext()));
        }
        // Locked closed in edit mode, so a swipe cannot open the drawer while the shelf is being
        // edited.
        drawerLayout.setDrawerLockMode(edit ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /** Leaves edit mode and refreshes the current page: its shown fragments are hidden and shown again. */
    public void refreshHome() {
        setEditMode(false);
        invalidateOptionsMenu();
        // Only the page currently shown is refreshed, together with every fragment nested in it.
        refresh(pages.get(mViewPager.getCurrentItem()));
    }

    private void refresh(Fragment fragment) {
        // Only a fragment that is resumed and visible to the user gets the hide and show calls.
        // Its children are visited in every case, because a hidden parent may still hold visible
        // children.
        if (fragment instanceof BaseFragment && fragment.isResumed() && fragment.getUserVisibleHint()) {
            ((BaseFragment) fragment).onInvisible();
            ((BaseFragment) fragment).onVisible();
        }
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            refresh(child);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is consumed in order: an open drawer closes first, then edit mode is left, and only
        // then does the exit check run.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (editMode) {
            refreshHome();
        } else if (System.currentTimeMillis() - lastBackTime > EXIT_INTERVAL_MS) {
            lastBackTime = System.currentTimeMillis();
            Toast.makeText(this, R.string.press_again_exit, Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }
}
